/*
 * Records a menstrual flow entry as an ActivityRecord named "indicateMenstrualFlow". It holds a
 * PeriodType and a cycle-start flag, which Gson serializes as "menstruation" and "cycle_start".
 * buildParams adds both to the map that buildProperties returns.
 */
package app.activity2;

import android.content.Context;

import app.activity.ActivityRecord;
import app.backend.ServerCredentials;
import app.measure.PeriodType;
import app.model.CalendarDate;

import java.util.Map;

public final class MenstrualFlowActivity extends ActivityRecord {
    @com.google.gson.annotations.SerializedName("menstruation")
    private final PeriodType result;
    @com.google.gson.annotations.SerializedName("cycle_start")
    private final boolean cycleStart;

    public MenstrualFlowActivity(CalendarDate activityDate, PeriodType result,
                                 boolean cycleStart, String comment) {
        super("indicateMenstrualFlow", activityDate, comment);
        this.result = result;
        this.cycleStart = cycleStart;
    }

    @Override
    public Map<String, Object> buildParams(Context context, ServerCredentials access) {
        Map<String, Object> properties = buildProperties(context, access);
        properties.put("cycleStart", cycleStart);
        // result must not be null here, since getResultString is called on it and a null would
        // throw a NullPointerException.
        properties.put("resultString", result.getResultString());
        return properties;
    }
}
