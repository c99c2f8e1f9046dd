package jobs;

/** Told when a tracked job has finished. */
public interface JobListener {
    void onFinished(JobInfo job);
}
