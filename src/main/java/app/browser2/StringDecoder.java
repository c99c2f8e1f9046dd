/*
 * Three static decoders run the same pipeline. Each decodes Base64 with default flags, builds a
 * String with the platform charset, splits on a separator, keeps the second piece, and then
 * unescapes \' and \n and removes \r. decodeText and decodeField differ only in their separator.
 * decodeField is the second stage after the activities' own decodeString methods, so its input is
 * already one layer unwrapped. Any failure returns the input untouched.
 */
package app.browser2;

import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class StringDecoder {

    public StringDecoder() {
        getDummyKey();
    }

    /**
     * Base64-decodes the input, keeps the part after the separator and unescapes
     * quotes and line breaks. Returns the input unchanged if decoding fails.
     */
    public static String decodeText(String str) {
        String payload;
        try {
            Resources.getSystem();
            byte[] decodedBytes = Base64.decode(str, 0);
            VelocityTracker.obtain();
            String decodedString = new String(decodedBytes);
            getDummyKey();
            Runtime.getRuntime();
            // Index 1 throws when the separator is absent, and that sends control to the catch.
            // Text after a second separator is discarded.
            payload = decodedString.split("\u01dcc\u0103")[1];
        } catch (Exception exception) {
            getDummyKey();
            return str;
        }
        TimeUnit.values();
        getDummyKey();
        Collections.emptySet();
        getDummyKey();
        noop("'", "'");
        String unquoted = payload.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        getDummyKey();
        noop("\\n", "\\n");
        getDummyKey();
        String withNewlines = unquoted.replace("\\n", "\n");
        Collections.emptyList();
        getDummyKey();
        noop("\\r", "\\r");
        getDummyKey();
        ViewConfiguration.getLongPressTimeout();
        String result = withNewlines.replace("\\r", "");
        VelocityTracker.obtain();
        getDummyKey();
        return result;
    }

    // Returns a constant; the calls to it have no effect.
    public static String getDummyKey() {
        return "n9sk1aybm4s9ddmpxydygkdvi4zuie4qh7npq";
    }

    public static void noop(String text1, String text2) {}

    /**
     * Base64-decodes the input, keeps the part after the separator and unescapes
     * quotes and line breaks. Returns the input unchanged if decoding fails.
     */
    public static String decodeField(String input) {
        String payload;
        try {
            Runtime.getRuntime();
            // Base64.DEFAULT is 0, the same flag the other decoders pass as a literal. Invalid
            // Base64 throws IllegalArgumentException, which is caught below.
            byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
            String decodedString = new String(decodedBytes);
            getDummyKey();
            noop("\u01d4\u01d8\u0103", "\u01d4\u01d8\u0103");
            String[] parts = decodedString.split("\u01d4\u01d8\u0103");
            SystemClock.uptimeMillis();
            // Kept as the only result; the piece before the separator is ignored.
            payload = parts[1];
        } catch (Exception exception) {
            getDummyKey();
            return input;
        }
        Resources.getSystem();
        getDummyKey();
        noop("\\'", "\\'");
        getDummyKey();
        VelocityTracker.obtain();
        String unquoted = payload.replace("\\'", "'");
        Locale.getDefault();
        getDummyKey();
        Thread.yield();
        getDummyKey();
        noop("\n", "\n");
        // The replacement runs after the quote unescape, so an escaped quote next to \n is handled
        // in either order without conflict.
        String withNewlines = unquoted.replace("\\n", "\n");
        Runtime.getRuntime();
        getDummyKey();
        getDummyKey();
        noop("", "");
        // Only the two-character sequence backslash-r is removed; real carriage returns already in
        // the payload stay.
        String result = withNewlines.replace("\\r", "");
        Executors.defaultThreadFactory();
        getDummyKey();
        return result;
    }
}
