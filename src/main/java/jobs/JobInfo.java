/*
 * Holds a job's integer id, fixed at construction and handed to JobListener.onFinished.
 */
package jobs;

public final class JobInfo {
    public final int id;

    public JobInfo(int id) {
        this.id = id;
    }
}
