/*
 * Keeps a list of calendar measurements and the current cycle prediction model, and turns them
 * into per-day CycleDay states for the calendar. Edits come in through canChange, applyEntries or
 * addEntries; internalApply finds the day's entry, saves the new one through saveMeasurement,
 * reports changed fields to the data source listener and calls notifyUpdate. updateModel hands
 * measurementsSupplier and this host to a ModelUpdateTask, and onUpdateCompleted stores the
 * errors, the DayStateMap cache and the model, then recomputes the cycle start. buildCache fills a
 * DayStateMap over the displayed range widened on both sides, and getDayStateAt reads it,
 * computing a day directly when it is missing.
 */
package prediction;

import android.content.Context;
import android.util.Log;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import app.measure.CyclePredictor;
import app.measure.Horizon;
import app.measure.PeriodType;
import app.measure.PhysicalValue;
import app.measure.Prediction;

import app.chart.ActionState;
import app.chart.ActionStates;
import app.chart.CalendarDateInfo;
import app.chart.CycleDay;
import app.chart.DayStateMap;
import app.chart.ModelProvider;
import app.chart.PredictionNotifier;
import app.chart.VisibilityState;
import app.chart.StripStates;

import app.model.AppSettings;
import app.model.CalendarDate;
import app.model.Logger;
import app.model.Moment;

import app.evrilix.MediaRef;
import app.evrilix.TestStripResult;

import activities.ActivityEntry;
import activities.PhotoItem;

import dorrador.Menstruation;

import app.prediction.ModelUpdateTask;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Base {@link ModelHost} that keeps the measurements together with the current
 * prediction model and serves per-day states from a cached {@link DayStateMap},
 * falling back to a direct calculation for days outside of the cache.
 */
public abstract class PredictionModelHost extends ModelHost
{
    public static final Companion companion = new Companion(null);

    /**
     * Errors of the last completed update. The array starts empty and setErrors rejects null, so
     * getErrors never returns null.
     */
    private Throwable[] errors = new Throwable[0];

    /**
     * @param context the application context
     * @param createEmptyCache whether an empty state cache covering the displayed range
     *        should be set up right away
     */
    public PredictionModelHost(Context context, boolean createEmptyCache)
    {
        super(context);
        // The range runs from the range start offset by -7 to the range end offset by 7, the same
        // bounds buildCache uses, so an empty cache covers the same days as a built one.
        Calendar from = ModelHost.Companion.calendarAt$default(ModelHost.companion, getRangeStart(), -7, false, 4, null);
        Calendar to = ModelHost.Companion.calendarAt$default(ModelHost.companion, getRangeEnd(), 7, false, 4, null);
        if (createEmptyCache)
        {
            setCache(DayStateMap.factory.buildDefaultRange(from.getTime(), to.getTime()));
        }
    }

    public PredictionModelHost(Context context, boolean createEmptyCache, int mask, DefaultConstructorMarker marker)
    {
        // Bit 2 of mask forces createEmptyCache to true, whatever was passed;
        // CachedPredictionModelHost passes mask 2 and so gets the empty cache.
        this(context, (mask & 2) != 0 ? true : createEmptyCache);
    }

    protected static final CycleDay computeDayState(Context context, List<ActivityEntry> measurements, CyclePredictor model, Moment cycleStart, Date at, boolean notifyEnabled)
    {
        // Shared by buildCache and the companion's computeValue, so cached days and off-cache days
        // are computed the same way.
        return companion.computeValueAt(context, measurements, model, cycleStart, at, notifyEnabled);
    }

    /**
     * clear and saveMeasurement modify the returned list in place, so it has to support add,
     * remove and sort.
     */
    protected abstract List<ActivityEntry> getMeasurements();

    /**
     * updateModel passes this function instead of a list, so the measurements are read only when
     * the task invokes it; subclasses can return measurements from somewhere else.
     */
    protected Function0<List<ActivityEntry>> measurementsSupplier()
    {
        return new Function0<List<ActivityEntry>>()
        {
            @Override
            public List<ActivityEntry> invoke()
            {
                return getMeasurements();
            }
        };
    }

    /**
     * Null until setCache is called; while it is null, getDayStateAt computes every day directly.
     */
    private DayStateMap cache;
    /**
     * Null until an update delivers a model. Without a model, days carry no prediction and
     * buildCache uses a null cycle start.
     */
    private CyclePredictor model;

