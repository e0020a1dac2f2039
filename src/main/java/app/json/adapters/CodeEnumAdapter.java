package app.json.adapters;

import app.support.Intrinsics;

import activities.CaptureKind;

import java.lang.reflect.Type;

import gson.JsonDeserializationContext;
import gson.JsonDeserializer;
import gson.JsonElement;
import gson.JsonPrimitive;
import gson.JsonSerializationContext;
import gson.JsonSerializer;

/**
 * Stores CaptureKind as its label string, not the enum constant name. Round trips only work if
 * fromLabel accepts every label getLabel can return.
 */
public final class CodeEnumAdapter implements JsonSerializer<CaptureKind>, JsonDeserializer<CaptureKind> {
    @Override
    public CaptureKind deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
        Intrinsics.checkNotNullParameter(context, "context");
        // Any unrecognised label is handled however fromLabel handles it.
        return CaptureKind.companion.fromLabel(json.getAsString());
    }

    @Override
    public JsonElement serialize(CaptureKind src, Type typeOfSrc, JsonSerializationContext context) {
        Intrinsics.checkNotNullParameter(src, "src");
        Intrinsics.checkNotNullParameter(typeOfSrc, "typeOfSrc");
        Intrinsics.checkNotNullParameter(context, "context");
        return new JsonPrimitive(src.getLabel());
    }
}
