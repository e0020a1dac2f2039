/*
 * Carries the onboarding answers between Intent extras and the wizard model. The Intent
 * constructor reads fixed "profile." keys, applyDraft copies the wizard pages' values, and
 * getIntent writes the same keys back, so a new field must be added to all three. Fields keep
 * their declared defaults wherever nothing is read.
 */
package app.model;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The onboarding result, carried from the wizard to the main screen in an Intent.
 */
public final class ProfileData {
    private boolean completed;
    private DeviceType plannedUsage = DeviceType.Unknown;
    private CalendarDate dateOfBirth;
    private boolean notificationsEnabled;
    private List<CalendarDate> menstruationDates = new ArrayList<>();
    private String registrationContent = "";

    public ProfileData(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // A null Intent, or one without extras, leaves every field at its default: not completed,
        // Unknown usage, no birth date, an empty date list and empty content.
        if (extras == null) {
            return;
        }
        completed = extras.getBoolean("profile.completed", false);
        // When the key is absent, 0 is passed to DeviceType's companion.
        plannedUsage = DeviceType.companion.fromValue(extras.getInt("profile.plannedUsage", 0));
        dateOfBirth = CalendarDate.fromBundle(extras, "profile.dateOfBirth");
        notificationsEnabled = extras.getBoolean("profile.notificationsEnabled", false);
        // readDateArray drops strings that do not parse as yyyy-MM-dd; when the key is missing,
        // the empty list stays.
        CalendarDate[] dates = CalendarDate.readDateArray(extras, "profile.menstruationDates");
        if (dates != null) {
            // Wrapped in an ArrayList because the list from Arrays.asList has a fixed size.
            menstruationDates = new ArrayList<>(Arrays.asList(dates));
        }
        String content = extras.getString("profile.registrationContent");
        registrationContent = content == null ? "" : content;
    }

    /** Bit 0 of the mask stands for the default, a null Intent. */
    public ProfileData(Intent intent, int mask, DefaultConstructorMarker marker) {
        // With bit 0 set, the given intent is ignored and every field keeps its default.
        this((mask & 1) != 0 ? null : intent);
    }

    /** Takes over what the wizard pages collected. */
    public void applyDraft(WizardModel model) {
        // completed is not touched here; it changes only through setCompleted.
        plannedUsage = model.getPlannedUsage();
        dateOfBirth = model.getDateOfBirth();
        notificationsEnabled = model.isEnableNotifications();
        // Copies the wizard's list, so later changes to that list do not reach this profile.
        menstruationDates = new ArrayList<>(model.getMenstruationDates());
        registrationContent = model.getKitRegistrationContent();
    }

    public Intent getIntent() {
        Intent intent = new Intent();
        intent.putExtra("profile.completed", completed);
        intent.putExtra("profile.plannedUsage", plannedUsage.getValue());
        // A null birth date writes no extra, and the reading constructor turns the missing key
        // back into null.
        if (dateOfBirth != null) {
            intent.putExtra("profile.dateOfBirth", dateOfBirth.toString());
        }
        intent.putExtra("profile.notificationsEnabled", notificationsEnabled);
        // saveDates needs a Bundle, so the dates go into a temporary one that is then merged into
        // the intent's extras under the same key.
        Bundle dates = new Bundle();
        CalendarDate.saveDates(menstruationDates, dates, "profile.menstruationDates");
        intent.putExtras(dates);
        intent.putExtra("profile.registrationContent", registrationContent);
        return intent;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public DeviceType getPlannedUsage() {
        return plannedUsage;
    }

    public CalendarDate getDateOfBirth() {
        return dateOfBirth;
    }

    public boolean getNotificationsEnabled() {
        return notificationsEnabled;
    }

    public List<CalendarDate> getMenstruationDates() {
        return menstruationDates;
    }

    public String getRegistrationContent() {
        return registrationContent;
    }
}
