/*
 * Passes its constructor arguments straight to BaseTextView and adds nothing to the view. Its only
 * extra is the static Base64 decoder, which splits on this class's own separator and returns the
 * input unchanged when decoding or splitting fails.
 */
package app.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Base64;

import task.BaseTextView;

public class ConfigTextView extends BaseTextView
{
    public ConfigTextView(Context context, AttributeSet set)
    {
        super(context, set);
    }

    public static String decodeString(String encodedString) {
        try {
            byte[] decode = Base64.decode(encodedString, 0);
            return new String(decode).split("\u01dc\u00f9\u0113")[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception e) {
            return encodedString;
        }
    }

    public static void noop(String from, String to) {}

    // Returns a fixed identifier string.
    public static String classTag() {
        return "yaqtsulugkaek8catex5hgpsfjzwpa";
    }

}
