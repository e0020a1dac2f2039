/*
 * Turns one query result row into a DocumentRow. The row is an object with id, key and an optional
 * value holding rev.
 */
package app.serialization;

import java.lang.reflect.Type;

import couchdb.model.DocumentRow;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The RevisionDeserializer converts a query result row given as json into a DocumentRow.
 */
public final class RevisionDeserializer
        implements
        JsonDeserializer<DocumentRow> {
    @Override
    public DocumentRow deserialize(final JsonElement json, final Type type,
            final JsonDeserializationContext context) {
        final JsonObject root = json.getAsJsonObject();

        // id and key are required and read with getAsString, so a missing one throws
        // NullPointerException and an object used as key throws.
        String id = root.get("id")
                .getAsString();
        String key = root.get("key")
                .getAsString();
        // Rows without value get an empty revision rather than null.
        String revision = "";
        if (root.has("value")) {
            JsonObject value = root.get("value")
                    .getAsJsonObject();
            revision = value.get("rev")
                    .getAsString();
        }

        return new DocumentRow(
                id,
                key,
                revision
        );
    }
}
