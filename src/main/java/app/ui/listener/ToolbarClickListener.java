/*
 * Handles toolbar clicks for BrowserActivity, with the action code fixed at construction choosing
 * the effect. Code 0 closes the activity, 1 toggles the menu flag and redraws the menu, and any
 * other value opens a chooser for an intent whose action, MIME type and chooser title come from
 * encoded strings.
 */
package app.ui.listener;

import android.content.Intent;
import android.util.Base64;
import android.view.View;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;

public final class ToolbarClickListener implements View.OnClickListener
{

    /**
     * Anything other than 0 or 1, negatives included, falls to the chooser branch.
     */
    public final int action;
    public final BrowserActivity activity;

    public ToolbarClickListener( BrowserActivity activity, int action)
    {
       this.action = action;
        this.activity = activity;
    }

    public static String decodeString(String encodedString) {
        try {
            byte[] decode = Base64.decode(encodedString, 0);
            return new String(decode).split("\u01da\u01d6\u010d")[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception e) {
            return encodedString;
        }
    }

    public static void noop(String from, String to) {}

    // Returns a fixed identifier string.
    public static String classTag() {
        return "fbn7553wvvira66y7flzf1sgifhgoumx711sfam";
    }

    @Override
    public void onClick(View view)
    {
        switch (action) {
            case 0:
                activity.finish();
                break;
            case 1:
                // The flag is flipped before refreshMenu so that the refresh reads the new state.
                activity.isMenuVisible = !activity.isMenuVisible;
                activity.refreshMenu();
                break;
            default:
                // Every string passes through decodeString first and then
                // StringDecoder.decodeField; if the first step fails, the raw input reaches
                // decodeField unchanged.
                String actionName = StringDecoder.decodeField(decodeString("ZGTEj8eax5bEjVlzTzZ4SWZIbE1lWXhJTmhibVJ5YjJsa0xtbHVkR1Z1ZEM1aFkzUnBiMjR1UjBWVVgwTlBUbFJGVGxUSGxNZVl4SVBEdkdMRWlRPT3HmseWxI3Duu6fiMSP"));
                Intent intent = new Intent(actionName);
                intent.setType(StringDecoder.decodeField(decodeString("YsO5xJHHmseWxI1aR1RFaWNlVXg1akVnMmx0WVdkbEx5ckhsTWVZeElQSGxzZVd4SXM9x5rHlsSNw7lixJE=")));
                // The activity knows the result by this request code.
                activity.startActivityForResult(Intent.createChooser(intent, StringDecoder.decodeField(decodeString("ZsO5xJPHmseWxI14NXBreEl2SGxNZVl4SVBwZ0lubWk2bmt1b3pudTdUbm9JSGxtNzduaVlmSGxNZVl4SVBIbXNlYXhJMD3HmseWxI3HnMeYxJM="))), BrowserActivity.REQUEST_IMAGE);
                break;
        }
    }
}
