/*
 * Converts CaptureKind to and from a bare JSON string: serialize writes the kind's label, and
 * deserialize passes the element's string to CaptureKind.parser.fromString. A value comes back
 * unchanged only if fromString accepts every label that getLabel produces.
 */
package app.json.adapters;

import kotlin.jvm.internal.Intrinsics;

import activities.CaptureKind;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public final class CodeEnumAdapter implements JsonSerializer<CaptureKind>, JsonDeserializer<CaptureKind> {
    @Override
    public CaptureKind deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
        Intrinsics.checkNotNullParameter(context, "context");
        // getAsString fails on a JSON object, so the stored value must be a primitive such as the
        // string written by serialize.
        return CaptureKind.parser.fromString(json.getAsString());
    }

    @Override
    public JsonElement serialize(CaptureKind src, Type typeOfSrc, JsonSerializationContext context) {
        Intrinsics.checkNotNullParameter(src, "src");
        Intrinsics.checkNotNullParameter(typeOfSrc, "typeOfSrc");
        Intrinsics.checkNotNullParameter(context, "context");
        return new JsonPrimitive(src.getLabel());
    }
}
