/*
 * Stand-in for com.splunk.mint.Mint (a remote crash reporting service): only logs. See README.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {

    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i("Mint", "session started");
    }
}
