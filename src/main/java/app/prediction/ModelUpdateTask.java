package app.prediction;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import activities.ActivityEntry;
import app.measure.CyclePredictor;
import app.measure.MeasurementSet;
import app.model.Logger;
import app.model.Moment;
import kotlin.jvm.functions.Function0;

/**
 * Rebuilds the prediction model in the background: loads the entries, turns them into measurement
 * sets and runs BuildPredictionModelOperation. The entries are read when the rebuild is asked for, on
 * the caller's thread, so each rebuild sees the edits made before it and the listener adopts them at
 * once; the model and its cache are built on the background thread, the result reaches the main thread.
 */
public final class ModelUpdateTask {
    /** One thread, so rebuilds run one after another in the order they were asked for. */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Function0<List<ActivityEntry>> supplier;
    private final Moment dateOfBirth;
    private final PredictionListener listener;
    private final Logger logger;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public ModelUpdateTask(Function0<List<ActivityEntry>> supplier, Moment dateOfBirth, PredictionListener listener, Logger logger) {
        this.supplier = supplier;
        this.dateOfBirth = dateOfBirth;
        this.listener = listener;
        this.logger = logger;
    }

    /** Starts the rebuild; the parameters are not used. */
    public void execute(Integer... params) {
        final List<ActivityEntry> entries = new ArrayList<>(supplier.invoke());
        listener.onMeasurementsChanged(entries, Moment.companion.nowPlus(0.0));
        executor.execute(() -> run(entries));
    }

    private void run(List<ActivityEntry> entries) {
        try {
            // Each entry is read at its day's 09:00, which the model's period-start lead takes back to midnight.
            List<ActivityEntry> atStartOfDay = new ArrayList<>(entries.size());
            for (ActivityEntry entry : entries) {
                atStartOfDay.add(entry.withStartOfDay());
            }
            List<MeasurementSet> sets = MeasurementSet.Companion.fromRawData(atStartOfDay, logger);
            final BuildPredictionModelOperation operation = new BuildPredictionModelOperation(null, dateOfBirth, sets, new MainThreadResult(), logger, true);
            listener.operation(operation);
            if (listener.canPerform(operation)) {
                operation.run();
            }
        } catch (Throwable error) {
            logger.error(error, "Model update failed");
            onMain(() -> listener.onUpdateCompleted(false, null, new Throwable[]{error}, null));
        }
    }

    private void onMain(Runnable runnable) {
        mainThread.post(runnable);
    }

    /** Builds the cache where the model was built and hands the result to the main thread. */
    private final class MainThreadResult implements PredictionListener {
        @Override
        public void onMeasurementsChanged(List<ActivityEntry> measurements, Moment date) {
            listener.onMeasurementsChanged(measurements, date);
        }

        @Override
        public void operation(Operation operation) {
            listener.operation(operation);
        }

        @Override
        public boolean canPerform(BuildPredictionModelOperation operation) {
            return listener.canPerform(operation);
        }

        @Override
        public void onUpdateStarted(CyclePredictor model) {
            onMain(() -> listener.onUpdateStarted(model));
        }

        @Override
        public Object buildCache(CyclePredictor model) {
            return listener.buildCache(model);
        }

        @Override
        public void onUpdateCompleted(boolean success, CyclePredictor model, Throwable[] errors, Object result) {
            onMain(() -> listener.onUpdateCompleted(success, model, errors, result));
        }
    }
}
