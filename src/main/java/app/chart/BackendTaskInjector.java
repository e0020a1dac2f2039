/*
 * Turns model and settings change callbacks into backend records and queues them with
 * BackendManager. Each calendar callback builds one record type for its date: when a value is
 * given, the record itself is queued; when the value is missing, a record with fixed field values
 * is built so that its buildRequest result can be queued. Four of the settings callbacks queue a
 * UserRegistration, and the other three only check their arguments. Every handler that queues
 * something first stops when AppSettings reports isUploadDisabled, and queueing failures are
 * logged rather than thrown back to the caller.
 */
package app.chart;

import android.content.Context;

import app.activity.ActivityRecord;
import app.activity2.FshMeasurement;
import app.activity2.LhMeasurement;
import app.activity2.MenstrualFlowActivity;
import app.activity2.PdgMeasurement;
import app.activity2.PregnancyActivity;
import app.activity2.SexualActivity;
import app.activity2.UserRegistration;
import app.backend.BackendManager;
import app.evrilix.TestStripResult;
import app.measure.PeriodType;
import app.measure.PhysicalValue;
import app.model.AlarmTime;
import app.model.AppSettings;
import app.model.CalendarDate;
import app.model.Listener;
import app.model.ReminderType;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import activities.PhotoItem;
import logging.CrashlyticsLogger;

import java.util.List;

/**
 * Defines the tasks that are injected into the backend queue when the state of the model
 * is changed.
 */
