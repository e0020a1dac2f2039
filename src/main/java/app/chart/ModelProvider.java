/*
 * Holds the app's single shared model and the static listeners around it. Registry.getOrCreate
 * builds the model lazily from the application context as a CachedPredictionModelHost, wires in
 * the current notification listener and a BroadcastListener, and stores it. Later host events then
 * reach every ModelListener added through Registry.addListener. The nested interfaces split the
 * model into read access (Model, ReadableModel), editing (ModelEditor) and their union
 * MutableModel, with adapters that supply empty or refusing defaults.
 */
package app.chart;

import android.content.Context;
import activities.PhotoItem;
import app.evrilix.TestStripResult;
import app.measure.CyclePredictor;
import app.measure.PeriodType;
import app.measure.PhysicalValue;
import app.measure.Prediction;
import app.model.CalendarDate;
import dorrador.BiologicalCycle;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;
import prediction.CachedPredictionModelHost;
import prediction.ModelHost;
import prediction.PredictionModelHost;

public final class ModelProvider {
    /**
     * volatile, so a model published by getOrCreate under its lock is seen fully built by threads
     * that read it without the lock.
     */
    private static volatile MutableModel instance;
    /**
     * Holds one notification listener, and setting a new one replaces the old. createProvider
     * hands the value current at creation time to the new host.
     */
    private static NotificationListener listener;
    public static final Registry registry = new Registry(null);
    /**
     * Shared with BroadcastListener, which walks this list on each event. It is a plain ArrayList
     * with no locking of its own.
     */
    private static final List<ModelListener> listeners = new ArrayList();

    public static final NotificationListener getListener() {
        return listener;
    }

    public static final MutableModel getInstance() {
        return instance;
    }

    /**
     * Returns the live list itself, raw-typed, so callers cast it, and changes made through it
     * affect every later broadcast.
     */
    public static final List getListeners() {
        return listeners;
    }

    public static final void setListener(NotificationListener notificationListener) {
        listener = notificationListener;
    }

    public static final void setInstance(MutableModel mutableModel) {
        instance = mutableModel;
    }

    public interface DayStateResolver {
        int resolveCycleDay(Date date, boolean z, CellColors cellColors);

        CellColors resolveDayState(Date date, boolean z, Prediction prediction, boolean z2, CellColors cellColors);
    }

    public interface ModelListener {
        void onCalendarRangeChanged(Date from, Date to);

        void onCycleUpdated(MutableModel host, BiologicalCycle oldRepresentation, BiologicalCycle newRepresentation);

        void onDayStateUpdated(CyclePredictor cyclePredictor, Date date, Integer num);

        void onDemoViolation(Date at);

        void onFertilityUpdated(MutableModel host, CyclePredictor oldModel, CyclePredictor newModel, Throwable[] errors);

        void onInitialized(MutableModel host);

        void onPeriodCycleUpdated(MutableModel host, Date date, int i);

        void onTodayChanged();
    }

    // Leaves onFertilityUpdated to subclasses.
    public abstract static class ModelListenerAdapter implements ModelListener {
        @Override
        public void onDemoViolation(Date at) {
        }

        @Override
        public void onCycleUpdated(MutableModel host, BiologicalCycle oldRepresentation, BiologicalCycle newRepresentation) {
        }

        @Override
        public void onInitialized(MutableModel host) {
        }

        @Override
        public void onCalendarRangeChanged(Date from, Date to) {
        }

        @Override
        public void onPeriodCycleUpdated(MutableModel host, Date from, int numDays) {
        }

        @Override
        public void onDayStateUpdated(CyclePredictor cyclePredictor, Date at, Integer dayIndex) {
        }

        @Override
        public void onTodayChanged() {
        }
    }

    public interface ModelEditor {
        void addEntries(Iterable<CalendarDate> iterable);

        void addEntry(CalendarDate calendarDate);

        boolean canChange(CalendarDateInfo calendarDateInfo, String str);

        void clear();

        void refresh();

        void replaceRepresentation(BiologicalCycle biologicalCycle, BiologicalCycle biologicalCycle2);

        boolean applyEntries(Iterable<CalendarDateInfo> iterable);

        void save();
    }

