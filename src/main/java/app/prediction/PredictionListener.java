package app.prediction;

import java.util.List;

import activities.ActivityEntry;
import app.measure.CyclePredictor;
import app.model.Moment;

/**
 * Hears the steps of a model build: the entries loaded, the new model, the cache built from it and
 * the end result.
 */
public interface PredictionListener {
    /** The entries the build starts from, loaded at date. */
    void onMeasurementsChanged(List<ActivityEntry> measurements, Moment date);

    /** The operation about to run. */
    void operation(Operation operation);

    /** Whether the operation may run now. */
    boolean canPerform(BuildPredictionModelOperation operation);

    /** A new model exists, before any measurement is added to it. */
    void onUpdateStarted(CyclePredictor model);

    /** Builds what listeners read from the finished model (null when there is none). */
    Object buildCache(CyclePredictor model);

    /** The build is over: model and cache may be null, errors are those met. */
    void onUpdateCompleted(boolean success, CyclePredictor model, Throwable[] errors, Object result);

    final class DefaultImpls {
        private DefaultImpls() {
        }

        public static boolean canPerform(PredictionListener listener, BuildPredictionModelOperation operation) {
            return true;
        }
    }
}