public final class BackendTaskInjector
        implements Listener, ModelProvider.NotificationListener {

    private final BackendManager backend;
    /**
     * Only the application context is kept; isEnabled uses it to load AppSettings when a calendar
     * callback has no settings object.
     */
    private final Context appContext;

    static {
        new BackendTaskInjectorCompanion(null);
    }

    public BackendTaskInjector(Context context, BackendManager backend) {
        Intrinsics.checkNotNullParameter(context, "context");

        Intrinsics.checkNotNullParameter(backend, "backend");
        this.backend = backend;

        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
        this.appContext = applicationContext;
    }

    /**
     * Catches any Throwable, so a failing enqueue never reaches the listener caller; the log names
     * the record's class.
     */
    private final void enqueueTask(ActivityRecord task) {
        try {
            backend.enqueue(task);
        } catch (Throwable th) {
            CrashlyticsLogger.Companion.logError(
                    "BackendTaskInjector",
                    "Unable to queue task: " + task.getClass().getSimpleName(),
                    th
            );
        }
    }

    /**
     * Queues the request built from the record rather than the record itself; a failure in
     * buildRequest or in enqueue is caught and logged the same way.
     */
    private final void enqueueDeletion(ActivityRecord task) {
        try {
            backend.enqueue(task.buildRequest());
        } catch (Throwable th) {
            CrashlyticsLogger.Companion.logError(
                    "BackendTaskInjector",
                    "Unable to queue deletion of the task: " + task.getClass().getSimpleName(),
                    th
            );
        }
    }

    /**
     * Returns without queueing when isEnabled gives true; otherwise each call queues a new
     * UserRegistration, so repeated settings changes queue repeated registrations.
     */
    private final void queueFallback(AppSettings prefs) {
        if (isEnabled(prefs)) {
            return;
        }
        UserRegistration it = new UserRegistration();
        enqueueTask(it);
    }

    /**
     * A null prefs loads the shared instance for the application context. The result is
     * prefs.isUploadDisabled(), and every queueing handler stops when it is true.
     */
    private final boolean isEnabled(AppSettings prefs) {
        if (prefs == null) {
            prefs = AppSettings.Companion.getInstance(this.appContext);
        }
        return prefs.isUploadDisabled();
    }

    @Override
    public void onDataChanged(AppSettings prefs, String value2) {
        Intrinsics.checkNotNullParameter(prefs, "prefs");
        queueFallback(prefs);
    }

    @Override
    public void onEnabledChanged(CalendarDate at, Boolean value2) {
        Intrinsics.checkNotNullParameter(at, "at");
        if (isEnabled(null)) {
            return;
        }
        if (value2 == null) {
            // The date is the only argument taken from the callback; the others are fixed values
            // used just to build the request.
            SexualActivity it = new SexualActivity(at, false, false, null);
            enqueueDeletion(it);
        } else {
            SexualActivity it2 = new SexualActivity(at, value2, false, null);
            enqueueTask(it2);
        }
    }

    @Override
    public void onFlagChanged(AppSettings prefs, boolean value2) {
        Intrinsics.checkNotNullParameter(prefs, "prefs");
    }

    @Override
    public void onNameChanged(AppSettings prefs, String value2) {
        Intrinsics.checkNotNullParameter(prefs, "prefs");
        queueFallback(prefs);
    }

    @Override
    public void onNotificationAdded(CalendarDate at, PhysicalValue value2, TestStripResult label, List<? extends PhotoItem> photos) {
        Intrinsics.checkNotNullParameter(at, "at");
        if (isEnabled(null)) {
            return;
        }
        // A missing value or a missing result leads to the buildRequest path with
        // TestStripResult's empty result and no photos; otherwise the photos pass through as
        // given, null included.
        if (value2 == null || label == null) {
            LhMeasurement it = new LhMeasurement(at, TestStripResult.Companion.getEmpty(), null, null);
            enqueueDeletion(it);
        } else {
            LhMeasurement it2 = new LhMeasurement(at, label, photos, null);
            enqueueTask(it2);
        }
    }

    @Override
    public void onNotificationUpdated(CalendarDate at, PhysicalValue value2, TestStripResult label, List<? extends PhotoItem> photos) {
        Intrinsics.checkNotNullParameter(at, "at");
        if (isEnabled(null)) {
            return;
        }
        // Same rule as the LH handler, for an FSH record.
        if (value2 == null || label == null) {
            FshMeasurement it = new FshMeasurement(at, TestStripResult.Companion.getEmpty(), null, null);
            enqueueDeletion(it);
        } else {
            FshMeasurement it2 = new FshMeasurement(at, label, photos, null);
            enqueueTask(it2);
        }
    }

    @Override
    public void onNotificationStateChanged(CalendarDate at, PeriodType value2, boolean value3) {
        Intrinsics.checkNotNullParameter(at, "at");
        if (isEnabled(null)) {
            return;
        }
        if (value2 == null) {
            // A null flow takes the buildRequest path with Medium and false as fixed values; a
            // non-null flow is queued with the callback's start flag.
            MenstrualFlowActivity it = new MenstrualFlowActivity(at, PeriodType.Medium, false, null);
            enqueueDeletion(it);
        } else {
            MenstrualFlowActivity it2 = new MenstrualFlowActivity(at, value2, value3, null);
            enqueueTask(it2);
        }
    }

    @Override
    public void onNotificationRemoved(CalendarDate at, PhysicalValue value2, TestStripResult label, List<? extends PhotoItem> photos) {
        Intrinsics.checkNotNullParameter(at, "at");
        if (isEnabled(null)) {
            return;
        }
        // Same rule as the LH handler, for a PdG record.
        if (value2 == null || label == null) {
            PdgMeasurement it = new PdgMeasurement(at, TestStripResult.Companion.getEmpty(), null, null);
            enqueueDeletion(it);
        } else {
            PdgMeasurement it2 = new PdgMeasurement(at, label, photos, null);
            enqueueTask(it2);
        }
    }

    @Override
    public void onRecordChanged(AppSettings prefs, CalendarDate label) {
        Intrinsics.checkNotNullParameter(prefs, "prefs");
        queueFallback(prefs);
    }

    @Override
    public void onScheduleChanged(AppSettings prefs, ReminderType category, AlarmTime value3) {
        // Checks its three arguments and queues nothing.
        Intrinsics.checkNotNullParameter(prefs, "prefs");
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(value3, "time");
    }

    @Override
    public void onSwitchChanged(AppSettings prefs, boolean value2) {
        Intrinsics.checkNotNullParameter(prefs, "prefs");
    }

    @Override
    public void onValueChanged(AppSettings prefs, String label) {
        Intrinsics.checkNotNullParameter(prefs, "prefs");
        queueFallback(prefs);
    }

    @Override
    public void onVisibilityChanged(CalendarDate at, Boolean value2) {
        Intrinsics.checkNotNullParameter(at, "at");
        if (isEnabled(null)) {
            return;
        }
        // Same null-or-value handling as onEnabledChanged, for a PregnancyActivity record.
        if (value2 == null) {
            PregnancyActivity it = new PregnancyActivity(at, false, false, null);
            enqueueDeletion(it);
        } else {
            PregnancyActivity it2 = new PregnancyActivity(at, value2, false, null);
            enqueueTask(it2);
        }
    }

    public static final class BackendTaskInjectorCompanion {
        private BackendTaskInjectorCompanion() {}

        public BackendTaskInjectorCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
