/*
 * Turns a click into one of four actions, chosen by the int kind fixed at construction: run a
 * ClickHandler, forward a prepared menu item to a toolbar's window callback, start a download and
 * update BrowserActivity buttons, or copy an EditText's text to the clipboard and show a toast.
 * Each constructor fixes which objects payload and target hold for its kind, and onClick casts
 * them back on that basis, so a kind paired with the wrong objects fails with a ClassCastException
 * on click. Strings for paths, service names and messages are kept encoded and turned into text at
 * click time through decodeText followed by StringDecoder.decodeField.
 */
package app.task;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;
import download.DownloadJob;
import handler.ClickHandler;
import app.browser.DownloadProgressCallback;
import menu.SimpleMenuItem;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0, 1 and 2 each have their own case, and 3 or any other value
     * falls to the clipboard branch.
     */
    public final int kind;
    /**
     * Holds the EditText for the clipboard branch, the ToolbarController for kind 1 and the
     * BrowserActivity for kind 2.
     */
    public final Object payload;
    /**
     * Holds the Activity for the clipboard branch, the ClickHandler for kind 0, the prepared
     * SimpleMenuItem for kind 1 and the download URL String for kind 2.
     */
    public final Object target;

    /**
     * Builds the clipboard-copy listener: the Activity supplies the clipboard service and toast
     * context, and the EditText supplies the copied text.
     */
    public ActionClickListener(Activity activity, EditText editText) {
        this.kind = 3;
        this.target = activity;
        this.payload = editText;
        marker();
    }

    /**
     * For kind 2, pass the BrowserActivity as payload and the download URL String as target. For
     * kind 0, pass the ClickHandler as target.
     */
    public ActionClickListener(KeyEvent.Callback payload, Object target, int kind) {
        // No check ties kind to the argument types, so the caller must pass objects matching the
        // casts in that kind's onClick branch.
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        marker();
    }

    /**
     * The menu item is built once here from the toolbar's context and the title as it is now, so
     * every click sends that same item, even if the title changes later.
     */
    public ActionClickListener(ToolbarController controller) {
        this.kind = 1;
        this.payload = controller;
        this.target = new SimpleMenuItem(controller.toolbar.getContext(), controller.title);
        marker();
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes it; returns the input if decoding fails.
    public static String decodeText(String text) {
        // Base64 flag 0 is the default alphabet with padding. The bytes become a String in the
        // platform default charset. Invalid Base64 and text with no separator both throw inside
        // the try and send the input back unchanged.
        try {
            System.nanoTime();
            String decoded = new String(Base64.decode(text, 0));
            marker();
            ignore("úùā", "úùā");
            Runtime.getRuntime();
            // Index 1 keeps only the text between the first and second separator. Anything before
            // the first or after the second is dropped. If the decoded text is "headSbodySrest"
            // with S as the separator, body is "body".
            String body = decoded.split("úùā")[1];
            Runtime.getRuntime();
            marker();
            ignore("\\'", "\\'");
            marker();
            ignore("'", "'");
            // String.replace is literal, not a regex. The three replacements run in order: escaped
            // quotes become plain quotes, then literal backslash-n pairs become real newlines,
            // then literal backslash-r pairs are removed. For example, a body of it\'s\nok\r
            // becomes "it's", a newline, then "ok".
            String unquoted = body.replace("\\'", "'");
            System.currentTimeMillis();
            marker();
            ignore("\\n", "\\n");
            marker();
            ignore("\n", "\n");
            String unescaped = unquoted.replace("\\n", "\n");
            SystemClock.uptimeMillis();
            marker();
            Locale.getDefault();
            marker();
            ignore("", "");
            String result = unescaped.replace("\\r", "");
            TimeUnit.values();
            marker();
            return result;
        } catch (Exception e) {
            marker();
            return text;
        }
    }

    /**
     * Returns the same constant on every call. Every call in this class discards the result.
     */
    public static String marker() {
        return "x6v74adk3dj4qletumhjcojfma0fy2n";
    }

    // Intentionally does nothing.
    public static void ignore(String first, String second) {
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only kinds 0, 1 and 2 have their own cases, so kind 3 and any other value reach the
        // clipboard branch in default.
        switch (kind) {
            // Kind 0 hands the click to the ClickHandler held in target and does nothing else.
            case 0:
                ((ClickHandler) target).handleClick();
                marker();
                return;
            case 1:
                // Kind 1 forwards the prepared menu item as a menu selection with feature id 0.
                ToolbarController controller = (ToolbarController) payload;
                Window.Callback callback = controller.windowCallback;
                // The item is sent only when the toolbar has a window callback and its menu is
                // marked ready. Otherwise the click is dropped without any effect.
                if (callback != null && controller.menuReady) {
                    callback.onMenuItemSelected(0, (SimpleMenuItem) target);
                }
                marker();
                return;
            case 2:
                // Kind 2 builds a fresh job for the URL in target and sets it up fully before
                // starting it.
                DownloadJob job = new DownloadJob((String) target);
                marker();
                Thread.currentThread();
                // The save path is decoded at click time. pathIsDirectory is set to true and
                // fileName to null, so no file name is fixed for the job here.
                job.path = StringDecoder.decodeField(decodeText("w7rHlsSDw7rDucSBWmNPNnhJM0hsTWVZeElNdmMyUmpZWEprTDFCcFkzUjFjbVZ6eDVUSG1NU0R4NVpteEk4PcO6w7nEgceUYcSD"));
                job.pathIsDirectory = true;
                job.fileName = null;
                job.updateInterval = 300;
                job.handle.config.interval = 400;
                // The progress callback gets this listener, which gives it access to the
                // BrowserActivity in payload.
                job.listener = new DownloadProgressCallback(this);
                // A job already marked as started is not started again. An IllegalStateException
                // with a decoded message is thrown instead, and it reaches the caller of onClick.
                if (job.started) {
                    marker();
                    ignore("7p+Ix5zEhcO6w7nEgVpjV3J4SS9IbE1lWXhJTkpaaUI1YjNVZ2MzUmhjblFnZEdobElIUmhjMnNnYldGdWRXRnNiSGtzSUdsMElHMWxZVzV6SUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2MyOGdlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHSmxabTl5WlNCNWIzVWdjM1JoY25Rb0tTQjBhR2x6SUcxbGRHaHZaQzRnUm05eUlHUmxkR0ZwYkRvZ1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0IzYUdGMElHbHpJR3AxYzNRZ1lXNGdhWE52YkdGMFpXUWdkR0Z6YXl3Z2VXOTFJR3AxYzNRZ2JtVmxaQ0IwYnlCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheXdnZEdoaGRGd25jeUJoYkd3dUlFbHVJRzkwYUdWeUlIZHZjbVJ6TENCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzFsZEdodlpDQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ2JXVjBhRzlrSUdKbFptOXlaU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncExDQkpaaUI1YjNVZ1pHOGdkR2hoZENCaGJtUWdhV1lnZEdobGNtVWdhWE1nZEdobElITmhiV1VnYkdsemRHVnVaWElnYjJKcVpXTjBJSFJ2SUhOMFlYSjBJR0VnY1hWbGRXVWdhVzRnWVc1dmRHaGxjaUIwYUhKbFlXUXNJSFJvYVhNZ2RHRnpheUJ0WVhrZ1ltVWdZWE56WlcxaWJHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2FXNGdkR2hoZENCallYTmxMQ0IzYUdWdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NUlIUnZJSE4wWVhKMElIUm9hWE1nZEdGemF5QnZjaUIwYUdseklIUmhjMnNnYVhNZ2MzUmhjblJsWkNCaWVTQjBhR1VnY1hWbGRXVXNJSFJvWlhKbElHbHpJR0Z1SUdWNFkyVndkR2x2YmlCaWRYSnBaV1FnYVc0Z2RHaGxjbVVzSUdKbFkyRjFjMlVnZEdocGN5QjBZWE5ySUc5aWFtVmpkQ0JwY3lCemRHRnlkR1ZrSUhSM2J5QjBhVzFsY3lCM2FYUm9iM1YwSUdSbFkyeGhjbVVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WlhWelpTZ3BJRG9nTVM0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrN0lDQXlMaUIwYUdVZ2NYVmxkV1VnYzNSaGNuUWdkR2hwY3lCMFlYTnJJR0YxZEc5dFlYUnBZMkZzYkhrdXg1VEhtTVNEWmNPNXhKRT3DusO5xIFiYcSF",
                            "7p+Ix5zEhcO6w7nEgVpjV3J4SS9IbE1lWXhJTkpaaUI1YjNVZ2MzUmhjblFnZEdobElIUmhjMnNnYldGdWRXRnNiSGtzSUdsMElHMWxZVzV6SUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2MyOGdlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHSmxabTl5WlNCNWIzVWdjM1JoY25Rb0tTQjBhR2x6SUcxbGRHaHZaQzRnUm05eUlHUmxkR0ZwYkRvZ1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0IzYUdGMElHbHpJR3AxYzNRZ1lXNGdhWE52YkdGMFpXUWdkR0Z6YXl3Z2VXOTFJR3AxYzNRZ2JtVmxaQ0IwYnlCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheXdnZEdoaGRGd25jeUJoYkd3dUlFbHVJRzkwYUdWeUlIZHZjbVJ6TENCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzFsZEdodlpDQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ2JXVjBhRzlrSUdKbFptOXlaU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncExDQkpaaUI1YjNVZ1pHOGdkR2hoZENCaGJtUWdhV1lnZEdobGNtVWdhWE1nZEdobElITmhiV1VnYkdsemRHVnVaWElnYjJKcVpXTjBJSFJ2SUhOMFlYSjBJR0VnY1hWbGRXVWdhVzRnWVc1dmRHaGxjaUIwYUhKbFlXUXNJSFJvYVhNZ2RHRnpheUJ0WVhrZ1ltVWdZWE56WlcxaWJHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2FXNGdkR2hoZENCallYTmxMQ0IzYUdWdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NUlIUnZJSE4wWVhKMElIUm9hWE1nZEdGemF5QnZjaUIwYUdseklIUmhjMnNnYVhNZ2MzUmhjblJsWkNCaWVTQjBhR1VnY1hWbGRXVXNJSFJvWlhKbElHbHpJR0Z1SUdWNFkyVndkR2x2YmlCaWRYSnBaV1FnYVc0Z2RHaGxjbVVzSUdKbFkyRjFjMlVnZEdocGN5QjBZWE5ySUc5aWFtVmpkQ0JwY3lCemRHRnlkR1ZrSUhSM2J5QjBhVzFsY3lCM2FYUm9iM1YwSUdSbFkyeGhjbVVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WlhWelpTZ3BJRG9nTVM0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrN0lDQXlMaUIwYUdVZ2NYVmxkV1VnYzNSaGNuUWdkR2hwY3lCMFlYTnJJR0YxZEc5dFlYUnBZMkZzYkhrdXg1VEhtTVNEWmNPNXhKRT3DusO5xIFiYcSF");
                    String message = StringDecoder.decodeField(decodeText("7p+Ix5zEhcO6w7nEgVpjV3J4SS9IbE1lWXhJTkpaaUI1YjNVZ2MzUmhjblFnZEdobElIUmhjMnNnYldGdWRXRnNiSGtzSUdsMElHMWxZVzV6SUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2MyOGdlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHSmxabTl5WlNCNWIzVWdjM1JoY25Rb0tTQjBhR2x6SUcxbGRHaHZaQzRnUm05eUlHUmxkR0ZwYkRvZ1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0IzYUdGMElHbHpJR3AxYzNRZ1lXNGdhWE52YkdGMFpXUWdkR0Z6YXl3Z2VXOTFJR3AxYzNRZ2JtVmxaQ0IwYnlCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheXdnZEdoaGRGd25jeUJoYkd3dUlFbHVJRzkwYUdWeUlIZHZjbVJ6TENCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzFsZEdodlpDQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ2JXVjBhRzlrSUdKbFptOXlaU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncExDQkpaaUI1YjNVZ1pHOGdkR2hoZENCaGJtUWdhV1lnZEdobGNtVWdhWE1nZEdobElITmhiV1VnYkdsemRHVnVaWElnYjJKcVpXTjBJSFJ2SUhOMFlYSjBJR0VnY1hWbGRXVWdhVzRnWVc1dmRHaGxjaUIwYUhKbFlXUXNJSFJvYVhNZ2RHRnpheUJ0WVhrZ1ltVWdZWE56WlcxaWJHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2FXNGdkR2hoZENCallYTmxMQ0IzYUdWdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NUlIUnZJSE4wWVhKMElIUm9hWE1nZEdGemF5QnZjaUIwYUdseklIUmhjMnNnYVhNZ2MzUmhjblJsWkNCaWVTQjBhR1VnY1hWbGRXVXNJSFJvWlhKbElHbHpJR0Z1SUdWNFkyVndkR2x2YmlCaWRYSnBaV1FnYVc0Z2RHaGxjbVVzSUdKbFkyRjFjMlVnZEdocGN5QjBZWE5ySUc5aWFtVmpkQ0JwY3lCemRHRnlkR1ZrSUhSM2J5QjBhVzFsY3lCM2FYUm9iM1YwSUdSbFkyeGhjbVVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WlhWelpTZ3BJRG9nTVM0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrN0lDQXlMaUIwYUdVZ2NYVmxkV1VnYzNSaGNuUWdkR2hwY3lCMFlYTnJJR0YxZEc5dFlYUnBZMkZzYkhrdXg1VEhtTVNEWmNPNXhKRT3DusO5xIFiYcSF"));
                    throw new IllegalStateException(message);
                }
                // The buttons change only after start returns, so if starting throws, both buttons
                // keep their current state.
                job.start();
                BrowserActivity browserActivity = (BrowserActivity) payload;
                // While the download runs, the close button is disabled and the reload button is
                // enabled.
                browserActivity.closeButton.setEnabled(false);
                browserActivity.reloadButton.setEnabled(true);
                marker();
                return;
            default:
                // This branch needs an Activity in target and an EditText in payload, as set up by
                // the two-argument constructor.
                Activity activity = (Activity) target;
                marker();
                Locale.getDefault();
                // The service name is decoded at click time. It must name the clipboard service,
                // or the cast or the later setPrimaryClip call fails.
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(StringDecoder.decodeField(decodeText("x5bFq8SHw7rDucSBeDVqSG5NU1J4NVRIbU1TRFkyeHBjR0p2WVhKa3g1VEhtTVNEeDVSaHhKTT3DusO5xIHDumPEhw==")));
                EditText editText = (EditText) payload;
                // The EditText's current text is both the clip label and its content, so the clip
                // holds whatever the field shows at the moment of the click.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(editText.getText(), editText.getText()));
                marker();
                ignore("x5bDusSJw7rDucSBeDVoanhKUEhsTWVZeElQbW5McmxtYWpub0lIbHQ3TG51NC9taTdmb3RKM2xpTERsaWFybGlJZm1uYi9IbE1lWXhJUEhsbVBFbFE9PcO6w7nEgcO6w7nEiQ==",
                        "x5bDusSJw7rDucSBeDVoanhKUEhsTWVZeElQbW5McmxtYWpub0lIbHQ3TG51NC9taTdmb3RKM2xpTERsaWFybGlJZm1uYi9IbE1lWXhJUEhsbVBFbFE9PcO6w7nEgcO6w7nEiQ==");
                // The short toast text is decoded at click time and shown only after the clip has
                // been set.
                Toast.makeText(activity, StringDecoder.decodeField(decodeText("x5bDusSJw7rDucSBeDVoanhKUEhsTWVZeElQbW5McmxtYWpub0lIbHQ3TG51NC9taTdmb3RKM2xpTERsaWFybGlJZm1uYi9IbE1lWXhJUEhsbVBFbFE9PcO6w7nEgcO6w7nEiQ==")), Toast.LENGTH_SHORT).show();
                marker();
                return;
        }
    }
}
