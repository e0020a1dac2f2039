/*
 * Builds an upload task under the activity name "measureFSH", passing the date, test strip result,
 * photo attachments and comment unchanged to UploadAttachmentsTask.
 */
package app.activity2;

import activities.PhotoItem;

import app.evrilix.TestStripResult;
import app.model.CalendarDate;

import java.util.List;

public final class FshMeasurement extends UploadAttachmentsTask {

    public FshMeasurement(CalendarDate activityDate,
                          TestStripResult result,
                          List<? extends PhotoItem> attachments, String comment) {
        super("measureFSH", activityDate, result, attachments, comment);
    }

}
