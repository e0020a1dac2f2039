package app.json.adapters;

import kotlin.jvm.internal.Intrinsics;

import com.evvazo.capture.DetectionType;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Stores DetectionType as its label string, not the enum constant name. Every label getLabel
 * returns must be accepted by parse for values to survive a round trip.
 */
public final class CaptureTypeAdapter implements JsonSerializer<DetectionType>, JsonDeserializer<DetectionType> {
    @Override
    public DetectionType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
        Intrinsics.checkNotNullParameter(context, "context");
        // Any unrecognised label is handled however parse handles it.
        return DetectionType.companion.parse(json.getAsString());
    }

    @Override
    public JsonElement serialize(DetectionType src, Type typeOfSrc, JsonSerializationContext context) {
        Intrinsics.checkNotNullParameter(src, "src");
        Intrinsics.checkNotNullParameter(typeOfSrc, "typeOfSrc");
        Intrinsics.checkNotNullParameter(context, "context");
        return new JsonPrimitive(src.getLabel());
    }
}
