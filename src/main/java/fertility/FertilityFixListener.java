/*
 * When the model reports it is initialized and ready, rebuilds the user's recorded entries for
 * July through October 2020 as backend tasks, gated by a named entry in the settings' fix list:
 * the work runs only while that name is missing. onInitialized calls applyFix, which walks the
 * date range one day at a time, reads each day's state and photo entry, and has the companion's
 * addTasks turn the day's period, pregnancy and intercourse values into activity records. The
 * records are marked non-updatable, a registration record is appended, and queueTasks hands the
 * list to the backend. The fix name is then added; every other listener callback only checks its
 * arguments.
 */
package fertility;

import android.content.Context;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.measure.CyclePredictor;
import app.measure.PeriodType;

import app.backend.BackendManager;

import activities.PhotoEntry;
import activities.PhotoRepository;

import app.activity.ActivityRecord;

import app.activity2.MenstrualFlowActivity;
import app.activity2.PregnancyActivity;
import app.activity2.SexualActivity;
import app.activity2.UserRegistration;

import app.chart.CalendarDateInfo;
import app.chart.CycleDay;
import app.chart.ModelProvider;

import app.model.AppSettings;
import app.model.CalendarDate;

import dorrador.BiologicalCycle;

import logging.CrashlyticsLogger;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Applies the pending "f001-invalid-detection-enum" fix once the model is initialized.
 */
public final class FertilityFixListener implements ModelProvider.ModelListener {
    /**
     * Holds addTasks; this field is the only instance this code creates.
     */
    public static final Companion Companion = new Companion(null);

    private final BackendManager backend;
    private final PhotoRepository photoRepo;
    /**
     * Application context taken from whatever context was passed in; onInitialized uses it to look
     * up the settings instance.
     */
    private final Context appContext;

