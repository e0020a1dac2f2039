/*
 * Records a sexual activity entry as an ActivityRecord named "indicateSexualActivity". It has two
 * flags, which Gson writes as "intercourse" and "user_entered", and buildParams adds both to the
 * map from buildProperties.
 */
package app.activity2;

import android.content.Context;

import app.activity.ActivityRecord;
import app.backend.ServerCredentials;
import app.model.CalendarDate;

import java.util.Map;

public final class SexualActivity extends ActivityRecord {
    @com.google.gson.annotations.SerializedName("intercourse")
    private final boolean intercourse;
    @com.google.gson.annotations.SerializedName("user_entered")
    private final boolean userEntered;

    public SexualActivity(CalendarDate activityDate, boolean intercourse,
                          boolean userEntered, String comment) {
        super("indicateSexualActivity", activityDate, comment);
        this.intercourse = intercourse;
        this.userEntered = userEntered;
    }

    @Override
    public Map<String, Object> buildParams(Context context, ServerCredentials access) {
        Map<String, Object> properties = buildProperties(context, access);
        properties.put("protectionUsed", intercourse);
        // This entry has no outcome text, so resultString is always present as an empty string
        // rather than being left out of the map.
        properties.put("resultString", "");
        properties.put("userEntered", userEntered);
        return properties;
    }
}