    @Override
    public void clear()
    {
        // The list is emptied before updateModel so that the rebuild sees no measurements.
        getMeasurements().clear();
        setUpdating(false);

        updateModel();
    }

    @Override
    public void onMeasurementsChanged(List<ActivityEntry> measurementActivities, Moment date)
    {
        // No action by default
    }

    protected List<PhotoItem> buildBleedingItems(Moment date, List<MediaRef> items)
    {
        // No images by default, override to add support
        return null;
    }

    protected List<PhotoItem> buildSymptomItems(Moment date, List<MediaRef> items)
    {
        // No images by default, override to add support
        return null;
    }

    protected List<PhotoItem> buildOtherItems(Moment date, List<MediaRef> items)
    {
        // No images by default, override to add support
        return null;
    }

    /**
     * Index -1 adds without removing anything. A real index removes that entry first, and an empty
     * measurement is not added back, so saving an empty entry at an index deletes it. Removal
     * comes before the add and the sort, because sorting moves entries and the index would then
     * point elsewhere. Example: dates [1, 5], index -1, new date 3 → appended as [1, 5, 3], then
     * sorted to [1, 3, 5].
     */
    protected void saveMeasurement(int index, ActivityEntry measurement)
    {
        if (index >= 0)
        {
            getMeasurements().remove(index);
        }
        if (!measurement.isEmpty())
        {
            getMeasurements().add(measurement);
            List<ActivityEntry> measurements = getMeasurements();
            if (measurements.size() > 1)
            {
                // Keep the measurements ordered by date
                kotlin.collections.CollectionsKt.sortWith(measurements, new Comparator<ActivityEntry>()
                {
                    @Override
                    public int compare(ActivityEntry first, ActivityEntry second)
                    {
                        return kotlin.comparisons.ComparisonsKt.compareValues(first.getDate(), second.getDate());
                    }
                });
            }
        }
    }

    @Override
    public Throwable[] getErrors()
    {
        return errors;
    }

    @Override
    public CyclePredictor getFertilityModel()
    {
        return model;
    }

    @Override
    public CycleDay getDayStateAt(Date at)
    {
        // The direct calculation is used when there is no cache or the cache has no value for the
        // day. Through computeValue, mask 32 forces notifyEnabled to false, and the cycle start is
        // getSelectedPeriod rather than the one recalculated in buildCache.
        DayStateMap stateCache = getCache();
        if (stateCache != null)
        {
            CycleDay store = stateCache.getDayState(at);
            if (store != null)
            {
                return store;
            }

            Log.i("PredictionModelHost", "Value for day: " + at + " was not found in cache!");
        }

        // Fall back to a one-time off-cache calculation
        return Companion.computeValue(companion, getContext(), getMeasurements(), getFertilityModel(), getSelectedPeriod(), at, false, 32, null);
    }

    @Override
    public Object buildCache(final CyclePredictor model)
    {
        super.buildCache(model);
        Calendar from = ModelHost.Companion.calendarAt$default(ModelHost.companion, getRangeStart(), -7, false, 4, null);
        Calendar to = ModelHost.Companion.calendarAt$default(ModelHost.companion, getRangeEnd(), 7, false, 4, null);
        // recalculateCycles is called with selectPeriod false, so building the cache never changes
        // the selected period; without a model cycleStart stays null.
        final Moment cycleStart = model != null ? recalculateCycles(model, false) : null;
        // Carries the notification state from one day to the next
        final Ref.BooleanRef notify = new Ref.BooleanRef();
        // Each day receives the flag left by the day computed before it and then updates it.
        // Ending a notification clears the flag, and starting or continuing one sets it. The set
        // check runs second, so a day that both ends and starts a notification leaves the flag
        // true. Example: a starting day passes true to the next day; if that day ends the
        // notification, it passes false to the one after.
        return DayStateMap.factory.buildRange(from.getTime(), to.getTime(), new Function1<Date, CycleDay>()
        {
            @Override
            public CycleDay invoke(Date at)
            {
                Intrinsics.checkNotNullParameter(at, "at");
                CycleDay day = computeDayState(getContext(), getMeasurements(), model, cycleStart, at, notify.element);
                if (day.endsNotification())
                {
                    notify.element = false;
                }
                if (day.startsNotification() || day.continuesNotification())
                {
                    notify.element = true;
                }
                return day;
            }
        });
    }

