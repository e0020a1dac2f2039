/*
 * Declares persistence for transport events grouped by TransportContext. It covers inserting,
 * loading, updating and removing PersistedEvent records, plus a per-context timestamp that can be
 * written and read back.
 */
package app.storage.events;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

import java.io.Closeable;

/**
 * Event records are kept per TransportContext. Being Closeable, whoever opens a store must
 * close it when done.
 */
public interface EventStore extends Closeable {

    int count ();

    boolean contains (TransportContext user);

    Iterable<TransportContext> listEvents ();

    Iterable<PersistedEvent> loadRecords (TransportContext user);

    /**
     * The returned PersistedEvent is the same type that updateRecords and removeRecords accept.
     */
    PersistedEvent insertRecord (TransportContext user, EventInternal eventData);

    void updateRecords (Iterable<PersistedEvent> records);

    void updateTimestamp (TransportContext user, long timestamp);

    void removeRecords (Iterable<PersistedEvent> records);

    long getLastTimestamp (TransportContext user);
}
