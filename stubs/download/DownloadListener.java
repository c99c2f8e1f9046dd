// Part of the small replacement for the download library that ActionClickListener uses (no registry
// here serves it): what a job tells its listener when it ends.
package download;

public interface DownloadListener {
    void onCompleted(DownloadJob job);

    void onError(DownloadJob job, Exception error);
}
