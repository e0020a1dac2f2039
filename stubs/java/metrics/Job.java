// Stand-in for the Job type of an unidentified library (no registry serves it): only the names that
// app.storage.events.EventScheduler uses, a job and its kind.
package metrics;

public interface Job {
    /** The kind of a scheduled job. */
    enum JobType {
        UPLOAD,
        CLEANUP
    }
}