    /**
     * Reports one day's changed fields to the data source listener, which is fetched again for
     * each field and skipped when null. With an old entry, only fields whose values differ are
     * reported; without one, every non-null field is reported. Fsh goes to onNotificationUpdated
     * with the bleeding items, Lh to onNotificationAdded with the symptom items, Pdg to
     * onNotificationRemoved with the other items, intercourse to onEnabledChanged and pregnancy to
     * onVisibilityChanged.
     */
    private void notifyChanges(final Moment date, ActivityEntry newEntry, ActivityEntry oldEntry, TestStripResult newFsh, TestStripResult newLh, TestStripResult newPdg, List<PhotoItem> bleedingImageItems, List<PhotoItem> symptomImageItems, List<PhotoItem> otherImageItems)
    {
        CalendarDate day = app.model.CalendarDate.companion.fromMoment(date);
        if (oldEntry != null)
        {
            // Notifying the UI about the difference
            if (!kotlin.jvm.internal.Intrinsics.areEqual(oldEntry.getMenstruation(), newEntry.getMenstruation()) || !kotlin.jvm.internal.Intrinsics.areEqual(oldEntry.getMenstruationStart(), newEntry.getMenstruationStart()))
            {
                ModelProvider.NotificationListener dataSource = getDataSource();
                if (dataSource != null)
                {
                    boolean startFlag = false;
                    // Unspecified is reported as null so that the listener clears the day, and a
                    // null start flag counts as false. A change in the start flag alone also leads
                    // to this call.
                    PeriodType displayState = newEntry.getMenstruation() == PeriodType.Unspecified ? null : newEntry.getMenstruation();
                    if (newEntry.getMenstruationStart() != null)
                    {
                        startFlag = newEntry.getMenstruationStart().booleanValue();
                    }
                    dataSource.onNotificationStateChanged(day, displayState, startFlag);
                }
            }
            if (!kotlin.jvm.internal.Intrinsics.areEqual(oldEntry.getIntercourseActivity(), newEntry.getIntercourseActivity()))
            {
                ModelProvider.NotificationListener dataSource = getDataSource();
                if (dataSource != null)
                {
                    dataSource.onEnabledChanged(day, newEntry.getIntercourseActivity());
                }
            }
            if (!kotlin.jvm.internal.Intrinsics.areEqual(oldEntry.getPregnancy(), newEntry.getPregnancy()))
            {
                ModelProvider.NotificationListener dataSource = getDataSource();
                if (dataSource != null)
                {
                    dataSource.onVisibilityChanged(day, newEntry.getPregnancy());
                }
            }
            if (!kotlin.jvm.internal.Intrinsics.areEqual(oldEntry.getFsh(), newEntry.getFsh()))
            {
                ModelProvider.NotificationListener dataSource = getDataSource();
                if (dataSource != null)
                {
                    dataSource.onNotificationUpdated(day, newEntry.getFsh(), newFsh, bleedingImageItems);
                }
            }
            if (!kotlin.jvm.internal.Intrinsics.areEqual(oldEntry.getLh(), newEntry.getLh()))
            {
                ModelProvider.NotificationListener dataSource = getDataSource();
                if (dataSource != null)
                {
                    dataSource.onNotificationAdded(day, newEntry.getLh(), newLh, symptomImageItems);
                }
            }
            if (!kotlin.jvm.internal.Intrinsics.areEqual(oldEntry.getPdg(), newEntry.getPdg()))
            {
                ModelProvider.NotificationListener dataSource = getDataSource();
                if (dataSource != null)
                {
                    dataSource.onNotificationRemoved(day, newEntry.getPdg(), newPdg, otherImageItems);
                }
            }
        }
        else
        {
            // Adding it
            if (newEntry.getMenstruation() != null && newEntry.getMenstruation() != PeriodType.Unspecified)
            {
                // A new entry reports menstruation only when it is set and not Unspecified, since
                // there is nothing earlier to clear.
                ModelProvider.NotificationListener dataSource = getDataSource();
                if (dataSource != null)
                {
                    boolean startFlag = false;
                    if (newEntry.getMenstruationStart() != null)
                    {
                        startFlag = newEntry.getMenstruationStart().booleanValue();
                    }
                    dataSource.onNotificationStateChanged(day, newEntry.getMenstruation(), startFlag);
                }
            }
            if (newEntry.getIntercourseActivity() != null)
            {
                ModelProvider.NotificationListener dataSource = getDataSource();
                if (dataSource != null)
                {
                    dataSource.onEnabledChanged(day, newEntry.getIntercourseActivity());
                }
            }
            if (newEntry.getPregnancy() != null)
            {
                ModelProvider.NotificationListener dataSource = getDataSource();
                if (dataSource != null)
                {
                    dataSource.onVisibilityChanged(day, newEntry.getPregnancy());
                }
            }
            if (newEntry.getFsh() != null)
            {
                ModelProvider.NotificationListener dataSource = getDataSource();
                if (dataSource != null)
                {
                    dataSource.onNotificationUpdated(day, newEntry.getFsh(), newFsh, bleedingImageItems);
                }
            }
            if (newEntry.getLh() != null)
            {
                ModelProvider.NotificationListener dataSource = getDataSource();
                if (dataSource != null)
                {
                    dataSource.onNotificationAdded(day, newEntry.getLh(), newLh, symptomImageItems);
                }
            }
            if (newEntry.getPdg() != null)
            {
                ModelProvider.NotificationListener dataSource = getDataSource();
                if (dataSource != null)
                {
                    dataSource.onNotificationRemoved(day, newEntry.getPdg(), newPdg, otherImageItems);
                }
            }
        }
    }

