package jobs;

import java.util.HashSet;
import java.util.Set;

/** The ids of the jobs still running, and the host whose delegate hears of the finished ones. */
public final class JobTracker {
    public final Host host;
    public final Set<Integer> activeIds = new HashSet<>();

    public JobTracker(JobListener listener) {
        this.host = new Host(listener);
    }

    public static final class Host {
        public final Object delegate;

        public Host(Object delegate) {
            this.delegate = delegate;
        }
    }
}
