// Stand-in for the RecordDao type of an unidentified library (no registry serves it): app.history.HistoryProvider
// only names it as the type of getRecordDao().
package records;

public interface RecordDao {
}
