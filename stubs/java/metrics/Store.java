// Stand-in for the Store type of an unidentified library (no registry serves it): app.storage.events.EventScheduler
// only names it as the result of getStore().
package metrics;

public interface Store {
}
