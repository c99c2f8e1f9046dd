package media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public final class ImageConfig {
    /** Hands a saved file to the media scanner. */
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