    /**
     * Fills in the default for selectPeriod: bit 2 of mask sets it to true, and a non-null marker
     * throws UnsupportedOperationException.
     */
    public static /* synthetic */ Moment recalculateCycles$default(PredictionModelHost host, CyclePredictor model, boolean selectPeriod, int mask, Object marker)
    {
        if (marker != null)
        {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: recalculateCycles");
        }
        if ((mask & 2) != 0)
        {
            selectPeriod = true;
        }
        return host.recalculateCycles(model, selectPeriod);
    }

    @Override
    public void onUpdateCompleted(boolean updated, CyclePredictor model, Throwable[] errors, Object cache)
    {
        super.onUpdateCompleted(updated, model, errors, cache);
        // Errors are stored before setModel, which passes getErrors to notifyError. The cache is
        // set before the model, so listeners told about the new model already find the new day
        // states.
        setErrors(errors);

        setCache((DayStateMap) cache);
        setModel(model);
        if (model != null)
        {
            // Mask 2 replaces the false argument with true, so the period found by
            // recalculateCycles is selected.
            recalculateCycles$default(this, model, false, 2, null);
        } else
        {
            reset();
        }
    }

    @Override
    public void addEntry(final CalendarDate val)
    {
        // The date is not used; adding an entry only triggers a full rebuild.
        updateModel();
    }

    @Override
    public void save()
    {
        Log.d("PredictionModelHost", "Enforcing model rebuild");
        updateModel();
    }

    @Override
    public boolean canChange(CalendarDateInfo data, String fieldName)
    {
        // Applies the day's data at once with saveAfter true, so any change rebuilds the model,
        // and in dev mode the demo redraw is skipped. The result tells whether the stored entry
        // changed.
        return internalApply(data, fieldName, true, AppSettings.Companion.getInstance(getContext()).isDevMode());
    }

