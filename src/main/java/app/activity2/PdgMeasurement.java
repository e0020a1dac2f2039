/*
 * Builds an upload task under the activity name "measurePdG", with its mixed case kept, and passes
 * the date, test strip result, attachments and comment unchanged to UploadAttachmentsTask.
 */
package app.activity2;

import activities.PhotoItem;

import app.evrilix.TestStripResult;
import app.model.CalendarDate;

import java.util.List;

public final class PdgMeasurement extends UploadAttachmentsTask {

    public PdgMeasurement(CalendarDate activityDate,
                          TestStripResult result,
                          List<? extends PhotoItem> attachments, String comment) {
        super("measurePdG", activityDate, result, attachments, comment);
    }

}
