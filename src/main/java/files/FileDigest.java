package files;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Tells a file's type from its first bytes. */
public final class FileDigest {
    public final Context context;

    public FileDigest(Context context) {
        this.context = context;
    }

    public static String detectExtension(File file) throws IOException {
        byte[] head = new byte[12];
        int n;
        try (FileInputStream in = new FileInputStream(file)) {
            n = Math.max(in.read(head), 0);
        }
        String text = new String(head, 0, n, StandardCharsets.ISO_8859_1);
        if (text.startsWith("\u0089PNG")) return "png";
        if (text.startsWith("\u00ff\u00d8\u00ff")) return "jpg";
        if (text.startsWith("GIF8")) return "gif";
        if (text.startsWith("RIFF") && text.startsWith("WEBP", 8)) return "webp";
        if (text.startsWith("%PDF")) return "pdf";
        if (text.startsWith("PK\u0003\u0004")) return "zip";
        return "bin";
    }
}