    /**
     * Applies the data of a single calendar day to the in-memory measurements.
     *
     * @param data the calendar day data that should be applied
     * @param name a short name of the field group that triggered the change (used for logging)
     * @param saveAfter if true the model will be rebuilt immediately
     * @param isDevModeWithAutoSave if true the demo mode redraw of the changed date is skipped
     * @return false if the stored entry was left unchanged, true otherwise
     */
    private boolean internalApply(CalendarDateInfo data, String name, boolean saveAfter, boolean isDevModeWithAutoSave)
    {
        Moment newDate;
        boolean saveAfterModification = saveAfter;

        Moment moment = Moment.companion.fromDate(data.getDate());

        Log.d("PredictionModelHost", "Applying data to the model at: " + moment.format("yyyy-MM-dd") + " due to: '" + name + "' changes");

        List<ActivityEntry> measurements = getMeasurements();

        // Linear search for the first entry on the same day. index ends as that entry's position,
        // or -1 when none matches. Example: entries on days 2, 4 and 7 and data for day 4 give 1;
        // data for day 5 gives -1.
        int index = 0;
        Iterator<ActivityEntry> iterator = measurements.iterator();
        while(true)
        {
            if (!iterator.hasNext())
            {
                index = -1;
                break;
            }

            ActivityEntry measurement = iterator.next();
            if(measurement.getDate().isSameDay(moment))
            {
                break;
            }
            index++;
        }

        // An edited entry keeps its creation date; only a new entry takes the current time.
        if (index >= 0)
        {
            ActivityEntry existing = getMeasurements().get(index);
            newDate = existing.getCreationDate();
        } else
        {
            Moment.Companion companion = Moment.companion;
            // A new entry is created now.
            newDate = Moment.Companion.nowPlus$default(companion, 0.0, 1, null);
        }

        if(index >= 0)
        {
            // When matches reports true for the stored entry, nothing is saved or notified, and
            // false is returned.
            if(data.matches(getMeasurements().get(index)))
            {
                return false;
            }
        }

        // A redraw needs all three conditions: not a bulk or dev-mode call, demo mode on, and
        // data.hasChanges. The same flag is also passed into toEntry.
        final boolean redrawCalendar = !isDevModeWithAutoSave && AppSettings.Companion.getInstance(getContext()).isDemoModeEnabled() && data.hasChanges();
        if(redrawCalendar)
        {
            notifyDateChanged(data.getDate());
        }

        // previous is read before saveMeasurement, because that call removes the entry at index
        // and re-sorts the list.
        ActivityEntry previous = null;
        if (index >= 0)
        {
            previous = getMeasurements().get(index);
        }

        ActivityEntry updated = data.toEntry(moment, newDate, redrawCalendar);

        // The entry is saved before listeners hear about it. The picture builders run only in this
        // call, after the unchanged-entry check, so an unchanged day saves no pictures.
        saveMeasurement(index, updated);

        notifyChanges(moment, updated, previous, data.getFshResult(), data.getLhResult(), data.getPdgResult(), buildBleedingItems(moment, data.getBleedingMedia()), buildSymptomItems(moment, data.getSymptomMedia()), buildOtherItems(moment, data.getOtherMedia()));

        // notifyUpdate runs for every applied change, but the model is rebuilt only when saveAfter
        // is true, which lets applyEntries rebuild once for a whole batch.
        notifyUpdate(data.getDate(), null);
        if (saveAfterModification)
        {
            updateModel();
        }

        return true;
    }

    /**
     * Each item is applied with no rebuild and no demo redraw, and one updateModel follows if any
     * entry changed. Example: three items of which one differs from its stored entry → one rebuild
     * and true; an empty iterable → false and no rebuild.
     */
    @Override
    public boolean applyEntries(Iterable<CalendarDateInfo> data)
    {
        boolean addedAny = false;
        for (CalendarDateInfo item : data)
        {
            if (internalApply(item, "bulkUpdate", false, true))
            {
                addedAny = true;
            }
        }

        if (addedAny)
        {
            this.updateModel();
        }

        return addedAny;
    }

    /**
     * Each date becomes a new entry at the start of that day carrying PeriodType.Medium. Index -1
     * means nothing is removed first, and unlike internalApply no same-day lookup is made. With no
     * old entry, notifyChanges reports every set field, and updateModel runs once per date, so n
     * dates start n update tasks.
     */
    @Override
    public void addEntries(Iterable<CalendarDate> dates)
    {
        for (CalendarDate item : dates)
        {
            Moment currentMoment = item.toDateTime().startOfDayAtOffset();
            ActivityEntry measurement = new ActivityEntry(currentMoment, null, null, null, null, null, PeriodType.Medium, true, null, 318, null);

            saveMeasurement(-1, measurement);

            notifyChanges(currentMoment, measurement, null, null, null, null, null, null, null);

            notifyUpdate(item.toDate(), null);

            updateModel();
        }
    }

