// Stand-in for the platform's hidden com.android.internal.util.Predicate (absent from android-all).
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