    public interface Model {
        DayStateResolver getResolver();

        Date getToday();

        CycleDay getDayState(int i);

        int getCycleDay();

        boolean isFertile(Date date);
    }

    /**
     * Combined read and edit view. getOrCreate returns this type, and listeners receive it as the
     * host.
     */
    public interface MutableModel extends ReadableModel, ModelEditor {
    }

    // Refuses every change; the remaining editor operations are left to subclasses.
    public abstract static class NoOpEditor implements ModelEditor {
        @Override
        public boolean canChange(CalendarDateInfo data, String scopeName) {
            return false;
        }
    }

    public interface NotificationListener {
        void onEnabledChanged(CalendarDate calendarDate, Boolean bool);

        void onNotificationAdded(CalendarDate calendarDate, PhysicalValue physicalValue, TestStripResult testStripResult, List<? extends PhotoItem> list);

        void onNotificationRemoved(CalendarDate calendarDate, PhysicalValue physicalValue, TestStripResult testStripResult, List<? extends PhotoItem> list);

        void onNotificationStateChanged(CalendarDate calendarDate, PeriodType periodType, boolean z);

        void onNotificationUpdated(CalendarDate calendarDate, PhysicalValue physicalValue, TestStripResult testStripResult, List<? extends PhotoItem> list);

        void onVisibilityChanged(CalendarDate calendarDate, Boolean bool);
    }

    public interface ReadableModel extends Model {
        CycleDay getDayStateAt(Date when);

        int getCurrentCycleDay();

        int getDayIndex(Date at);

        Throwable[] getErrors();

        CyclePredictor getFertilityModel();

        Date getRangeEnd();

        Date getRangeStart();

        boolean isReady();
    }

    public static final class Registry {
        private Registry() {
        }

        public Registry(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the host as the model. The notification listener is read at this moment, so one
         * installed later reaches this host only through installListener.
         */
        private final MutableModel createProvider(Context context) {
            ModelHost host = new CachedPredictionModelHost(context);
            host.setNotificationListener(ModelProvider.getListener());
            host.setListener(new BroadcastListener());
            return host;
        }

        /**
         * Works whether or not the model exists yet: the static field serves any host built later,
         * and an existing PredictionModelHost is updated in place. A listener that also implements
         * ModelListener is added to the broadcast list too, at most once.
         */
        public final void installListener(NotificationListener listener) {
            ModelProvider.setListener(listener);
            ModelListener modelListener = null;
            MutableModel current = ModelProvider.getInstance();
            PredictionModelHost predictionModelHost = current instanceof PredictionModelHost ? (PredictionModelHost) current : null;
            if (predictionModelHost != null) {
                predictionModelHost.setNotificationListener(listener);
            }
            if (listener instanceof ModelListener) {
                modelListener = (ModelListener) listener;
            }
            if (modelListener != null) {
                addListener(modelListener);
            }
        }

        /**
         * contains uses equals, so adding the same listener twice leaves one entry, and
         * removeListener then removes it completely.
         */
        public final void addListener(ModelListener listener) {
            if (!ModelProvider.getListeners().contains(listener)) {
                ModelProvider.getListeners().add(listener);
            }
        }

        /**
         * Double-checked locking: the first unlocked read returns an existing model at once, and
         * the second read under the Registry lock keeps two threads from each creating a host.
         */
        public final MutableModel getOrCreate(Context context) {
            MutableModel mutableModel = ModelProvider.getInstance();
            if (mutableModel != null) {
                return mutableModel;
            }
            synchronized (this) {
                mutableModel = ModelProvider.getInstance();
                if (mutableModel == null) {
                    ModelProvider.Registry registry = ModelProvider.registry;
                    // Only the application context is passed on, so the host is built from the
                    // same context whichever caller gets here first.
                    Context applicationContext = context.getApplicationContext();
                    mutableModel = registry.createProvider(applicationContext);
                    ModelProvider.setInstance(mutableModel);
                }
            }
            return mutableModel;
        }

        /**
         * Does nothing if the listener was never registered.
         */
        public final void removeListener(ModelListener listener) {
            ModelProvider.getListeners().remove(listener);
        }
    }
}