    /**
     * Uses the start of the last cycle in model.getCycleDays, a mean in seconds, and returns null
     * when there are no cycles or that start has no mean. The period runs from that start to the
     * estimated end, which is the start plus the upper bound of the average cycle length's sigma
     * interval, or to the start of today once that end has passed. Example: a start 10 days ago
     * whose estimated end was 2 days ago ends the period today and, if daysBetween returns 10,
     * gives 11 days.
     */
    protected final Moment recalculateCycles(CyclePredictor model, boolean selectPeriod)
    {
        // Simple math computation based on the cycle model attributes

        Menstruation start = kotlin.collections.CollectionsKt.lastOrNull(model.getCycleDays());
        PhysicalValue startValue = start == null ? null : start.getStart();
        Double startMeasurement = startValue == null ? null : startValue.getMean();
        if(startMeasurement != null)
        {
            Log.d("PredictionModelHost", "Issuing cycle date and length recalculation");
            Moment startDate = Moment.companion.fromSeconds(startMeasurement.doubleValue());
            Moment estimatedEnd = startDate.plusSeconds(CyclePredictor.getAverageCycleLength$default(model, null, 1, null).sigmaInterval(Horizon.Sigma.getSeconds()).getMax());
            Moment calculatedUntil = estimatedEnd.getSeconds() > Moment.companion.currentSeconds() ? estimatedEnd : Moment.companion.fromDate(new Date()).startOfDayAtOffset();
            int lengthDays = startDate.daysBetween(calculatedUntil) + 1;
            if (selectPeriod)
            {
                selectPeriod(startDate, lengthDays);
            }

            // The start is returned at the start of its day, and the period is selected only when
            // selectPeriod is true.
            return startDate.startOfDay();
        } else
        {
            return null;
        }
    }

    public DayStateMap getCache()
    {
        return cache;
    }

    protected void setCache(DayStateMap cache)
    {
        this.cache = cache;
    }

    protected void setErrors(Throwable[] errors)
    {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(errors, "<set-?>");
        this.errors = errors;
    }

    /**
     * When the model changes, it is replaced; if the host is not yet ready, readiness is
     * signalled; then notifyError receives the old model, the new model and the current errors.
     * Setting null again repeats the readiness check and calls notifyError with two nulls. Setting
     * the same non-null model does nothing.
     */
    protected void setModel(CyclePredictor newModel)
    {
        if (!kotlin.jvm.internal.Intrinsics.areEqual(newModel, model))
        {
            CyclePredictor previous = model;
            model = newModel;
            if (!isReady())
            {
                setUpdating(true);

                notifyReady();
            }

            notifyError(previous, newModel, getErrors());
            return;
        }

        if (newModel == null)
        {
            if (!isReady())
            {
                setUpdating(true);

                notifyReady();
            }

            notifyError((CyclePredictor) null, (CyclePredictor) null, getErrors());
        }
    }

    protected final void updateModel()
    {
        // The task receives the supplier, the date of birth from settings (null when unset), this
        // host and the default logger, and is started with no parameters. Each call starts a new
        // task.
        Log.d("PredictionModelHost", "Issuing model update via async task");

        CalendarDate dateOfBirth = AppSettings.Companion.getInstance(getContext()).getDateOfBirth();
        new ModelUpdateTask(measurementsSupplier(), dateOfBirth == null ? null : dateOfBirth.toDateTime(), this, Logger.companion.getDefaultLogger()).execute(new Integer[0]);
    }

    public static final class Companion
    {
        private Companion()
        {
        }

        public Companion(DefaultConstructorMarker marker)
        {
            this();
        }

        /**
         * True when no entry on the day at dayOffset from date has a menstruation other than null
         * or Unspecified; computeValueAt asks about the day before.
         */
        private final boolean isNoActivityAt(List<ActivityEntry> measurements, Date date, int dayOffset)
        {
            Calendar target = ModelHost.calendarAt(date, dayOffset, true);
            Moment targetDT = Moment.companion.fromCalendar(target);

            ActivityEntry existing = null;
            Iterator<ActivityEntry> iterator = measurements.iterator();
            while(iterator.hasNext())
            {
                ActivityEntry item = iterator.next();
                if(item.getDate().isSameDay(targetDT) && item.getMenstruation() != null && item.getMenstruation() != PeriodType.Unspecified)
                {
                    existing = item;
                    break;
                }
            }

            if (existing != null)
            {
                return false;
            }

            return true;
        }

        public static CycleDay computeValue(Companion instance, Context context, List<ActivityEntry> measurements, CyclePredictor model, Moment cycleStart, Date at, boolean notifyEnabled, int mask, Object marker)
        {
            // Bit 0x20 of mask forces notifyEnabled to false; getDayStateAt passes 32, which is
            // that bit.
            return computeDayState(context, measurements, model, cycleStart, at, (mask & 0x20) != 0 ? false : notifyEnabled);
        }

