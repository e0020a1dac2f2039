/*
 * Declares flushing, access to a Store, and scheduling of typed jobs by time and id.
 */
package app.storage.events;

import metrics.Job;
import metrics.Store;

public interface EventScheduler {

    void flush ();

    Store getStore ();

    void scheduleJob (long time, Job.JobType jobType, String id);
}
