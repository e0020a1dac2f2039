/*
 * Gson adapter between CouchDB-style document JSON and Document. Deserializing reads _id and _rev
 * and turns the whole object into a map. It removes empty and '_'-prefixed keys to form the body,
 * then parses the optional _attachments object and _revs_info array into lists. Serializing writes
 * one flat object of _id, _rev and the body's ordinary fields; attachments and revisions are not
 * written.
 */
package app.serialization;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.internal.LinkedTreeMap;

import kotlin.text.StringsKt;

import couchdb.model.Attachment;
import couchdb.model.Document;
import couchdb.model.RevisionStatus;

import kotlin.collections.CollectionsKt;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * The DocumentJsonAdapter converts documents represented as json into Document objects and back.
 */
public final class DocumentJsonAdapter
        implements
        JsonDeserializer<Document>,
        JsonSerializer<Document> {
    @Override
    public Document deserialize(final JsonElement json, final Type type,
            final JsonDeserializationContext context) {
        final JsonObject root = json.getAsJsonObject();

        // _id and _rev must be present: JsonObject.get returns null for a missing key, and
        // getAsString on that null throws NullPointerException.
        String id = root
                .get("_id")
                .getAsString();
        String rev = root
                .get("_rev")
                .getAsString();
        // The whole root, reserved keys included, becomes the body map, which is why those keys
        // are stripped below.
        LinkedTreeMap<String, Object> body = (LinkedTreeMap<String, Object>) context.deserialize(root,
                new DocumentMapToken().getType());
        // Keys are gathered first and removed in a second loop, because removing from the map
        // while iterating its keySet would throw ConcurrentModificationException. Example:
        // {"_id":"a","_rev":"1-x","title":"t"} leaves the body {"title":"t"}.
        List<String> ids = new ArrayList<>();
        for (String key : body.keySet()) {
            if (key.isEmpty() || key.charAt(0) == '_') {
                // drop empty and reserved ('_'-prefixed) keys from the body
                ids.add(key);
            }
        }
        for (String key : ids) {
            body.remove(key);
        }
        // Stays null when the JSON has no _attachments, so an absent field differs from an empty
        // object, which gives an empty list.
        List<Attachment> attachments = null;
        if (root.has("_attachments")) {
            attachments = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : root
                    .get("_attachments")
                    .getAsJsonObject()
                    .entrySet()) {
                String name = entry.getKey();
                JsonObject a = entry.getValue().getAsJsonObject();
                // Each attachment needs content_type, revpos, digest and length; a missing one
                // throws NullPointerException.
                String contentType = a.get("content_type")
                        .getAsString();
                int revpos = a.get("revpos")
                        .getAsInt();
                String digest = a.get("digest")
                        .getAsString();
                long length = a.get("length")
                        .getAsLong();
                attachments.add(new Attachment(
                        name,
                        contentType,
                        revpos,
                        digest,
                        length
                ));
            }
            attachments = CollectionsKt.toList(attachments);
        }
        // Same null-versus-empty rule as attachments; each _revs_info element must be an object
        // with string rev and status.
        List<RevisionStatus> revisions = null;
        if (root.has("_revs_info")) {
            revisions = new ArrayList<>();
            for (JsonElement r : root.get("_revs_info")
                    .getAsJsonArray()) {
                JsonObject obj = r.getAsJsonObject();
                String revision = obj.get("rev")
                        .getAsString();
                String status = obj.get("status")
                        .getAsString();
                revisions.add(new RevisionStatus(
                        revision,
                        status
                ));
            }
            revisions = CollectionsKt.toList(revisions);
        }

        return new Document(
                id,
                rev,
                body,
                attachments,
                revisions
        );
    }

    @Override
    public JsonElement serialize(final Document src, final Type typeOfSrc,
            final JsonSerializationContext context) {
        final Map<String, Object> result = new HashMap<>();
        if (src != null) {
            // isBlank treats empty and whitespace-only strings alike, so a document with no id yet
            // is written without _id.
            if (!StringsKt.isBlank(src.getId())) {
                result.put("_id", src.getId());
            }
            if (!StringsKt.isBlank(src.getRevision())) {
                result.put("_rev", src.getRevision());
            }
            if (src.getBody() != null) {
                for (Map.Entry<String, Object> field : src.getBody()
                        .entrySet()) {
                    // Skipping empty and '_'-prefixed keys mirrors deserialize and keeps body
                    // fields from overwriting the _id and _rev put above.
                    if (field.getKey()
                            .length() > 0 &&
                            field.getKey()
                                    .charAt(0) != '_') {
                        result.put(field.getKey(), field.getValue());
                    }
                }
            }
        }
        // A null src gives an empty JSON object.
        return context.serialize(result);
    }
}