        /**
         * Builds one day's state from the first entry on that day, if there is one, and from the
         * model's prediction. Without a model only the recorded values are returned, with both
         * action states Hidden and notifyEnabled as given.
         */
        protected final CycleDay computeValueAt(Context context, List<ActivityEntry> measurements, CyclePredictor model, Moment cycleStart, Date at, boolean notifyEnabled)
        {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(measurements, "measurementActivities");
            Intrinsics.checkNotNullParameter(at, "at");

            Moment targetDT = Moment.companion.fromDate(at);

            ActivityEntry existing = null;
            Iterator<ActivityEntry> iterator = measurements.iterator();
            while(iterator.hasNext())
            {
                ActivityEntry item = iterator.next();
                if(item.getDate().isSameDay(targetDT))
                {
                    existing = item;
                    break;
                }
            }

            // periodIndex places the day relative to cycleStart and decides which strips are
            // shown.
            int periodIndex = ModelHost.periodIndexAt(cycleStart, at);

            Boolean intercourseActivity = existing == null ? null : existing.getIntercourseActivity();
            PeriodType menstruation = existing == null ? null : existing.getMenstruation();
            PeriodType state = menstruation == null ? PeriodType.Unspecified : menstruation;
            boolean isStart = existing != null && existing.getMenstruationStart() != null && existing.getMenstruationStart().booleanValue();
            boolean isBlank = isNoActivityAt(measurements, at, -1);
            Boolean pregnancy = existing == null ? null : existing.getPregnancy();

            ActionState primaryState = ActionState.Hidden;
            if (model == null)
            {
                return CycleDay.Companion.create(at, periodIndex, new ActionStates(intercourseActivity, state, isStart, primaryState, primaryState, notifyEnabled, pregnancy));
            }

            Prediction currentPrediction = model.predict(targetDT);
            PredictionNotifier notifier = PredictionNotifier.Companion.getInstance(context);
            Integer[] notificationDays = notifier.getNotificationDays(model, targetDT);
            Integer[] windowDays = notifier.getPredictionDays(model, targetDT);

            // Each strip's visibility combines whether periodIndex lies in the notifier's range or
            // day list with the value recorded for that strip.
            VisibilityState fshStrip = ModelHost.stateFor(notifier.getPrimaryRange().contains(periodIndex), existing == null ? null : existing.getFsh());
            VisibilityState lhStrip = ModelHost.stateFor(notifier.getSecondaryRange().contains(periodIndex), existing == null ? null : existing.getLh());
            VisibilityState pdgStrip = ModelHost.stateFor(kotlin.collections.ArraysKt.contains(notificationDays, periodIndex), existing == null ? null : existing.getPdg());
            VisibilityState pregnancyStrip = ModelHost.stateFor(kotlin.collections.ArraysKt.contains(windowDays, periodIndex), existing == null ? null : existing.getPregnancy());

            // Above the ovulation ratio, exactly one action state becomes Triggered: the secondary
            // one near the Pdg peak, otherwise the primary one. At or below the ratio, both stay
            // Hidden.
            ActionState secondaryState;
            if (currentPrediction.getOvulation() > notifier.getOvulationRatio())
            {
                if (model.isNearPdgPeak(targetDT.getSeconds()))
                {
                    secondaryState = ActionState.Triggered;
                } else
                {
                    secondaryState = primaryState;
                    primaryState = ActionState.Triggered;
                }
            } else
            {
                secondaryState = primaryState;
            }

            // The notification flag is false on a start day; on other days it is set when
            // notifyEnabled is true or when the notifier says this prediction should notify.
            return new CycleDay(at, periodIndex, CyclePredictor.getAverageCycleLength$default(model, null, 1, null),
                    new StripStates(fshStrip, lhStrip, pdgStrip, pregnancyStrip),
                    new ActionStates(intercourseActivity, state, isStart, primaryState, secondaryState, !isStart && (notifyEnabled || notifier.shouldNotify(currentPrediction)), pregnancy),
                    currentPrediction, isBlank,
                    existing == null ? null : existing.getFsh(), existing == null ? null : existing.getLh(), existing != null ? existing.getPdg() : null);
        }
    }
}
