/*
 * Writes PeriodType as a JSON number taken from getValue, and reads it back by handing that
 * number's text to PeriodType.companion.fromValue. A value comes back unchanged only if fromValue
 * maps each such string to the matching constant.
 */
package app.json.adapters;

import kotlin.jvm.internal.Intrinsics;

import app.measure.PeriodType;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public final class IntEnumAdapter implements JsonSerializer<PeriodType>, JsonDeserializer<PeriodType> {
    @Override
    public PeriodType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
        Intrinsics.checkNotNullParameter(context, "context");
        // For a numeric primitive Gson's getAsString gives its decimal text, so a stored 3 reaches
        // fromValue as "3".
        return PeriodType.companion.fromValue(json.getAsString());
    }

    @Override
    public JsonElement serialize(PeriodType src, Type typeOfSrc, JsonSerializationContext context) {
        Intrinsics.checkNotNullParameter(src, "src");
        Intrinsics.checkNotNullParameter(typeOfSrc, "typeOfSrc");
        Intrinsics.checkNotNullParameter(context, "context");
        // The int is boxed because JsonPrimitive takes a Number; this makes the field a JSON
        // number rather than a quoted string.
        return new JsonPrimitive(Integer.valueOf(src.getValue()));
    }
}
