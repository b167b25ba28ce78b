/*
 * Holds a process-wide switch and base tag for the library's log helpers. Callers flip mEnableLog
 * through setLogEnable, and the helpers that take a tag check it before building a combined tag of
 * the form Tag-tag. For example, tag "hylog=" becomes "WY-Ads-hylog=". Both fields are public
 * static, so any code can change them and every helper sees the change.
 */
package com.sydevik.lib_ads.core.utils;

public class Logger {
    /**
     * Off by default, so the tag-taking helpers skip their work until setLogEnable(true) is
     * called.
     */
    public static boolean mEnableLog = false;
    public static String Tag = "WY-Ads";

    public static boolean isLogEnable() {
        return mEnableLog;
    }

    public static void setLogEnable(boolean isEnable) {
        mEnableLog = isEnable;
    }

    public static void e(String msg) {
    }

    public static void e(String tag, String msg) {
        if (mEnableLog) {
            // The combined tag is built only while logging is enabled; the same pattern repeats in
            // each tag-taking overload.
            String fullTag = Tag + "-" + tag;
        }
    }

    public static void e(String tag, Throwable throwable) {
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (mEnableLog) {
            String fullTag = Tag + "-" + tag;
        }
    }

    public static void d(String msg) {
    }

    public static void d(String tag, String msg) {
        if (mEnableLog) {
            String fullTag = Tag + "-" + tag;
        }
    }

    public static void i(String msg) {
    }

    public static void i(String tag, String msg) {
        if (mEnableLog) {
            String fullTag = Tag + "-" + tag;
        }
    }

    public static void v(String tag, String msg) {
        if (mEnableLog) {
            String fullTag = Tag + "-" + tag;
        }
    }

    public static void w(String msg) {
    }

    public static void w(String tag, String msg) {
        if (mEnableLog) {
            String fullTag = Tag + "-" + tag;
        }
    }
}
