/*
 * Relays each model event from the model host to every listener in ModelProvider's shared static
 * list, in registration order, after a debug log under the ModelProvider tag.
 * Registry.createProvider installs one instance on each new host, so listeners added through
 * Registry.addListener hear host events without holding the host. Arguments pass through
 * unchanged. An exception from one listener stops delivery to the listeners after it.
 */
package app.chart;

import android.util.Log;
import app.measure.CyclePredictor;
import dorrador.BiologicalCycle;

import java.util.Date;
import java.util.List;

// Forwards every model event to all registered listeners.
public final class BroadcastListener implements ModelProvider.ModelListener {
    /**
     * Package-private, so instances are made inside app.chart, for example by
     * Registry.createProvider when it builds a host.
     */
    BroadcastListener() {
    }

    @Override
    public void onDemoViolation(Date at) {
        Log.d("ModelProvider", "Found demo-mode violating items, notifying listeners");
        // getListeners returns the live ArrayList, not a copy, so a listener must not add or
        // remove listeners while handling a call, or the for-each iterator throws
        // ConcurrentModificationException.
        for (ModelProvider.ModelListener modelListener : (List<ModelProvider.ModelListener>) ModelProvider.getListeners()) {
            modelListener.onDemoViolation(at);
        }
    }

    @Override
    public void onCycleUpdated(ModelProvider.MutableModel host, BiologicalCycle oldRepresentation, BiologicalCycle newRepresentation) {
        Log.d("ModelProvider", "Updated current biological cycle, notifying listeners");
        for (ModelProvider.ModelListener modelListener : (List<ModelProvider.ModelListener>) ModelProvider.getListeners()) {
            modelListener.onCycleUpdated(host, oldRepresentation, newRepresentation);
        }
    }

    /**
     * The errors array is handed on as received, so every listener sees the same array instance.
     */
    @Override
    public void onFertilityUpdated(ModelProvider.MutableModel host, CyclePredictor oldModel, CyclePredictor newModel, Throwable[] errors) {
        Log.d("ModelProvider", "Updated fertility model, notifying listeners");
        for (ModelProvider.ModelListener modelListener : (List<ModelProvider.ModelListener>) ModelProvider.getListeners()) {
            modelListener.onFertilityUpdated(host, oldModel, newModel, errors);
        }
    }

    @Override
    public void onInitialized(ModelProvider.MutableModel host) {
        Log.d("ModelProvider", "Initialized fertility model, notifying listeners");
        for (ModelProvider.ModelListener modelListener : (List<ModelProvider.ModelListener>) ModelProvider.getListeners()) {
            modelListener.onInitialized(host);
        }
    }

    @Override
    public void onCalendarRangeChanged(Date from, Date to) {
        Log.d("ModelProvider", "Updated calendar range, notifying listeners");
        for (ModelProvider.ModelListener modelListener : (List<ModelProvider.ModelListener>) ModelProvider.getListeners()) {
            modelListener.onCalendarRangeChanged(from, to);
        }
    }

    @Override
    public void onPeriodCycleUpdated(ModelProvider.MutableModel host, Date from, int numDays) {
        Log.d("ModelProvider", "Updated current period cycle, notifying listeners");
        for (ModelProvider.ModelListener modelListener : (List<ModelProvider.ModelListener>) ModelProvider.getListeners()) {
            modelListener.onPeriodCycleUpdated(host, from, numDays);
        }
    }

    /**
     * The boxed index is passed on as is, null included.
     */
    @Override
    public void onDayStateUpdated(CyclePredictor cyclePredictor, Date at, Integer index) {
        Log.d("ModelProvider", "Updated day-state, notifying listeners");
        for (ModelProvider.ModelListener modelListener : (List<ModelProvider.ModelListener>) ModelProvider.getListeners()) {
            modelListener.onDayStateUpdated(cyclePredictor, at, index);
        }
    }

    /**
     * Carries no data, so a listener that needs the new day reads it from the model, for example
     * through Model.getToday.
     */
    @Override
    public void onTodayChanged() {
        Log.d("ModelProvider", "Updated today on calendar, notifying listeners");
        for (ModelProvider.ModelListener modelListener : (List<ModelProvider.ModelListener>) ModelProvider.getListeners()) {
            modelListener.onTodayChanged();
        }
    }
}
