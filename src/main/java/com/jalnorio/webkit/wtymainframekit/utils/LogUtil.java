/*
 * Passes an error tag and message straight to android.util.Log.e.
 */
package com.jalnorio.webkit.wtymainframekit.utils;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
