package com.android.internal.util;

/**
 * Stand-in for the hidden framework interface that Fresco before 1.10 uses and that Android 9+
 * (and so Robolectric's SDK 35 framework) no longer contains. Test side only.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
