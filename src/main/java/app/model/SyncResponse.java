/*
 * Holds the decoded sync response: an optional metadata block and a list of dated entries, each
 * carrying typed details. JsonSupport fills these classes through Gson and picks each detail's
 * subclass from its "type" key. A new detail kind therefore needs both a subclass here and a key
 * in that mapping. Each detail renders itself for display through describe(), and measurement
 * details can also turn their mean and variance into a PhysicalValue.
 */
package app.model;

import app.measure.PeriodType;
import app.measure.PhysicalValue;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * DTO for JSON body of synchronization response.
 */
public final class SyncResponse {

    @SerializedName("metadata")
    private Metadata metadata;

    @SerializedName("data")
    private List<Entry> data;

    public final List<Entry> getData() {
        return data;
    }

    public final Metadata getMetadata() {
        return metadata;
    }

    /**
     * Has no fields; only its presence matters, and strict parsing checks for it.
     */
    public static final class Metadata {
    }

    public static final class Entry {
        @SerializedName("date")
        private final CalendarDate date;

        @SerializedName("details")
        private final List<Detail> details;

        /**
         * The wildcard list is stored under an unchecked cast and is not copied, so later changes
         * to the caller's list show through getDetails.
         */
        public Entry(CalendarDate date, List<? extends Detail> details) {
            this.date = date;
            this.details = (List<Detail>) details;
        }

        public final CalendarDate getDate() {
            return date;
        }

        public final List<Detail> getDetails() {
            return details;
        }

        @Override
        public String toString() {
            return "EntryData(date=" + date + ", details=" + details + ")";
        }

        /**
         * Combines the same two fields that equals compares, using the usual multiplier of 31; a
         * null details list counts as 0.
         */
        @Override
        public int hashCode() {
            return ((date.hashCode() * 31) + (details == null ? 0 : details.hashCode()));
        }

        /**
         * Intrinsics.areEqual compares null-safely, so two entries with equal dates and null
         * details lists count as equal.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }

            if (!(other instanceof Entry)) {
                return false;
            }

            final Entry rs = (Entry) other;

            if (!Intrinsics.areEqual(date, rs.date)) {
                return false;
            }

            if (!Intrinsics.areEqual(details, rs.details)) {
                return false;
            }

            return true;
        }
    }


    /**
     * Base for every detail kind. Subclasses built through their no-argument constructors pass
     * null for type; Gson then fills the field from the element's own "type" key, because the
     * field name matches.
     */
    public static abstract class Detail {
        private final String type;

        public Detail(String type) {
            this.type = type;
        }

        public final String getType() {
            return type;
        }

        public abstract String describe();
    }


    /**
     * Fixes its type to "date_of_birth" in the constructor, so describe gives "date_of_birth ("
     * followed by the date and ")".
     */
    public static final class BirthDateDetail extends Detail {
        private final CalendarDate date;

        public BirthDateDetail(CalendarDate date) {
            super("date_of_birth");
            this.date = date;
        }

        @Override
        public final String describe() {
            return getType() + " (" + date + ")";
        }
        
    }


    /**
     * Shared by the four measurement keys. describe shows the type and the value formatted by
     * formatDouble with 2 as its digits argument. toDistribution uses only mean and variance, not
     * value.
     */
    public static class MeasurementDetail extends Detail {
        @SerializedName("value")
        private double value;

        @SerializedName("mean")
        private double mean;

        @SerializedName("variance")
        private double variance;

        protected MeasurementDetail() {
            super(null);
        }

        @Override
        public String describe() {
            return getType() + " (" + NumberFormatKt.formatDouble(value, 2) + ")";
        }

        public final PhysicalValue toDistribution() {
            return PhysicalValue.Companion.create(mean, variance);
        }
    }

    public static final class SecondaryMeasurement extends MeasurementDetail {
    }

    public static final class TertiaryMeasurement extends MeasurementDetail {
    }

    public static final class QuaternaryMeasurement extends MeasurementDetail {
    }

    /**
     * describe adds ", start" when start is set. value is decoded by the PeriodType adapter that
     * the parser registers, and describe dereferences it, so it must be present.
     */
    public static final class MenstruationDetail extends Detail {
        @SerializedName("start")
        private boolean start;

        @SerializedName("value")
        private PeriodType value;

        protected MenstruationDetail() {
            super(null);
        }

        @Override
        public final String describe() {
            return start ? "menstruation (" + value.getLabel() + ", start)" : "menstruation (" + value.getLabel() + ')';
        }

        public final PeriodType getValue() {
            return value;
        }

        public final boolean isStart() {
            return start;
        }
    }


    public static final class IntercourseDetail extends Detail {
        @SerializedName("value")
        private boolean value;

        protected IntercourseDetail() {
            super(null);
        }

        /**
         * Ignores value and always returns the same word.
         */
        @Override
        public final String describe() {
            return "intercourse";
        }

        public final boolean isValue() {
            return value;
        }
    }


    public static final class PregnancyDetail extends Detail {
        @SerializedName("value")
        private boolean value;

        protected PregnancyDetail() {
            super(null);
        }

        @Override
        public final String describe() {
            // Adds "(pregnant)" only when value is true.
            return value ? "pregnancy (pregnant)" : "pregnancy";
        }

        public final boolean isValue() {
            return value;
        }
    }


    public static final class Defaults {

        private Defaults() {
        }
    }
}
