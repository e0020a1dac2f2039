// Stand-in for the DataStream type of an unidentified library (no registry serves it): app.history.HistoryProvider
// only names it as the type of getRecords().
package stream;

public interface DataStream<T> {
}
