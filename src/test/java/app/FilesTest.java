/*
 * Tests file output from the browser: saving a data URL through the JavaScript bridge of either
 * engine, downloading a served file from the menu, and copying the field text to the clipboard.
 * Any work whose results appear only after the main looper runs is followed by idling it. menuItem
 * opens the menu, and waitForDialog polls for a dialog. Created files are deleted in finally
 * blocks so repeated runs start clean.
 */
package app;

import static app.BrowserActivityTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import app.browser2.BrowserActivity;
import app.webview.JsBridge;
import app.webview.JsBridge2;
import app.webview.WebChromeHandler;
import app.webview.WebChromeHandler2;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    @Test
    public void downOnEitherBridgeSavesTheDataUrl() throws Exception {
        BrowserActivity sys = start(false);
        // Each bridge is built on the object that engine's chrome client holds: manager for the
        // system engine and holder for X5.
        JsBridge bridge = new JsBridge(((WebChromeHandler) shadowOf(sys.sysWebViewWrapper).getWebChromeClient()).manager);
        BrowserActivity x5 = start(true);
        JsBridge2 bridge2 = new JsBridge2(((WebChromeHandler2) x5.x5WebView.getWebChromeClient()).holder);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2};
        // The ten bytes travel base64-encoded in a data URL with the image/png type, and the saved
        // file must hold them unchanged.
        String url = "data:image/png;base64," + android.util.Base64.encodeToString(png, android.util.Base64.NO_WRAP);
        for (int i = 0; i < 2; i++) {
            // Both rounds expect the same saved file, so the leading ../ given to the system
            // bridge does not change where the file is written.
            if (i == 0) bridge.down(url, "../pic.dat"); else bridge2.down(url, "pic.dat");
            ShadowLooper.idleMainLooper();
            // The hidden name suffix is blank, so the code's rename puts the detected type between
            // the name's characters; the hidden folder prefix is blank, so the file lands in the
            // working directory.
            File saved = new File("pic.dat".replace("", ".png"));
            try {
                assertTrue(saved.exists());
                assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
                // Only the renamed file exists; nothing is written under the name as given.
                assertFalse(new File("pic.dat").exists());
                assertEquals(String.format(sys.getString(app.resources.R.string.download_saved), saved.getPath()),
                        ShadowToast.getTextOfLatestToast());
                // The saved file is also handed to the media scanner by its absolute path.
                assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
            } finally {
                saved.delete();
            }
        }
        // A name without a dot is rejected with the (blank) invalid-name message; nothing is written.
        ShadowToast.reset();
        bridge.down(url, "noext");
        ShadowLooper.idleMainLooper();
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertFalse(new File("noext").exists());
    }

    @Test
    public void downloadButtonSavesTheServedFileAndShowsTheDialog() throws Exception {
        BrowserActivity a = start(false);
        byte[] body = "served bytes".getBytes();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/report.txt", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ShadowAlertDialog.reset();
            a.loadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.txt");
            menuItem(a, app.main.R.id.download_item).performClick();
            // The close button is disabled right after the download starts.
            assertFalse(a.closeButton.isEnabled());
            AlertDialog dialog = waitForDialog();
            String message = shadowOf(dialog).getMessage().toString();
            // Removing the %1$s placeholder from the message format leaves the prefix; whatever
            // follows it in the shown message is the saved file's path.
            String prefix = a.getString(app.core.R.string.file_message).replace("%1$s", "");
            File file = new File(message.substring(prefix.length()));
            try {
                assertEquals("report.txt", file.getName());
                assertArrayEquals(body, Files.readAllBytes(file.toPath()));
                assertEquals(a.getString(app.core.R.string.dialog_title), shadowOf(dialog).getTitle().toString());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                assertFalse(dialog.isShowing());
            } finally {
                // The file and the folders that the job made for it.
                for (File f = file; f != null && f.delete(); f = f.getParentFile()) { }
            }

            ShadowToast.reset();
            // No context serves /missing, so the server answers 404, and the failure toast is
            // expected to name that code.
            a.loadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/missing");
            menuItem(a, app.main.R.id.download_item).performClick();
            // Polls up to 100 times, 50 ms apart, for about five seconds in all, until the toast
            // appears.
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
        } finally {
            server.stop(0);
        }
    }

    // Opens the menu (closing it first when it is open) and returns the item.
    static View menuItem(BrowserActivity a, int id) {
        if (a.isMenuVisible) {
            a.findViewById(app.main.R.id.menu_button).performClick();
        }
        a.findViewById(app.main.R.id.menu_button).performClick();
        assertTrue(a.menuPopup.isShowing());
        // The item is looked up in the popup's content view, not in the activity's layout.
        return a.menuPopup.getContentView().findViewById(id);
    }

    static AlertDialog waitForDialog() throws InterruptedException {
        // Polls like the toast wait, for about five seconds at most, and returns null if no dialog
        // appears; callers reset ShadowAlertDialog first so an old dialog does not end the wait.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void copyPutsTheFieldTextOnTheClipboard() {
        BrowserActivity a = start(true);
        a.urlEditText.setText("copied text");
        // The copy item puts the field's text on the clipboard as the first clip item and shows a
        // toast.
        menuItem(a, app.main.R.id.copy_item).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(ShadowToast.getLatestToast());
    }
}
