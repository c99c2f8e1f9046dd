// Part of the small replacement for the download library that ActionClickListener uses (no registry
// here serves it): the one manager.
package download;

public final class DownloadManagerHolder {
    public static final DownloadManager instance = new DownloadManager();
}
