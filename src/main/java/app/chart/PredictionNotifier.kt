/*
 * Turns cycle predictions into reminder events and user-facing text. When a model update arrives
 * through onFertilityUpdated, it compares the old and new cycles at the current moment to pick one
 * change event. It then rebuilds reminders from the new model: the menstruation check, the
 * pregnancy test, the high-fertility day and the measurement prompt. Every event goes through
 * notifyListeners, which calls each registered NotificationScheduler under a lock. Settings-backed
 * properties read AppSettings on each access, and getInstance lazily builds one shared instance.
 */
package app.chart

import android.annotation.SuppressLint
import android.content.Context
import app.measure.CyclePredictor
import app.measure.Horizon
import app.measure.JpegDecoder
import app.measure.Prediction
import app.measure.PredictionMethod
import app.measure.clamp
import app.measure.sampleRange
import app.model.AppSettings
import app.model.Logger
import app.model.Moment
import com.evvazo.pearl.R
import logging.CrashlyticsLogger
import kotlin.math.abs
import kotlin.math.floor

/**
 * Extends ModelListenerAdapter so that onFertilityUpdated receives model changes; the optional
 * observer becomes the only initial listener.
 */
class PredictionNotifier
constructor(

    private val context: Context,
    observer: NotificationScheduler? = null,
    private val log : Logger = Logger.companion.secondaryLogger

) : ModelProvider.ModelListenerAdapter() {

    // Reads the first-time-user flag fresh from settings on each access; getFirstTimeMessage
    // returns null while it is false.
    val isCycleTrackingEnabled : Boolean
        get() = AppSettings.getInstance(context).isFirstTimeUser

    // True only when ovulation lies in rangeG (0.13..0.25, both ends inclusive) and the method is
    // CycleLength; e.g. 0.2 with CycleLength passes, while 0.2 with LhPeak fails.
    fun matchesCycleLengthRange(prediction: Prediction) : Boolean =
        prediction.ovulation in rangeG && prediction.method == PredictionMethod.CycleLength

    /** Days in the ovulation band start the after-ovulation state that the day cache carries on. */
    fun shouldNotify(prediction: Prediction) : Boolean = prediction.ovulation in rangeH

    // Only the first cycle found for the date counts. The has-cycle text needs that cycle to be
    // cycle-length based with the date inside its menstruation, and every other case, including no
    // cycle, gives the wait text.
    fun getFirstTimeMessage(predictionModel: CyclePredictor, date: Moment) : String? = when {
        !isCycleTrackingEnabled -> null
        else -> predictionModel.findCyclesForDate(date, null).firstOrNull().let { cycle ->
            if (cycle != null && cycle.predictionMethod == PredictionMethod.CycleLength &&
                cycle.menstruation.includes(date.seconds, date.seconds)) {
                context.getString(R.string.firsttimeuser_hasCycle)
            } else context.getString(R.string.firsttimeuser_waitForCycle)
        }
    }

    val isTestingEnabled : Boolean
        get() = AppSettings.getInstance(context).isTestingEnabled

    // Kinds in the Unused state decide the text: one to three are named, four or more get a
    // generic text, and none gives a message only if some strip is Used, else null.
    fun getTestingInfo( states: StripStates) : String? {

        val kinds = states.getKindsFor(VisibilityState.Unused)
        // Localizing before the size check keeps names the same length and order as kinds.
        val names = localizeStates(context, kinds)

        return when (kinds.size) {
            0 -> if (states.hasState(VisibilityState.Used)) context.getString(R.string.testing_info_0) else null
            1 -> context.getString(R.string.testing_info_1, names[0])
            2 -> context.getString(R.string.testing_info_2, names[0], names[1])
            3 -> context.getString(R.string.testing_info_3, names[0], names[1], names[2])
            else -> context.getString(R.string.testing_info_4)
        }
    }

    // Holds at most the constructor's observer at start; notifyListeners iterates it while holding
    // this list's monitor.
    private val listeners : MutableList<NotificationScheduler> = when (observer) {
        null -> mutableListOf()
        else -> mutableListOf(observer)
    }

    // Falls back to the default offsets when no intervals are stored
    var intervals : Array<Int>
        get() = AppSettings.getInstance(context).intervals.let { if (it.isEmpty()) DEFAULT_OFFSETS else it }
        set(value) {
            // Written straight to settings; storing an empty array makes the getter fall back to
            // DEFAULT_OFFSETS.
            AppSettings.getInstance(context).intervals = value
        }

    // Uses the last cycle found for the date and returns an empty array when there is none or the
    // date lies outside it. Otherwise it returns two day numbers built from the mean cycle
    // duration plus the low and high pregnancy shifts, floored.
    fun getPredictionDays(predictionModel: CyclePredictor, date: Moment): Array<Int> {

        val cycle = predictionModel.findCyclesForDate(date, null)
        return cycle.lastOrNull()?.let { last ->

            val now = date.seconds
            if (!last.includes(now, now)) return emptyArray()
            val duration = last.duration.mean

            return arrayOf(pregnancyShiftLow, pregnancyShiftHigh)
                .map { floor((it + duration) / clamp(1.0)).toInt() }
                .toTypedArray()

        } ?: emptyArray()
    }

    // Returns nothing when PdG measuring is disabled and the raw intervals when no cycle covers
    // the date. Otherwise positive offsets stay unchanged and negative ones are recomputed from
    // predicted ovulation.
    fun getNotificationDays(predictionModel: CyclePredictor, date: Moment): Array<Int> {

        val settings = AppSettings.getInstance(context)
        if (!settings.isMeasurePdGEnabled()) {
            return emptyArray()
        }

        // Both the first and the last cycle found are used: first for menstruation start, last for
        // ovulation and the date check.
        val cycle = predictionModel.findCyclesForDate(date, null)
        val first = cycle.firstOrNull()
        val last = cycle.lastOrNull()
        if (first == null || last == null || !last.includes(date.seconds, date.seconds)) {
            return intervals
        }

        // Time from the start of menstruation to the predicted ovulation
        val ovulDays = last.ovulation.mean - first.menstruation.start.mean

        // With DEFAULT_OFFSETS (1, -4), 1 stays day 1, while -4 goes through abs to 4 and is
        // combined with ovulDays before flooring.
        return intervals.map { day ->

            when {
            // Negative offsets are counted from the predicted ovulation
                day < 0 ->
                    floor((clamp(abs(day).toDouble()) + ovulDays) / clamp(1.0)).toInt()

            // Otherwise, keep intervals intact
                else ->
                    day
            }

        }.toTypedArray()

    }


    // The change event is dispatched before reminders are rescheduled. Rescheduling runs whenever
    // the new model is non-null, even if handlePredictionChange returned early, and errors are not
    // inspected.
    override fun onFertilityUpdated(host : ModelProvider.MutableModel,
                                    old : CyclePredictor?,
                                    now : CyclePredictor?,
                                    errors: Array<Throwable>) {
        handlePredictionChange(host, old, now)
        now?.let { model -> scheduleNotifications(model) }
    }

    private fun handlePredictionChange(host: ModelProvider.MutableModel,
                                       old: CyclePredictor?,
                                       now: CyclePredictor?) {

        // A first-ever or a cleared model produces no change event.
        if (old == null || now == null) return

        // Both models are queried at the same moment so their cycles are compared like for like.
        val nowMoment = Moment.companion.nowPlus(0.0)
        val nowCycle = now.findCyclesForDate(nowMoment, null).firstOrNull()
        val oldCycle = old.findCyclesForDate(nowMoment, null).firstOrNull()

        // If either model has no cycle now, nothing is replaced or dispatched.
        if (nowCycle == null || oldCycle == null) {

            log.warn("Model predictions didn't change")
            return
        }

        var event = ReminderType.PredictionUpdated

        // Only a change of method selects a specific event; Unknown and CycleLength fall back to
        // the test event when testing is enabled, else to PredictionUpdated.
        if (nowCycle.predictionMethod != oldCycle.predictionMethod) {

            event = when (nowCycle.predictionMethod) {

                PredictionMethod.Menstruation -> ReminderType.MenstruationIndicated
                PredictionMethod.FshFeature   -> ReminderType.FshDetected
                PredictionMethod.LhRise       -> ReminderType.LhRiseDetected
                PredictionMethod.LhPeak       -> ReminderType.LhPeakDetected

                else -> when {
                    isTestingEnabled -> ReminderType.TestPredictionChanged
                    else -> ReminderType.PredictionUpdated
                }
            }

            // The host swaps the old cycle's representation only when the method changed.
            host.replaceRepresentation(oldCycle, nowCycle)
        }

        // OvulationConfirmed overrides whatever event was chosen above, including a
        // method-specific one.
        dispatchEvent(when {

            // The new model confirms ovulation that the old one did not
            now.isPdgCycle(nowCycle) && !old.isPdgCycle(oldCycle) -> {

                ReminderType.OvulationConfirmed
            }

            else -> event
        })
    }

    private fun dispatchEvent(event: ReminderType) {
        notifyListeners(event)
    }

    fun reloadNotifications(predictionModel: CyclePredictor) {
        log.info("Requested to reload notifications")
        scheduleNotifications(predictionModel)
    }

    // Forwards an external event with an optional time and no description.
    fun notifyEvent(type: ReminderType, time: Moment?) {
        notifyListeners(type, time)
    }

    // Listeners are called in list order. A throw from one is logged with the event and that
    // listener's class name, and later listeners still run.
    private fun notifyListeners(type: ReminderType, time: Moment? = null, description: String? = null) {

        synchronized(listeners) {

            listeners.forEach { observer ->

                try {

                    observer.scheduleNotification(type, time, description, null)

                } catch (error : Throwable) {

                    CrashlyticsLogger.companion.logError(
                        "CommStrategy", "Failed processing notification: $type by ${observer.javaClass.simpleName}", error)
                }
            }
        }
    }


    private fun scheduleNotifications(predictionModel: CyclePredictor) {

        val now = Moment.companion.nowPlus(0.0)
        // Nothing is scheduled if the model returns no cycle for now; every reminder below depends
        // on this cycle.
        val cycle = predictionModel.findCyclesForDate(now, null).firstOrNull() ?: return

        // Latest estimated start of the current cycle
        val currentCycle = predictionModel.getCycleFor(now)
        // Takes the upper bound of the two-sigma interval of the start estimate, i.e. the latest
        // plausible start.
        val start = Moment.companion.fromSeconds(currentCycle.menstruation.start.sigmaInterval(2.0).max)

        val startTime = when {
            // When start.calendarDaysBetween(now) is zero or positive, the question moves to
            // tomorrow; otherwise it is asked at that start itself.
            start.calendarDaysBetween(now) >= 0 -> now.plusDays(1)
            else -> start
        }

        notifyListeners(ReminderType.HasMenstruationStarted, startTime)

        // The test window spans the predicted next cycle start (start mean plus duration mean)
        // shifted by pregnancyShiftLow, up to the same base shifted by pregnancyShiftHigh; the
        // sums are read as seconds by fromSeconds.
        val beginPregnancyTest = Moment.companion.fromSeconds(cycle.menstruation.start.mean + cycle.duration.mean + pregnancyShiftLow)
        val endPregnancyTest = Moment.companion.fromSeconds(cycle.menstruation.start.mean + cycle.duration.mean + pregnancyShiftHigh)

        // At most one test reminder is sent: the window start while calendarDaysBetween says it is
        // still ahead, otherwise the window end under the same test.
        when {
            now.calendarDaysBetween(beginPregnancyTest) > 0 -> {
                notifyListeners(ReminderType.DoPregnancyTest, beginPregnancyTest)
            }
            now.calendarDaysBetween(endPregnancyTest) > 0 -> {
                notifyListeners(ReminderType.DoPregnancyTest, endPregnancyTest)
            }
        }

        // Samples the LH rise time in steps and takes the first sample whose likelihood lies in
        // rangeC (0.2..2.0); no match sends no HighFertilityDay reminder.
        currentCycle.lhRiseTime.sampleRange(step = clamp(hours = 6.0))
            .firstOrNull{ JpegDecoder.JpegDecoderHelper.likelihood(currentCycle, it, Horizon.External.seconds, Horizon.Sigma.seconds) in rangeC }?.let {

                val timestamp = Moment.companion.fromSeconds(it)
                notifyListeners(ReminderType.HighFertilityDay, timestamp)
            }



        val menstruationStart = Moment.companion.fromSeconds(cycle.menstruation.start.mean)
        // Measurement prompts are considered only when menstruationStart.calendarDaysBetween(now)
        // is positive.
        if (menstruationStart.calendarDaysBetween(now) > 0) {

            val nextDay = now.plusDays(1)
            // Cycle days are one-based: a daysBetween of 0 is day 1, so with 1..15 a daysBetween
            // of 14 gives day 15, still in range.
            val days = menstruationStart.daysBetween(now) + 1
            val nextDayAtMidnight = nextDay.startOfDay()

            val wasMeasurePd = primaryRange.contains(days)
            val wasMeasureLh = secondaryRange.contains(days)
            // Checked against getNotificationDays, so this flag is false whenever PdG measuring is
            // disabled and may match ovulation-relative days.
            val wasMeasurePdg = getNotificationDays(predictionModel, now).contains(days)

            // Measurement reminders always follow the cycle-length schedule
            val scheduledNotification = when (PredictionMethod.CycleLength) {

                PredictionMethod.CycleLength -> {

                    // The flags map to messages as follows. All-false yields null, so no
                    // DoMeasurement is sent.
                    val signature = Triple(wasMeasurePd, wasMeasureLh, wasMeasurePdg)

                    // Example: with the default ranges, day 10 lies in both 1..15 and 7..21, so
                    // when it is not a PdG day it maps to (true, true, false) and the FSH and LH
                    // text.
                    when (signature) {

                        Triple(false, false, true) ->
                            context.getString(R.string.schedulednotification_pdg_only)

                        Triple(true,  false, false) ->
                            context.getString(R.string.schedulednotification_fsh_only)

                        Triple(true,  true,  false) ->
                            context.getString(R.string.schedulednotification_fsh_lh)

                        Triple(true,  true,  true) ->
                            context.getString(R.string.schedulednotification_fsh_lh_pdg)

                        Triple(false, true,  false) ->
                            context.getString(R.string.schedulednotification_lh_only)

                        Triple(true,  false, true) ->
                            context.getString(R.string.schedulednotification_fsh_pdg)

                        Triple(false, true,  true) ->
                            context.getString(R.string.schedulednotification_lh_pdg)

                        else -> null
                    }
                }

                PredictionMethod.LhPeak -> when (wasMeasurePd) {
                    true -> context.getString(R.string.schedulednotification_pdg_only)
                    else -> null
                }

                PredictionMethod.FshFeature -> when {

                    Triple(true, true, false)   == Triple(wasMeasurePd, wasMeasureLh, wasMeasurePdg) ||
                            Triple(false, true, false)  == Triple(wasMeasurePd, wasMeasureLh, wasMeasurePdg) -> {
                        context.getString(R.string.schedulednotification_lh_only)
                    }

                    Triple(true, true, true)    == Triple(wasMeasurePd, wasMeasureLh, wasMeasurePdg) ||
                            Triple(false, true, true)   == Triple(wasMeasurePd, wasMeasureLh, wasMeasurePdg) -> {
                        context.getString(R.string.schedulednotification_lh_pdg)
                    }

                    Triple(true, false, true) == Triple(wasMeasurePd, wasMeasureLh, wasMeasurePdg) ||
                            Triple(false, false, true) == Triple(wasMeasurePd, wasMeasureLh, wasMeasurePdg) -> {
                        context.getString(R.string.schedulednotification_pdg_only)
                    }

                    else -> null
                }

                else -> null
            }

            scheduledNotification?.let {

                // Scheduled for the start of the next day, carrying the chosen text as the
                // description.
                notifyListeners(ReminderType.DoMeasurement, nextDayAtMidnight, scheduledNotification)
            }
        }
    }

    // Branches are tested in order, so Pregnancy wins over everything. Offset 8 with
    // AfterOvulation and no DuringOvulation gives the ov-plus text, and offset 6 in the fertile
    // window gives the cd7 text.
    fun getCommunicationDetailText(context: Context, dayInfo: CycleDay, overview: CycleOverview) : String = when {

        overview.details.contains(CycleOverviewProperty.Pregnancy) ->
            context.resources.getString(R.string.communication_detail_text_cd_pregnancy)

        dayInfo.dayOffset > 7 && overview.details.contains(CycleOverviewProperty.MenstruationLate) ->
            context.resources.getString(R.string.communication_detail_text_cd_period_late)

        dayInfo.dayOffset > 7 && overview.details.contains(CycleOverviewProperty.AfterOvulation) &&
                !overview.details.contains(CycleOverviewProperty.DuringOvulation) ->
            context.resources.getString(R.string.communication_detail_text_cd_ov_plus)

        dayInfo.dayOffset >= 6 && (overview.details.contains(CycleOverviewProperty.FertileWindow) ||
                overview.details.contains(CycleOverviewProperty.BeforeOvulation) ||
                overview.details.contains(CycleOverviewProperty.DuringOvulation)) ->
            context.resources.getString(R.string.communication_detail_text_cd7_ov)

        // Offsets outside 0..5 that are not menstruation days also get the ov-plus text, while
        // menstruation days and offsets 0..5 reach the cd1_6 default.
        dayInfo.dayOffset !in 0..5 && !overview.details.contains(CycleOverviewProperty.Menstruation) ->
            context.resources.getString(R.string.communication_detail_text_cd_ov_plus)

        else ->
            context.resources.getString(R.string.communication_detail_text_cd1_6)
    }


    companion object {

        /**
         * The stored instance is built only from the application context in getInstance.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile private var INSTANCE: PredictionNotifier? = null

        val DEFAULT_PRIMARY_RANGE = 1..15
        val DEFAULT_SECONDARY_RANGE = 7..21
        /**
         * Positive entries are day numbers used as they are, and getNotificationDays recomputes
         * negative ones from predicted ovulation.
         */
        val DEFAULT_OFFSETS = arrayOf(1, -4)
        val EXTENDED_OFFSETS = arrayOf(1, -3, -5, -7)

        /**
         * Double-checked locking: the volatile read skips the lock once the instance is set, and
         * the second check inside the lock stops two threads from building two instances.
         */
        fun getInstance(context : Context) : PredictionNotifier = INSTANCE
            ?: synchronized(this) {

                INSTANCE ?: PredictionNotifier(
                    context.applicationContext,
                    NotificationAgent(context.applicationContext))
                    .also { comm ->

                        INSTANCE = comm }
            }


        /**
         * Keeps input order, so indices line up with the kinds array in getTestingInfo.
         */
        private fun localizeStates(context: Context, states: Array<StripType>) = states.map {

            context.getString(it.nameResId)
        }.toTypedArray()

        /**
         * Used as an expression with no else branch, so this mapping must cover every
         * PredictionMethod value for the code to compile.
         */
        fun getMethodInfoResId(method: PredictionMethod) = when (method) {

                PredictionMethod.Unknown -> R.string.predictionmethod_info_unknown

                PredictionMethod.CycleLength -> R.string.predictionmethod_info_cycleLength

                PredictionMethod.Menstruation -> R.string.predictionmethod_info_menstruation

                PredictionMethod.FshFeature -> R.string.predictionmethod_info_fshFeature

                PredictionMethod.LhRise -> R.string.predictionmethod_info_lhRise

                PredictionMethod.LhPeak -> R.string.predictionmethod_info_lhPeak
            }

    }

    fun getMethodDescription(method: PredictionMethod): String = context.getString(Companion.getMethodInfoResId(method))

    // Mutable at runtime; scheduleNotifications reads the current value on each run to set the Pd
    // flag.
    var primaryRange: IntRange = DEFAULT_PRIMARY_RANGE

    // Read on each scheduling run to set the LH flag.
    var secondaryRange: IntRange = DEFAULT_SECONDARY_RANGE

    // All ranges are closed on both ends, so a boundary such as 0.125 falls in both rangeA and
    // rangeB, and rangeZero excludes exactly 0 because it starts at the smallest positive double.
    val rangeZero  = Double.MIN_VALUE..0.05
    val rangeA = 0.05..0.125
    val rangeB = 0.125..0.2
    val rangeC = 0.2..2.0
    val rangeD = 0.25..0.5
    val rangeE = 0.5..0.99
    val rangeF = 0.99..2.0
    private val rangeG = 0.13..0.25
    // Shares 0.25 with rangeG, so an ovulation value of 0.25 satisfies both
    // matchesCycleLengthRange's range test and shouldNotify.
    val rangeH = 0.25..2.0

    val baseShift  : Double = 2.0
    // Used by both getPredictionDays and the pregnancy-test window in scheduleNotifications.
    val pregnancyShiftLow  : Double = clamp(5.0, 0.0, 0.0)
    val pregnancyShiftHigh : Double = clamp(10.0, 0.0, 0.0)
    val ovulationRatio : Double = 0.28

}
