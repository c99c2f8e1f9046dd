// Part of the small replacement for the download library that ActionClickListener uses (no registry
// here serves it): fetches one address over HTTP into a file on a background thread and tells its
// listener how it ended.
package download;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadJob {
    public final String url;
    /** The target file, or its folder when pathIsDirectory. */
    public String path;
    public boolean pathIsDirectory;
    /** The file's name in the folder; null takes the address's last segment. */
    public String fileName;
    /** Milliseconds between progress reports; kept, as this replacement reports only the end. */
    public int updateInterval;
    public final Handle handle = new Handle();
    public DownloadListener listener;
    public volatile boolean started;
    /** The written file, once completed. */
    public File file;

    public static final class Handle {
        public final Config config = new Config();
    }

    public static final class Config {
        /** Milliseconds between progress callbacks; kept, not used here. */
        public int interval;
    }

    public DownloadJob(String url) {
        this.url = url;
    }

    public void start() {
        started = true;
        DownloadManagerHolder.instance.submit(this);
    }

    void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                File target = new File(path);
                if (pathIsDirectory) {
                    String name = fileName != null ? fileName : Uri.parse(url).getLastPathSegment();
                    target.mkdirs();
                    target = new File(target, name == null ? "download" : name);
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    in.transferTo(out);
                }
                file = target;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            if (listener != null) listener.onError(this, e);
            return;
        }
        if (listener != null) listener.onCompleted(this);
    }
}
