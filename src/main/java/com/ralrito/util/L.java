/*
 * Writes app log lines to Logcat under one tag, and sends exceptions to Crashlytics. The public
 * overloads turn a tag and message, or a Throwable's stack text, into one string and pass it to
 * log(String, boolean, Type). That method adds a timestamp, cuts the text into chunks and picks
 * the Logcat level from the type. All output depends on a resource flag read once when the class
 * loads. The Crashlytics methods ignore that flag.
 */
package com.ralrito.util;

import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralrito.ITGApplication;
import com.ralrito.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class L {

    public static final int MAX_LINE_LENGTH = 300;
    public static final String LOG_TEMPLATE = "%s: %s";
    private static final String TAG = L.class.getName();
    /**
     * Read during class initialisation, so the application instance must already exist when L is
     * first used. Changing the resource has no effect until the process restarts.
     */
    private static final boolean LOG_ENABLED = ITGApplication.getApp().getResources().getBoolean(R.bool.log_enabled);
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * SimpleDateFormat is not thread-safe, so each use is wrapped in a lock on this instance.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSSZZZZZ", Locale.US);

    private enum Type {
        INFO, WARN, ERROR
    }

    public static void log(String message) {

        log(message, true, Type.INFO);
    }

    public static void log(String tagID, String message) {

        log(String.format(LOG_TEMPLATE, tagID, message));
    }

    /**
     * Throwable overloads pass splittable = false, so a whole stack trace is written as one Logcat
     * entry.
     */
    public static void log(Throwable e) {

        log(getCustomStackTrace(e), false, Type.ERROR);
    }

    public static void log(String message, Throwable e) {

        log(String.format(LOG_TEMPLATE, message, getCustomStackTrace(e)), false, Type.ERROR);
    }

    public static void logW(String message) {

        log(message, true, Type.WARN);
    }

    public static void logW(String tagID, String message) {

        logW(String.format(LOG_TEMPLATE, tagID, message));
    }

    public static void logE(String message) {

        log(message, true, Type.ERROR);
    }

    public static void logE(String tagID, String message) {

        logE(String.format(LOG_TEMPLATE, tagID, message));
    }

    /**
     * With splittable set, the timestamped text is emitted in pieces of at most 300 characters. A
     * 650-character message is written as 300, 300 and 50 characters. When splittable is false,
     * the loop writes everything in one pass. A null or empty message gets no timestamp and
     * produces no output.
     */
    public static void log(String message, boolean splittable, Type type) {

        if (LOG_ENABLED) {
            if (!TextUtils.isEmpty(message)) {
                synchronized (SDF) {
                    message = new StringBuilder(SDF.format(new Date())).append(" ").append(message).toString();
                }
            }
            while (!TextUtils.isEmpty(message)) {

                int end = splittable ? Math.min(MAX_LINE_LENGTH, message.length()) : message.length();
                String temp = message.substring(0, end);
                message = message.substring(end);

                switch (type) {
                    case INFO:
                        Log.d(TAG, temp);
                        break;
                    case WARN:
                        Log.w(TAG, temp);
                        break;
                    case ERROR:
                        Log.e(TAG, temp);
                        break;
                }
            }
        }
    }

    /**
     * Builds "ERROR: " plus the throwable's toString, then one line per stack frame, each ended by
     * the platform line separator. Causes of the throwable are not walked.
     */
    public static String getCustomStackTrace(Throwable aThrowable) {

        //add the class name and any message passed to constructor
        final StringBuilder result = new StringBuilder("ERROR: ");
        result.append(aThrowable.toString());
        result.append(LINE_SEPARATOR);
        //add each element of the stack trace
        for (StackTraceElement element : aThrowable.getStackTrace()) {

            result.append(element);
            result.append(LINE_SEPARATOR);
        }
        return result.toString();
    }

    public static void logToCrashlytics(Throwable e, String info) {

        // The info text goes into the Crashlytics log before the exception is recorded, so it is
        // included with that report.
        Crashlytics.getInstance().core.log(info);

        Crashlytics.logException(e);
    }

    public static void logToCrashlytics(Throwable e) {

        Crashlytics.logException(e);
    }
}
