/*
 * Stand-in for com.crashlytics.android.answers.Answers (a remote reporting service): only logs the
 * events. See README.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public final class Answers {
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