    public FertilityFixListener(Context context, BackendManager backend, PhotoRepository photoRepo) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(backend, "backend");
        Intrinsics.checkNotNullParameter(photoRepo, "photoRepo");
        this.backend = backend;
        this.photoRepo = photoRepo;
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
        this.appContext = applicationContext;
    }

    /**
     * Queue failures are logged with the full task list and swallowed, so onInitialized still
     * records the fix even when the backend rejects the batch.
     */
    private final void queueTasks(Iterable<? extends ActivityRecord> tasks) {
        try {
            this.backend.enqueueAll(tasks);
        } catch (Throwable error) {
            CrashlyticsLogger.Companion.logError("Rce001Fix", Intrinsics.stringPlus("Unable to queue set of tasks: ",
                    kotlin.collections.CollectionsKt.toList(tasks)), error);
        }
    }

    private final void applyFix(ModelProvider.ReadableModel host, AppSettings appSettings) {
        if (appSettings.getFixList().isMissing("f001-invalid-detection-enum")) {
            Log.i("Rce001Fix", "Applying fix for issue: f001-invalid-detection-enum");
            Calendar at = Calendar.getInstance();

            // July 01, 2020
            at.set(Calendar.YEAR, 2020);
            // Calendar months count from zero, so 6 here is July.
            at.set(Calendar.MONTH, 6);
            at.set(Calendar.DAY_OF_MONTH, 1);
            at.set(Calendar.HOUR, 0);
            at.set(Calendar.MINUTE, 0);
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);

            ArrayList<ActivityRecord> tasks = new ArrayList<>();
            // Stops once the month passes 9 (October) or the year rolls over, so the walk covers
            // July 1 through October 31: 31 + 31 + 30 + 31 = 123 days.
            while ((at.get(Calendar.MONTH) <= 9) && (at.get(Calendar.YEAR) == 2020)) {
                Date time = at.getTime();
                Intrinsics.checkNotNullExpressionValue(time, "at.time");
                CycleDay dayState = host.getDayStateAt(time);
                // Records are dated from the day state's own date rather than from the calendar's
                // instant.
                CalendarDate calendarDate = CalendarDate.companion.fromDate(dayState.getDate());
                PhotoEntry loadEntry = photoRepo.loadEntry(calendarDate.toDateTime());
                // Re-create the recorded entries of this day as tasks
                FertilityFixListener.Companion.addTasks(calendarDate, dayState.toModel(), tasks,
                        loadEntry, "[FIX]: patch for f001-invalid-detection-enum");
                // Each pass moves one day ahead.
                at.add(Calendar.DAY_OF_MONTH, 1);
            }

            // Every collected day record is marked non-updatable before queueing; the registration
            // record added next is left as constructed.
            for (ActivityRecord activityRecord : tasks) {
                activityRecord.setUpdatable(false);
            }
            // Appended last, so it follows all day records in the queued list, and it carries the
            // same fix comment.
            tasks.add(new UserRegistration("[FIX]: patch for f001-invalid-detection-enum"));
            queueTasks(tasks);
        }
    }

    /**
     * This callback, like the others below except onInitialized, only checks its arguments and
     * leaves the model alone.
     */
    @Override
    public void onCycleUpdated(ModelProvider.MutableModel host, BiologicalCycle oldRepresentation, BiologicalCycle newRepresentation) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(oldRepresentation, "oldRepresentation");
        Intrinsics.checkNotNullParameter(newRepresentation, "newRepresentation");
    }

    @Override
    public void onCalendarRangeChanged(Date from, Date to) {
        Intrinsics.checkNotNullParameter(from, "from");
        Intrinsics.checkNotNullParameter(to, "to");
    }

    @Override
    public void onPeriodCycleUpdated(ModelProvider.MutableModel host, Date cycleStartDate, int delta) {
        Intrinsics.checkNotNullParameter(host, "host");
    }

    @Override
    public void onDayStateUpdated(CyclePredictor predictor, Date at, Integer modelDayDiff) {
        Intrinsics.checkNotNullParameter(at, "at");
    }

    @Override
    public void onDemoViolation(Date at) {
        Intrinsics.checkNotNullParameter(at, "at");
    }

    @Override
    public void onFertilityUpdated(ModelProvider.MutableModel host, CyclePredictor fertility, CyclePredictor old, Throwable[] errors) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(errors, "errors");
    }

    @Override
    public void onTodayChanged() {
    }

    @Override
    public void onInitialized(ModelProvider.MutableModel host) {
        Intrinsics.checkNotNullParameter(host, "host");
        // Nothing happens, and the fix stays missing, until a ready model arrives.
        if (host.isReady()) {
            AppSettings appSettings = AppSettings.Companion.getInstance(appContext);
            try {
                applyFix(host, appSettings);
            } catch (Throwable error) {
                try {
                    CrashlyticsLogger.Companion.logError("Rce001Fix", "Exception, when performing a delayed patch on fertility-model", error);
                } catch (Throwable logFailure) {
                    // If even logging fails, the fix is still recorded before the logging error
                    // propagates to the caller.
                    appSettings.getFixList().addFix("f001-invalid-detection-enum");
                    throw logFailure;
                }
            }
            appSettings.getFixList().addFix("f001-invalid-detection-enum");
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Adds at most three records for one day, in the order flow, pregnancy, intercourse, each
         * dated at and tagged with comment; a day with nothing recorded adds none.
         */
        public final void addTasks(CalendarDate at, CalendarDateInfo info, List<ActivityRecord> tasks,
                                   PhotoEntry entry, String comment) {
            Intrinsics.checkNotNullParameter(at, "at");
            Intrinsics.checkNotNullParameter(info, "info");
            Intrinsics.checkNotNullParameter(tasks, "tasks");
            Intrinsics.checkNotNullParameter(comment, "comment");
            // Unspecified means no flow was logged; any other period type becomes a flow record
            // together with whether the day starts a period.
            if (info.getPeriod() != PeriodType.Unspecified) {
                PeriodType period = info.getPeriod();
                boolean periodStart = info.isPeriodStart();
                tasks.add(new MenstrualFlowActivity(at, period, periodStart, comment));
            }
            // Null means unrecorded; a recorded value, true or false, still yields a pregnancy
            // record.
            if (info.getPregnancy() != null) {
                Boolean pregnancy = info.getPregnancy();
                Intrinsics.checkNotNull(pregnancy);
                boolean pregnant = pregnancy.booleanValue();
                tasks.add(new PregnancyActivity(at, pregnant, false, comment));
            }
            // The same holds for protection: a recorded false still produces an intercourse
            // record, with the flag passed as given.
            if (info.getIntercourseProtected() != null) {
                Boolean sexual = info.getIntercourseProtected();
                Intrinsics.checkNotNull(sexual);
                boolean sex = sexual.booleanValue();
                tasks.add(new SexualActivity(at, sex, false, comment));
            }
        }
    }
}
