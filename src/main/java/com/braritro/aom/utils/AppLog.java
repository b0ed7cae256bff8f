/*
 * Logging hooks with empty bodies, so Log and handleException do nothing.
 */
package com.braritro.aom.utils;

public class AppLog {
    public static final boolean isDebug = false;

    public static final void Log(String TAG, String message) {
    }

    public static void handleException(String classTag, Exception e) {
    }
}
