/*
 * Keeps the answers collected by a setup wizard and moves them to and from an Android Bundle.
 * toBundle writes each field under a fixed key and skips absent values. Serializer.fromBundle
 * reads the same keys back, optionally from a Bundle nested under a given key, and keeps the
 * constructor defaults for anything missing. The setters for usage, menstruation dates and the two
 * kit strings reject null, so after construction these fields are never null. Equality, hash code
 * and toString depend only on version, not on the wizard answers.
 */
package app.model;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Wizard settings and model
 */
public final class WizardModel {
    /**
     * Shared instance used by toBundle; it has no state.
     */
    public final static Serializer serializer = new Serializer();

    /**
     * Supplies date of birth
     */
    private CalendarDate dateOfBirth;

    /**
     * Supplies intended usage of device.
     */
    private DeviceType plannedUsage;

    /**
     * Indicates recent menstruation dates.
     */
    private List<CalendarDate> menstruationDates;

    /**
     * Indicates contraception option.
     */
    private Integer contraceptionOption;

    /**
     * Flag: enable notifications.
     */
    private boolean enableNotifications;

    /**
     * An empty string means "not set": toBundle then leaves it out, and fromBundle reads it back
     * as "".
     */
    private String kitRegistrationContent;

    /**
     * Follows the same empty-means-absent rule as kitRegistrationContent.
     */
    private String kitProductCode;


    /**
     * Serialization helper
     */
    public final static class Serializer {

        /**
         * Static entry points that take the receiver explicitly; each forwards to a private put
         * method that skips absent values.
         */
        public static void putBoolean(Serializer receiver, Bundle target, Boolean value, String key) {
            receiver.putOptionalBoolean(target, value, key);
        }

        public static void putInt(Serializer receiver, Bundle target, Integer value, String key) {
            receiver.putOptionalInt(target, value, key);
        }

        public static void putString(Serializer receiver, Bundle target, String value, String key) {
            receiver.putOptionalString(target, value, key);
        }

        /**
         * A null Boolean writes nothing, so the reader falls back to its own default.
         */
        private void putOptionalBoolean(Bundle target, Boolean value, String key) {
            if (value != null) {
                target.putBoolean(key, value);
            }
        }

        private void putOptionalInt(Bundle target, Integer value, String key) {
            if (value != null) {
                target.putInt(key, value);
            }
        }

        /**
         * Absence here means an empty string, not null, and value must not be null. The model's
         * setters guarantee this for the fields toBundle passes in.
         */
        private void putOptionalString(Bundle target, String value, String key) {
            if (value.length() > 0) {
                target.putString(key, value);
            }
        }

        private CalendarDate readDate(Bundle source, String key) {
            return CalendarDate.Companion.readDate(source, key);
        }

        /**
         * A missing key gives an empty mutable list instead of null, which setMenstruationDates
         * requires.
         */
        private List<CalendarDate> readDates(Bundle source, String key) {
            final CalendarDate[] dates = CalendarDate.Companion.readDateArray(source, key);
            return dates == null ? new ArrayList() : kotlin.collections.ArraysKt.toMutableList(dates);
        }

        /**
         * Tells "not stored" (null) apart from a stored 0. Bundle.getInt alone cannot do this,
         * because it returns 0 for a missing key.
         */
        private Integer readOptionalInt(Bundle source, String key) {
            return !source.containsKey(key) ? (Integer)null : Integer.valueOf(source.getInt(key));
        }

        /**
         * Starts from the constructor defaults, so a null source or missing keys leave those
         * defaults in place. When embeddedItemKey names an entry in source, the fields are read
         * from the Bundle stored there; that entry must be a non-null Bundle, or requireNonNull
         * throws. The keys match those written by toBundle, including the singular
         * "menstruationDate" key used for the whole list.
         */
        public final WizardModel fromBundle(Bundle source, String embeddedItemKey) {
            final WizardModel rs = new WizardModel();

            if (source != null) {
                final Bundle effective = embeddedItemKey != null && source.containsKey(embeddedItemKey)
                        ? (Bundle) Objects.requireNonNull((Bundle) source.getParcelable(embeddedItemKey))
                        : source;

                rs.setDateOfBirth(this.readDate(effective, "dateOfBirth"));
                // A missing "plannedUsage" passes null to fromValue, whose result must still be
                // non-null because setPlannedUsage rejects null.
                rs.setPlannedUsage(DeviceType.companion.fromValue(this.readOptionalInt(effective, "plannedUsage")));
                rs.setMenstruationDates(this.readDates(effective, "menstruationDate"));
                rs.setContraceptionOption(this.readOptionalInt(effective, "contraceptionOption"));
                // Defaults are notifications off and empty kit strings, which matches what
                // toBundle leaves out.
                rs.setEnableNotifications(effective.getBoolean("enableNotifications", false));

                {
                    String kitRegistration = effective.getString("kitRegistrationContent", "");
                    rs.setKitRegistrationContent(kitRegistration);
                }

                {
                    String kitProductCode = effective.getString("kitProductCode", "");
                    rs.setKitProductCode(kitProductCode);
                }
            }

            return rs;
        }
    }


