/*
 * Reads a BackendTask whose concrete class depends on the object's "name" field. The name is
 * mapped to a class, the Gson context builds that class from the same JSON, and onDeserialized is
 * called on the result before it is returned. Only reading is handled here, since no serializer is
 * implemented.
 */
package app.json.adapters;

import kotlin.jvm.internal.Intrinsics;

import app.activity.BackendTask;
import app.activity.ActivityRecord;

import app.activity2.DeleteDocumentTask;
import app.activity2.FshMeasurement;
import app.activity2.LhMeasurement;
import app.activity2.MenstrualFlowActivity;
import app.activity2.PdgMeasurement;
import app.activity2.PregnancyActivity;
import app.activity2.SexualActivity;
import app.activity2.UserRegistration;

import internal.DelayEventTask;
import app.tasks.BackendSyncTask;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

public final class TaskAdapter implements JsonDeserializer<BackendTask> {
    @Override
    public BackendTask deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
        Intrinsics.checkNotNullParameter(context, "context");
        // The "name" field selects the concrete task class; unknown names fall back to ActivityRecord.
        JsonElement nameElement = json.getAsJsonObject().get("name");
        // A missing "name" key and an explicit JSON null both leave taskName null, which takes the
        // else branch to ActivityRecord.
        String taskName = nameElement == null || nameElement.isJsonNull() ? null : nameElement.getAsString();
        Class targetClass;
        if (taskName != null) {
            // String switch matching is exact and case-sensitive, so "measureLh" does not match
            // "measureLH" and falls to the default ActivityRecord.
            switch (taskName) {
                case "userRegistration":
                    targetClass = UserRegistration.class;
                    break;
                case "measurePregnancy":
                    targetClass = PregnancyActivity.class;
                    break;
                case "internalDelayEvent":
                    targetClass = DelayEventTask.class;
                    break;
                case "indicateMenstrualFlow":
                    targetClass = MenstrualFlowActivity.class;
                    break;
                case "measureLH":
                    targetClass = LhMeasurement.class;
                    break;
                case "internalListAllDocuments":
                    targetClass = BackendSyncTask.class;
                    break;
                case "deleteDocumentTask":
                    targetClass = DeleteDocumentTask.class;
                    break;
                case "indicateSexualActivity":
                    targetClass = SexualActivity.class;
                    break;
                case "measureFSH":
                    targetClass = FshMeasurement.class;
                    break;
                case "measurePdG":
                    targetClass = PdgMeasurement.class;
                    break;
                default:
                    targetClass = ActivityRecord.class;
                    break;
            }
        } else {
            targetClass = ActivityRecord.class;
        }
        // The whole original object, including its "name" field, is deserialized again as the
        // chosen class. For example, {"name":"measurePdG"} becomes a PdgMeasurement.
        Object deserialized = context.deserialize(json, targetClass);
        Intrinsics.checkNotNullExpressionValue(deserialized, "context.deserialize(json, type)");
        // The cast holds only if every class chosen above is a BackendTask subtype; otherwise it
        // throws ClassCastException.
        BackendTask task = (BackendTask) deserialized;
        // The hook runs after all fields have been filled from JSON, so it can rely on them.
        task.onDeserialized();
        return task;
    }
}
