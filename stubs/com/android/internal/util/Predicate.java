// Stand-in for a host piece: Android's internal Predicate interface, which Fresco 0.x calls and
// Android 15 (Robolectric's host) no longer ships.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
