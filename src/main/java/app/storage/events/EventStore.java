package app.storage.events;

import transport.EventData;
import transport.NotificationListener;

import java.io.Closeable;

/**
 * Event records are kept per NotificationListener. Being Closeable, whoever opens a store must
 * close it when done.
 */
public interface EventStore extends Closeable {

    int count ();

    boolean contains (NotificationListener user);

    Iterable<NotificationListener> listEvents ();

    Iterable<EventRecord> loadRecords (NotificationListener user);

    EventRecord insertRecord (NotificationListener user, EventData eventData);

    void updateRecords (Iterable<EventRecord> records);

    void updateTimestamp (NotificationListener user, long timestamp);

    void removeRecords (Iterable<EventRecord> records);

    long getLastTimestamp (NotificationListener user);
}
