/*
 * Turns the text of a sync response from the backend into a SyncResponse tree using Gson.
 * Parser.parse builds a Gson instance with three custom adapters: DateDeserializer for
 * CalendarDate values, EntryDeserializer for each data entry, and an adapter for PeriodType.
 * EntryDeserializer hands each entry's date back to the context, so entry dates also go through
 * DateDeserializer. After decoding, parse rejects a result that has no data list, and in strict
 * mode it also rejects one that has no metadata block.
 */
package app.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import app.json.adapters.IntEnumAdapter;
import app.measure.PeriodType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class JsonSupport {
    public final static Parser parser = new Parser();

    /**
     * Converts backend's JSON values into appropriate objects.
     */
    private static final class DateDeserializer implements JsonDeserializer<CalendarDate> {
        /**
         * Reference day for relative "+N" and "-N" values; when it is null, today is used. The
         * parser registers the no-argument form, so relative dates there always count from today.
         */
        private final CalendarDate fallbackDate;

        public DateDeserializer() {
            this(null);
        }

        public DateDeserializer(CalendarDate fallbackDate) {
            this.fallbackDate = fallbackDate;
        }

        /**
         * Reads the value as text and checks four cases in order. "NOW" in any letter case gives
         * today. A sign followed by digits gives an offset in days, so "-5" is five days before
         * the reference and "+3" is three days after it. Any other text of four or more characters
         * goes to CalendarDate.parse. Shorter text, such as "+" alone or "12", falls back to
         * today. A sign followed by non-digits makes Integer.parseInt throw NumberFormatException.
         */
        @Override
        public CalendarDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            String content = json.getAsString();
            String content_uc = content.toUpperCase(Locale.ROOT);

            if (content_uc.equals("NOW")) {
                return CalendarDate.Companion.today();
            }

            if (content.length() > 1 && (content.charAt(0) == '-' || content.charAt(0) == '+')) {
                int delta = Integer.parseInt(content.substring(1));
                CalendarDate reference = fallbackDate != null ? fallbackDate : CalendarDate.Companion.today();
                return content.charAt(0) == '-' ? reference.minusDays(delta) : reference.plusDays(delta);
            }

            if (content.length() >= 4) {
                return CalendarDate.Companion.parse(content);
            }

            return CalendarDate.Companion.today();
        }
    }


    private static final class EntryDeserializer implements JsonDeserializer<SyncResponse.Entry> {
        /**
         * Builds the Entry by hand because its details list is polymorphic: each element's "type"
         * string picks the concrete Detail class through detailClass, and the context then decodes
         * the element as that class. An entry with no "details" key gets an empty list, not null.
         * A detail element with no "type" key throws on getAsString.
         */
        @Override
        public SyncResponse.Entry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject object = json.getAsJsonObject();
            CalendarDate date = context.deserialize(object.get("date"), CalendarDate.class);
            List<SyncResponse.Detail> details = new ArrayList<>();
            if (object.has("details")) {
                for (JsonElement item : object.getAsJsonArray("details")) {
                    details.add(context.deserialize(item, detailClass(item.getAsJsonObject().get("type").getAsString())));
                }
            }
            return new SyncResponse.Entry(date, details);
        }

        // The "type" of a detail picks its class
        private static Class<? extends SyncResponse.Detail> detailClass(String type) {
            // An unknown type throws JsonParseException, which aborts the whole parse instead of
            // skipping that detail. The four measurement keys map to classes that differ only in
            // their class and share MeasurementDetail's fields.
            switch (type) {
                case "lh": return SyncResponse.MeasurementDetail.class;
                case "fsh": return SyncResponse.SecondaryMeasurement.class;
                case "pdg": return SyncResponse.TertiaryMeasurement.class;
                case "hcg": return SyncResponse.QuaternaryMeasurement.class;
                case "menstruation": return SyncResponse.MenstruationDetail.class;
                case "intercourse": return SyncResponse.IntercourseDetail.class;
                case "pregnancy": return SyncResponse.PregnancyDetail.class;
                case "date_of_birth": return SyncResponse.BirthDateDetail.class;
                default: throw new JsonParseException("Unknown detail type: " + type);
            }
        }
    }


    public final static class Parser {

        /**
         * Applies an option mask, then delegates to parse. When the bit with value 2 is set,
         * strict is forced to true whatever was passed; otherwise the given flag is kept. For
         * example, mask 3 forces strict mode and mask 1 leaves the flag unchanged.
         */
        public static SyncResponse parseDefault(Parser parser, String text, boolean strict, int mask, Object marker) {
            if ((mask & 2) != 0) {
                strict = true;
            }
            return parser.parse(text, strict);
        }

        /**
         * Parses data supplied by backend server.
         */
        public final SyncResponse parse(String text, boolean strict) {
            // A new Gson instance with the adapters is built on every call, so separate parses
            // share no state.
            final GsonBuilder b = new GsonBuilder();
            b.registerTypeAdapter(CalendarDate.class, new DateDeserializer());
            b.registerTypeAdapter(SyncResponse.Entry.class, new EntryDeserializer());
            b.registerTypeAdapter(PeriodType.class, new IntEnumAdapter());

            final Gson gson = b.create();

            // Gson returns null for empty text, and the check below turns that into a
            // JsonParseException.
            SyncResponse response = gson.fromJson(text, SyncResponse.class);

            new GsonBuilder();

            // Strict parsing also asks for the metadata block.
            if (response == null || response.getData() == null || (strict && response.getMetadata() == null)) {
                throw new JsonParseException("Not a data export: metadata or data missing");
            }
            return response;
        }
    }
}
