package app.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Locale;

public final class JsonSupport {
    public final static Parser parser = new Parser();

    /**
     * Converts backend's JSON values into appropriate objects.
     */
    private static final class DateDeserializer implements JsonDeserializer<CalendarDate> {
        private final CalendarDate fallbackDate;

        public DateDeserializer() {
            this(null);
        }

        public DateDeserializer(CalendarDate fallbackDate) {
            this.fallbackDate = fallbackDate;
        }

        @Override
        public CalendarDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            String content = json.getAsString();
            // Locale.ROOT keeps the "NOW" match independent of the device language.
            String content_uc = content.toUpperCase(Locale.ROOT);

            if (content_uc.equals("NOW")) {
                return CalendarDate.Companion.today();
            }

            // Length above one keeps a lone "+" or "-" away from parseInt. For example, "-3" gives
            // three days before the reference, while "+x" throws NumberFormatException.
            if (content.length() > 1 && (content.charAt(0) == '-' || content.charAt(0) == '+')) {
                int delta = Integer.parseInt(content.substring(1));
                // Parser registers the no-argument constructor, so offsets are counted from today
                // there.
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
        @Override
        public SyncResponse.Entry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return null;
        }
    }


    public final static class Parser {

        /**
         * Mask bit 2 marks strict as left at its default, which is true. For example, mask 2
         * forces strict, while mask 0 keeps the passed value.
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
            // A new Gson is built on every call with the date and entry adapters registered for
            // this parse.
            final GsonBuilder b = new GsonBuilder();
            b.registerTypeAdapter(CalendarDate.class, new DateDeserializer());
            b.registerTypeAdapter(SyncResponse.Entry.class, new EntryDeserializer());

            final Gson gson = b.create();

            SyncResponse response = gson.fromJson(text, SyncResponse.class);

            new GsonBuilder();

            // Parsing always ends with a NullPointerException here.
            response.getMetadata();
            throw null;
        }
    }
}
