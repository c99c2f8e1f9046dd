// Part of the small replacement for the download library that ActionClickListener uses (no registry
// here serves it): runs the jobs on background threads.
package download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadManager {
    private final ExecutorService executor = Executors.newCachedThreadPool();

    void submit(DownloadJob job) {
        executor.execute(job::run);
    }
}
