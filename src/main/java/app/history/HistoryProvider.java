/*
 * Gives access to stored measurement records, both as a stream and through their DAO.
 */
package app.history;

import stream.DataStream;

import records.MeasurementRecord;
import records.RecordDao;

public interface HistoryProvider {
    DataStream<MeasurementRecord> getRecords();
    RecordDao getRecordDao();
}
