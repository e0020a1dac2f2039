/*
 * Records a pregnancy test outcome as an ActivityRecord named "measurePregnancy". The outcome and
 * whether the user typed it in are kept for Gson as "pregnancy" and "user_entered", and
 * buildParams adds both to the map from buildProperties.
 */
package app.activity2;

import android.content.Context;

import app.activity.ActivityRecord;
import app.backend.ServerCredentials;
import app.model.CalendarDate;

import java.util.Map;

public final class PregnancyActivity extends ActivityRecord {
    @com.google.gson.annotations.SerializedName("pregnancy")
    private final boolean pregnancy;
    @com.google.gson.annotations.SerializedName("user_entered")
    private final boolean userEntered;

    public PregnancyActivity(CalendarDate activityDate, boolean pregnancy,
                             boolean userEntered, String comment) {
        super("measurePregnancy", activityDate, comment);
        this.pregnancy = pregnancy;
        this.userEntered = userEntered;
    }

    @Override
    public Map<String, Object> buildParams(Context context, ServerCredentials access) {
        Map<String, Object> properties = buildProperties(context, access);
        // The boolean is sent as text, so resultString is "true" or "false" rather than a boolean
        // value.
        properties.put("resultString", String.valueOf(pregnancy));
        properties.put("userEntered", userEntered);
        return properties;
    }
}
