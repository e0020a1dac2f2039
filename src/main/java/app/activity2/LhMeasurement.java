/*
 * Builds an upload task under the activity name "measureLH", passing the date, test strip result,
 * attachments and comment straight to UploadAttachmentsTask.
 */
package app.activity2;

import activities.PhotoItem;

import app.evrilix.TestStripResult;
import app.model.CalendarDate;

import java.util.List;

public final class LhMeasurement extends UploadAttachmentsTask {

    public LhMeasurement(CalendarDate activityDate, TestStripResult result,
                         List<? extends PhotoItem> attachments, String comment) {
        super("measureLH", activityDate, result, attachments, comment);
    }
}
