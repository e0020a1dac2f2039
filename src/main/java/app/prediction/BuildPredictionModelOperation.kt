/*
 * Builds a CyclePredictor from measurement sets when run and reports the outcome to an optional
 * listener. The constructor pads the copied sets with an empty set for each missing
 * MeasurementType. run() settles the last menstruation date, adds every set while collecting
 * failures, recalculates, then publishes model and errors.
 */
package app.prediction

import app.errors.AppError
import app.measure.CyclePredictor
import app.measure.Measurement
import app.measure.MeasurementSet
import app.measure.MeasurementType
import app.model.Logger
import app.model.Moment

class BuildPredictionModelOperation(
    private var lastMenstruationDate: Moment? = null,
    private val fallbackDate: Moment? = null,
    measurements: List<MeasurementSet>,
    private val listener: PredictionListener? = null,
    private val logger: Logger = Logger.companion.defaultLogger,
    private val notifyEnabled: Boolean = true
) : Operation(), Runnable {

    /**
     * Stays null until a run gets past the date check; a run that stops for lack of a date leaves
     * it unchanged.
     */
    var model: CyclePredictor? = null
        private set
    private val measurements: MutableList<MeasurementSet> = mutableListOf()
    var errors: Array<Throwable> = arrayOf()
        private set

    init {

        this.measurements.addAll(measurements)

        // add empty measurement sets for types missing from the given measurements:
        MeasurementType.all().forEach { type: MeasurementType ->
            if (measurements.find { it.type == type } == null) {
                this.measurements.add(MeasurementSet(type, arrayOf<Measurement>()))
            }
        }
    }

    /**
     * Obtains the listener result value, or null, if not enabled.
     *
     * @return The listener result, or null.
     */
    private val notifyListenerEnableResolve: Any? get() = if (this.notifyEnabled) { this.listener?.buildCache(this.model) } else { null }

    /**
     * Notifies the listener about the result, if notifications are enabled.
     *
     * @param result The result.
     */
    private fun notifyListener(result: Any?) {
        if (this.notifyEnabled) {
            this.listener?.onUpdateCompleted(
                this.errors.isEmpty(),
                this.model,
                this.errors,
                result
            )
        }
    }

    override fun run() {

        // find last menstruation:
        val menstrualFlowMeasurement = measurements.firstOrNull { it.type == MeasurementType.MenstrualFlow }
        // A date passed in takes precedence; only without one is the last element of the first
        // MenstrualFlow set's data used, so the result depends on that array's order.
        if (lastMenstruationDate == null && menstrualFlowMeasurement != null) {
            if (menstrualFlowMeasurement.data.isNotEmpty()) {
                lastMenstruationDate = menstrualFlowMeasurement.data.last().toMoment()
            }
        }
        val lastMenstruationDate = this.lastMenstruationDate
        if (lastMenstruationDate == null) {
            // TODO: handle
            logger.debug("TODO: handle no last menstruation date found in BuildPredictionModelOperation")
            // Without a date the predictor has no anchor, so one generic error is recorded and the
            // listener gets a null result.
            this.errors = arrayOf(AppError.factory.create())
            notifyListener(null)
            return
        }

        val errors = mutableListOf<Throwable>()

        // create model:
        val model = CyclePredictor(lastMenstruationDate, fallbackDate, logger)
        // Unlike the completion callback, this is called even when notifyEnabled is false.
        this.listener?.onUpdateStarted(model)
        measurements.forEach { measurementSet ->
            try {
                model.addMeasurement(measurementSet)
            } catch (error: Throwable) {
                // A failing set is recorded and skipped, and the remaining sets are still added,
                // so a partial model can be published alongside errors.
                errors.add(error)
            }
        }

        // recalculate, if needed:
        model.recalculateIfNeeded(false)

        // notify result:
        this.model = model
        // The model must be assigned before the cache getter below is read, because that getter
        // passes this.model to buildCache.
        this.errors = errors.toTypedArray()
        notifyListener(this.notifyListenerEnableResolve)

    }

    companion object

}
