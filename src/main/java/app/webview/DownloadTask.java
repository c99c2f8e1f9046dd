/*
 * Saves a payload handed over from page script, given as a header ending in the first comma
 * followed by a body, to a file on device storage as a Runnable. The constructor only stores the
 * context, suggested name, payload and mode, and run() does all the work. run() first builds each
 * string it needs with decodeBase64Chunks and then StringDecoder.decodeField, and reduces the name
 * to its last path segment. Each switch branch then requests permissions, checks storage access,
 * invents a name from the MIME type if none is left, strips the header, writes the body, may
 * rename the file by its detected type, and finally shows a toast and scans the file. The context
 * must be a BrowserActivity, because run() casts it to both Activity and BrowserActivity.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import util.ToastUtil;

import compat.PermissionHelper;

import files.FileDigest;

import media.ImageConfig;

import config.AppConfig;

import app.resources.R;

public final class DownloadTask implements Runnable {
    /**
     * Picks the switch branch in run(); 0 and every other value lead to the same steps.
     */
    public final int mode;
    /**
     * Must be a BrowserActivity, because run() casts it to Activity and to BrowserActivity.
     */
    public final Context context;
    /**
     * Suggested file name; run() keeps only its last path segment, and an empty result makes run()
     * generate a name.
     */
    public final String fileName;
    /**
     * Payload such as "data:image/png;base64,AAAA"; the MIME type is read from before the first
     * ';' or ',', and everything up to the first comma is dropped before writing.
     */
    public final String data;

    public static String sentinel() {
        return "";
    }

    public static void ignoreArgs(String a, String b) {
    }

    /**
     * Keeps only the last path segment, so "a/b/c.png" becomes "c.png", and maps "." and ".." to
     * the empty string so run() generates a name for them instead. A null name stays null, and
     * run() then fails inside its try block on fileName.equals, ending in the error toast.
     */
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (base.equals(".") || base.equals("..")) {
            return "";
        }
        return base;
    }

    /**
     * Only stores the arguments; nothing is read, checked or written until run().
     */
    public DownloadTask(Context context, String fileName, String data, int mode) {
        this.mode = mode;
        this.context = context;
        this.fileName = fileName;
        this.data = data;
        sentinel();
    }

    // Decodes the Base64 input and returns the part after the separator, or the input itself on failure.
    public static String decodeBase64Chunks(String input) {
        String segment;
        try {
            Resources.getSystem();
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch below turns into returning the input unchanged.
            byte[] decoded = Base64.decode(input, 0);
            Collections.emptyList();
            // Uses the platform default charset to turn the decoded bytes into text.
            String text = new String(decoded);
            sentinel();
            ignoreArgs("", "");
            String[] parts = text.split("");
            Resources.getSystem();
            // An input too short to have a second element throws ArrayIndexOutOfBoundsException
            // here, which the same catch also turns into returning the input unchanged.
            segment = parts[1];
        } catch (Exception e) {
            sentinel();
            return input;
        }
        Locale.getDefault();
        sentinel();
        Thread.yield();
        sentinel();
        ignoreArgs("'", "'");
        // Turns escaped \' sequences back into plain single quotes.
        String normalized = segment.replace("\\'", "'");
        Thread.currentThread();
        sentinel();
        VelocityTracker.obtain();
        sentinel();
        Thread.currentThread();
        String withNewlines = normalized.replace("", "\n");
        sentinel();
        ignoreArgs("", "");
        sentinel();
        ignoreArgs("", "");
        String normalizedAll = withNewlines.replace("", "");
        ViewConfiguration.getLongPressTimeout();
        sentinel();
        return normalizedAll;
    }

    @Override
    public final void run() {
        sentinel();
        ignoreArgs("",
                "");
        // Every string below comes from decodeBase64Chunks and then StringDecoder.decodeField;
        // each local is named for the role it plays further down.
        String randomChars = StringDecoder.decodeField(decodeBase64Chunks(""));
        sentinel();
        ignoreArgs("",
                "");
        String namePrefix = StringDecoder.decodeField(decodeBase64Chunks(""));
        int mode = this.mode;
        sentinel();
        Resources.getSystem();
        String savePathPrefix = StringDecoder.decodeField(decodeBase64Chunks(""));
        sentinel();
        TimeUnit.values();
        String outOfMemoryMessage = StringDecoder.decodeField(decodeBase64Chunks(""));
        sentinel();
        ignoreArgs("",
                "");
        String saveDirectory = StringDecoder.decodeField(decodeBase64Chunks(""));
        sentinel();
        SystemClock.elapsedRealtime();
        sentinel();
        ignoreArgs(";", ";");
        String data = this.data;
        sentinel();
        ignoreArgs(".", ".");
        sentinel();
        String invalidNameMessage = StringDecoder.decodeField(decodeBase64Chunks(""));
        sentinel();
        ignoreArgs("",
                "");
        String companionPermission = StringDecoder.decodeField(decodeBase64Chunks(""));
        sentinel();
        // Path parts are dropped before the empty-name check, so a name of only "." or ".." also
        // gets a generated name.
        String fileName = baseName(this.fileName);
        sentinel();
        ignoreArgs("",
                "");
        String errorMessage = StringDecoder.decodeField(decodeBase64Chunks(""));
        Context context = this.context;
        sentinel();
        System.currentTimeMillis();
        String permission = StringDecoder.decodeField(decodeBase64Chunks(""));
        sentinel();
        ignoreArgs(",", ",");
        sentinel();
        Thread.yield();
        String placeholderSuffix = StringDecoder.decodeField(decodeBase64Chunks(""));
        // Both branches run identical steps, so a change to one must be copied to the other.
        switch (mode) {
            case 0:
                {
                    // The labelled block lets each failure path leave with break save and still
                    // reach the return at the end of the case.
                    save: {
                        try {
                            // The permission request is only made above Lollipop, and no result is
                            // read from it here; saving goes ahead only if checkStoragePermission
                            // returns true.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionHelper.checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                                // A context that is not an Activity throws ClassCastException
                                // here, and the outer catch reports it with the error toast.
                                PermissionHelper.requestPermissions((Activity) context, new String[]{companionPermission, permission});
                            }
                            if (((BrowserActivity) context).checkStoragePermission()) {
                                if (fileName.equals("")) {
                                    // For "data:image/png;base64,AAAA" the first piece is
                                    // "data:image/png", and cutting it after the first ':' (index
                                    // 4) gives "image/png"; indexOf is taken on the whole payload,
                                    // so the colon must lie in that first piece.
                                    String mimeType = data.split("[;,]")[0].substring(data.indexOf(":") + 1);
                                    // MimeTypeMap gives "png" for "image/png"; an unknown type
                                    // gives null, and the save is abandoned with the invalid-name
                                    // toast.
                                    String suffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                    if (suffix == null) {
                                        ToastUtil.show(context, invalidNameMessage);
                                        break save;
                                    }
                                    StringBuilder sb = new StringBuilder();
                                    Random random = new Random();
                                    StringBuilder randomSb = new StringBuilder(4);
                                    // nextInt(36) yields indices 0 to 35, so randomChars needs at
                                    // least 36 characters, or charAt throws and the outer catch
                                    // shows the error toast.
                                    for (int i = 0; i < 4; i++) {
                                        randomSb.append(randomChars.charAt(random.nextInt(36)));
                                    }
                                    // The generated name is namePrefix, the four random
                                    // characters, a dot and the extension, e.g. namePrefix +
                                    // "k3x9" + ".png".
                                    fileName = sb.append(new StringBuilder(namePrefix).append(randomSb).toString())
                                            .append(".").append(suffix).toString();
                                }
                                // A name without a dot is never saved; a caller-supplied name
                                // without an extension gets the invalid-name toast.
                                if (fileName.contains(".")) {
                                    if (data.contains(",")) {
                                        try {
                                            // Turns "data:image/png;base64,AAAA" into "AAAA"; a
                                            // payload with no comma is written whole. This copy of
                                            // a large payload can exhaust memory, and
                                            // OutOfMemoryError is an Error, so the outer catch of
                                            // Exception would not handle it.
                                            data = data.substring(data.indexOf(",") + 1);
                                        } catch (OutOfMemoryError e) {
                                            ToastUtil.show(context, outOfMemoryMessage);
                                            break save;
                                        }
                                    }
                                    File directory = new File(saveDirectory);
                                    if (!directory.exists()) {
                                        // The return value of mkdirs is ignored, so a directory
                                        // that cannot be created is not reported at this point.
                                        directory.mkdirs();
                                    }
                                    // The directory created above and this path are built from two
                                    // separate strings, so they must agree for the file to land in
                                    // that directory.
                                    String savedPath = savePathPrefix + fileName;
                                    AppConfig.saveData(data, savedPath);
                                    // A name ending in placeholderSuffix is renamed after writing,
                                    // using the extension FileDigest.detectExtension finds for the
                                    // saved file, e.g. "x" + placeholderSuffix becomes "x.jpg"
                                    // when it returns "jpg".
                                    if (savedPath.endsWith(placeholderSuffix)) {
                                        new FileDigest(context);
                                        String newName = savedPath.replace(placeholderSuffix, "." + FileDigest.detectExtension(new File(savedPath)));
                                        new File(savedPath).renameTo(new File(newName));
                                        savedPath = newName;
                                    }
                                    // Reports the final path, after any rename, and passes that
                                    // same file to ImageConfig.scanFile.
                                    ToastUtil.show(context, String.format(context.getString(R.string.download_saved), savedPath));
                                    ImageConfig.scanFile(context, new File(savedPath));
                                } else {
                                    ToastUtil.show(context, invalidNameMessage);
                                }
                            }
                        } catch (Exception e) {
                            // Any Exception from this branch ends here with the error toast,
                            // including the class casts, a null name and a bad index in the random
                            // loop.
                            ToastUtil.show(context, errorMessage);
                        }
                    }
                    sentinel();
                    return;
                }
            default:
                {
                    save: {
                        try {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionHelper.checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                                PermissionHelper.requestPermissions((Activity) context, new String[]{companionPermission, permission});
                            }
                            if (((BrowserActivity) context).checkStoragePermission()) {
                                if (fileName.equals("")) {
                                    String mimeType = data.split("[;,]")[0].substring(data.indexOf(":") + 1);
                                    String suffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                    if (suffix == null) {
                                        ToastUtil.show(context, invalidNameMessage);
                                        break save;
                                    }
                                    StringBuilder sb = new StringBuilder();
                                    Random random = new Random();
                                    StringBuilder randomSb = new StringBuilder(4);
                                    for (int i = 0; i < 4; i++) {
                                        randomSb.append(randomChars.charAt(random.nextInt(36)));
                                    }
                                    fileName = sb.append(new StringBuilder(namePrefix).append(randomSb).toString())
                                            .append(".").append(suffix).toString();
                                }
                                if (fileName.contains(".")) {
                                    if (data.contains(",")) {
                                        try {
                                            data = data.substring(data.indexOf(",") + 1);
                                        } catch (OutOfMemoryError e) {
                                            ToastUtil.show(context, outOfMemoryMessage);
                                            break save;
                                        }
                                    }
                                    File directory = new File(saveDirectory);
                                    if (!directory.exists()) {
                                        directory.mkdirs();
                                    }
                                    String savedPath = savePathPrefix + fileName;
                                    AppConfig.saveData(data, savedPath);
                                    if (savedPath.endsWith(placeholderSuffix)) {
                                        new FileDigest(context);
                                        String newName = savedPath.replace(placeholderSuffix, "." + FileDigest.detectExtension(new File(savedPath)));
                                        new File(savedPath).renameTo(new File(newName));
                                        savedPath = newName;
                                    }
                                    ToastUtil.show(context, String.format(context.getString(R.string.download_saved), savedPath));
                                    ImageConfig.scanFile(context, new File(savedPath));
                                } else {
                                    ToastUtil.show(context, invalidNameMessage);
                                }
                            }
                        } catch (Exception e) {
                            ToastUtil.show(context, errorMessage);
                        }
                    }
                    sentinel();
                    return;
                }
        }
    }
}
