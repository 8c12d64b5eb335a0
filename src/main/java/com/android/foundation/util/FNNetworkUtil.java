package com.android.foundation.util;

/**
 * Whether the last request could resolve its host. FNHttpClient sets it on every request.
 */
public final class FNNetworkUtil {

    private static volatile boolean internetAvailable = true;

    private FNNetworkUtil() {
    }

    public static void setInternetAvailable(boolean available) {
        internetAvailable = available;
    }

    public static boolean isInternetAvailable() {
        return internetAvailable;
    }
}