    public final CalendarDate getDateOfBirth() {
        return dateOfBirth;
    }

    public final void setDateOfBirth(CalendarDate dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public final DeviceType getPlannedUsage() {
        return plannedUsage;
    }

    public final void setPlannedUsage(DeviceType plannedUsage) {
        Intrinsics.checkNotNullParameter(plannedUsage, "<set-?>");
        this.plannedUsage = plannedUsage;
    }

    public final List<CalendarDate> getMenstruationDates() {
        return menstruationDates;
    }

    public final void setMenstruationDates(List<CalendarDate> menstruationDate) {
        Intrinsics.checkNotNullParameter(menstruationDate, "<set-?>");
        this.menstruationDates = menstruationDate;
    }

    /**
     * Returns the first stored date, or null when the list is empty.
     */
    public final CalendarDate getMenstruationDate() {
        CalendarDate rs = kotlin.collections.CollectionsKt.firstOrNull(this.menstruationDates);
        return rs;
    }

    /**
     * Replaces the whole list with a single date, or with an empty list for null, so any earlier
     * dates are dropped.
     */
    public final void setMenstruationDate(CalendarDate recentMenstruation) {
        this.menstruationDates = recentMenstruation == null ? new ArrayList<>() : kotlin.collections.CollectionsKt.mutableListOf(new CalendarDate[]{recentMenstruation});
    }

    public final Integer getContraceptionOption() {
        return contraceptionOption;
    }

    public final void setContraceptionOption(Integer contraceptionOption) {
        this.contraceptionOption = contraceptionOption;
    }

    public final boolean isEnableNotifications() {
        return enableNotifications;
    }

    public final void setEnableNotifications(boolean enableNotifications) {
        this.enableNotifications = enableNotifications;
    }

    public final String getKitRegistrationContent() {
        return kitRegistrationContent;
    }

    public final void setKitRegistrationContent(String kitRegistrationContent) {
        Intrinsics.checkNotNullParameter(kitRegistrationContent, "<set-?>");
        this.kitRegistrationContent = kitRegistrationContent;
    }

    public final String getKitProductCode() {
        return kitProductCode;
    }

    public final void setKitProductCode(String kitProductCode) {
        Intrinsics.checkNotNullParameter(kitProductCode, "<set-?>");
        this.kitProductCode = kitProductCode;
    }

    /**
     * Writes only values that are present: the date of birth only when set, optional ints only
     * when non-null, and strings only when non-empty. The planned usage is always written, as its
     * int value.
     */
    public final Bundle toBundle() {
        final Bundle s = new Bundle();

        if (dateOfBirth != null) {
            dateOfBirth.saveToBundle(s, "dateOfBirth");
        }

        Serializer.putInt(serializer, s, this.plannedUsage.getValue(), "plannedUsage");
        CalendarDate.Companion.saveDates(menstruationDates, s, "menstruationDate");
        Serializer.putInt(serializer, s, contraceptionOption, "contraceptionOption");
        Serializer.putBoolean(serializer, s, enableNotifications, "enableNotifications");
        Serializer.putString(serializer, s, kitRegistrationContent, "kitRegistrationContent");
        Serializer.putString(serializer, s, kitProductCode, "kitProductCode");

        return s;
    }

    /**
     * Depends only on version, like equals: two models with the same version are equal even when
     * their answers differ.
     */
    public int hashCode() {
        return this.version;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof WizardModel)) {
            return false;
        } else {
            WizardModel that = (WizardModel)other;
            int ownVersion = this.version;
            int otherVersion = that.version;
            return ownVersion == otherVersion;
        }
    }

    private final int version;


    /**
     * Sets non-null defaults: unknown usage, no dates and empty kit strings. The no-argument
     * constructor uses version 1.
     */
    public WizardModel(final int version) {
        this.version = version;
        this.plannedUsage = DeviceType.Unknown;
        this.menstruationDates = new ArrayList<>();
        this.kitRegistrationContent = "";
        this.kitProductCode = "";
    }

    public WizardModel() {
        this(1);
    }

    public String toString() {
        return "WizardRuntimeModel(version=" + this.version + ")";
    }

}
