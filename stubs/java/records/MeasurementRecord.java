// Stand-in for the MeasurementRecord type of an unidentified library (no registry serves it): app.history.HistoryProvider
// only names it as the element type of getRecords().
package records;

public interface MeasurementRecord {
}
