/*
 * Models one day of a tracked cycle and turns it into what the overview screen shows. CycleDay
 * bundles the day's date, its offset into the cycle, a cycle-duration estimate, strip and action
 * states and a Prediction, and is Parcelable so it can be passed between Android components.
 * getDayType maps the day to a NavigateTab. buildDayDisplay works through fertility bands,
 * menstruation, ovulation, PdG, testing and lateness checks in a fixed order, so each later step
 * can override colours and texts set by earlier ones, and packs the result into a CycleOverview.
 * Both methods read their thresholds from the shared PredictionNotifier instance, and
 * buildDayDisplay also needs the host's fertility model.
 */
package app.chart

import android.content.Context
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import app.measure.CyclePredictor
import app.measure.Horizon
import app.measure.Interpolation
import app.measure.PhysicalValue
import app.measure.Prediction
import app.chart.ModelProvider.MutableModel as ModelHost
import app.model.AppSettings
import app.model.Moment
import app.tooltip.InputDialogFragment.NavigateTab
import dorrador.BiologicalCycle
import com.evvazo.pearl.R
import java.util.Calendar
import java.util.Date
import java.util.EnumSet
import kotlin.math.floor
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes these constructor properties to the parcel. hasTest defaults to true and the
 * three measured values default to null, and all four are read only by toModel.
 */
@Parcelize
class CycleDay(
    val date: Date,
    val dayOffset: Int,
    private val cycleDuration: PhysicalValue,
    private val stripStates: StripStates,
    val actionStates: ActionStates,
    val prediction: Prediction,
    private val hasTest: Boolean = true,
    private val ovulation: PhysicalValue? = null,
    private val lhSurge: PhysicalValue? = null,
    private val hcgLevel: PhysicalValue? = null,
) : Parcelable {
    /**
     * Pass-throughs to the day's strip visibility states.
     */
    val fshState get() = stripStates.fsh
    val lhState get() = stripStates.lh
    val pdgState get() = stripStates.pdg
    val hcgState get() = stripStates.hcg
    /**
     * Each flag is true only for ActionState.Triggered in one action field: isFshTriggered reads
     * intercourseState, isLhTriggered reads menstruationState, isPdgTriggered reads ovulation and
     * isHcgTriggered reads ovulationConfirmed.
     */
    val isFshTriggered get() = actionStates.intercourseState == ActionState.Triggered
    val isLhTriggered get() = actionStates.menstruationState == ActionState.Triggered
    val isPdgTriggered get() = actionStates.ovulation == ActionState.Triggered
    val isHcgTriggered get() = actionStates.ovulationConfirmed == ActionState.Triggered
    /**
     * Same flag as continuesNotification; buildDayDisplay uses it to choose between AfterOvulation
     * and BeforeOvulation.
     */
    val isActionPending get() = actionStates.afterOvulation

    /** A period start ends the after-ovulation state carried from day to day. */
    fun endsNotification() = actionStates.menstruationStart

    /** A day with ovulation triggered starts the after-ovulation state. */
    fun startsNotification() = actionStates.ovulation == ActionState.Triggered || actionStates.ovulationConfirmed == ActionState.Triggered

    /**
     * Returns the afterOvulation flag unchanged, the same value as isActionPending.
     */
    fun continuesNotification() = actionStates.afterOvulation

    companion object {
        /**
         * Placeholder day with dayOffset Int.MIN_VALUE, zero duration, hidden strips, default
         * actions and an empty prediction. Date() runs once when the companion is initialised, so
         * its date is the load time, not the time of each use.
         */
        val Empty = CycleDay(
            Date(), Int.MIN_VALUE,
            PhysicalValue.zero(),
            StripStates.Hidden, ActionStates.companion.default,
            Prediction.FACTORY.empty()
        )

        /**
         * Builds a day with only date, offset and action states set, leaving duration zero, strips
         * hidden and prediction empty, as in Empty.
         */
        fun create(date: Date, dayOffset: Int, actionStates: ActionStates = ActionStates.companion.default) = CycleDay(
            date, dayOffset,
            PhysicalValue.zero(),
            StripStates.Hidden, actionStates,
            Prediction.FACTORY.empty()
        )

        /**
         * Joins two optional texts with a newline and drops any null or blank side: ("a", null)
         * gives "a", (" ", "b") gives "b", ("a", "b") gives "a\nb", and two blanks give an empty
         * string.
         */
        private fun joinNonBlank(a: String?, b: String?): String {
            if (a.isNullOrBlank()) return if (b.isNullOrBlank()) "" else b
            if (b.isNullOrBlank()) return a
            return "$a\n$b"
        }

        /**
         * Resolves a colour resource id to a colour int through ContextCompat.
         */
        private fun getColorCompat(context: Context, @ColorRes res: Int) = ContextCompat.getColor(context, res)

        /**
         * Decides whether menstruation output may show. Offsets of zero or below and future days
         * always pass; a past day needs its own menstruationState Triggered; today needs the
         * previous day's state from the host, so today at offset 5 reads host.getDayState(4).
         */
        private fun isTriggeredAtDay(source: CycleDay, host: ModelHost): Boolean {
            val dayOffset = source.dayOffset
            if (dayOffset <= 0) return true
            val compareResult = source.compareToToday()
            return when {
                compareResult < 0 -> source.actionStates.menstruationState == ActionState.Triggered
                compareResult == 0 -> host.getDayState(source.dayOffset - 1).actionStates.menstruationState == ActionState.Triggered
                else -> true
            }
        }

        // Whole days in a duration given in seconds.
        private fun toDayCount(seconds: Double) = floor(seconds / 86400).toInt()
    }

    /**
     * Compares this day's calendar date with today's in the default time zone, ignoring time of
     * day, and returns -1, 0 or 1. Today's fields must be read before calendar.time is set to
     * date, because the same Calendar is reused.
     */
    fun compareToToday(): Int {
        val calendar = Calendar.getInstance()
        val y1 = calendar[Calendar.YEAR]
        val m1 = calendar[Calendar.MONTH]
        val d1 = calendar[Calendar.DAY_OF_MONTH]
        calendar.time = date
        val y2 = calendar[Calendar.YEAR]
        val m2 = calendar[Calendar.MONTH]
        val d2 = calendar[Calendar.DAY_OF_MONTH]
        return when {
            y2 < y1 -> -1
            y2 > y1 -> 1
            m2 < m1 -> -1
            m2 > m1 -> 1
            d2 < d1 -> -1
            d2 > d1 -> 1
            else -> 0
        }
    }

    /**
     * The formatters apply the shared patterns in AppSettings to the raw date property.
     */
    fun formatShortDayAndMonth(): String {
        return AppSettings.dayMonthFormat.format(date)
    }

    fun formatShortWeekUpper(): String {
        return AppSettings.longDateFormat.format(date).uppercase()
    }

    fun formatShortWeekDay(): String {
        return AppSettings.weekdayFormat.format(date)
    }

    /**
     * Arguments are positional, so their order must follow the CalendarDateInfo constructor. Flow,
     * activities and menstruation start come from actionStates, and strip states come from
     * stripStates.
     */
    fun toModel(): CalendarDateInfo =
        CalendarDateInfo(
            date, actionStates.intercourseActivity, actionStates.menstruationFlow,
            actionStates.menstruationStart, hasTest, actionStates.pregnancyActivity,
            stripStates.fsh,
            stripStates.lh, stripStates.pdg, stripStates.hcg,
            ovulation, lhSurge, hcgLevel
        )

    /**
     * The upper bound of the cycle-duration sigma interval at baseShift gives lengthImpl in whole
     * days. The two pregnancy days come from the mean plus the notifier's low and high shifts.
     */
    fun getDayType(context: Context): NavigateTab {
        val notifier = PredictionNotifier.getInstance(context)
        val shiftImpl = notifier.baseShift
        val duration: Double = cycleDuration.sigmaInterval(shiftImpl).max
        val lengthImpl = toDayCount(duration)
        val shortPregnancy = toDayCount(cycleDuration.mean + notifier.pregnancyShiftLow)
        val longPregnancy = toDayCount(cycleDuration.mean + notifier.pregnancyShiftHigh)
        // From lengthImpl on, only an exact pregnancy day yields Pregnancy and any other day
        // yields Menstruation. For example, an upper bound of 2,592,000 s gives lengthImpl 30, so
        // offset 30 is Menstruation unless it equals a pregnancy day. A pregnancy day below
        // lengthImpl never yields Pregnancy.
        if (dayOffset >= lengthImpl) {
            if (dayOffset == shortPregnancy) return NavigateTab.Pregnancy
            else if (dayOffset == longPregnancy) return NavigateTab.Pregnancy
            return NavigateTab.Menstruation
        } else {
            // Before lengthImpl, menstruation above rangeD.start wins over fertility above
            // rangeB.start; if neither holds, the result is Default.
            if (prediction.menstruation > notifier.rangeD.start) return NavigateTab.Menstruation
            if (prediction.fertility > notifier.rangeB.start) return NavigateTab.Intercourse
        }
        return NavigateTab.Default
    }

    fun buildDayDisplay(context: Context, host: ModelHost): CycleOverview {
        // Throws if the host has no fertility model, so this must only be called once one is set.
        val predictor = host.fertilityModel!!
        val notifier = PredictionNotifier.getInstance(context)
        // Shadows the date property with the day's start as a Moment. The PdG match and the
        // notifier calls below use this value, while formatShortWeekUpper still formats the
        // property.
        val date = Moment.companion.fromDate(date).startOfDayAtOffset()
        var colorId = R.color.color_lotus_default
        var tipId = R.color.color_lotus_default_tip
        // Nothing stays in the set, because plus only ever adds.
        var property = EnumSet.of(CycleOverviewProperty.Nothing)
        var actionColor = getColorCompat(context, colorId)
        var tipColor = getColorCompat(context, tipId)
        var plusColor: Int? = null
        var progress = 1.0
        var scale = 1.0
        val fertility = prediction.fertility
        var title: String? = null
        var advice: String? = null
        var action: String? = null
        // Fertility bands are tested in order and the first match wins. Each band scales progress
        // by a larger factor and copies it into scale, so fertility 0.2 in rangeA gives progress
        // and scale 0.3. Only rangeC clamps progress to 1.0; outside all bands, progress is the
        // raw fertility and scale stays 1.0.
        if (notifier.rangeZero.contains(fertility)) {
            title = null
            progress = fertility * 0.5
            advice = null
            // Wait advice appears only while the interpolated offset is under half the width of
            // the duration's sigma interval at Horizon.Sigma.seconds.
            val dayCount = Interpolation.interpolate(dayOffset)
            val range = cycleDuration.sigmaInterval(Horizon.Sigma.seconds).width
            if (dayCount < range / 2) {
                advice = context.getString(R.string.overview_info_wait_for_window)
            }
        } else if (notifier.rangeA.contains(fertility)) {
            progress = fertility * 1.5
            title = context.getString(R.string.overview_fertile)
            advice = context.getString(R.string.overview_info_on_window)
            action = null
            scale = progress
        } else if (notifier.rangeB.contains(fertility)) {
            progress = fertility * 2.5
            title = context.getString(R.string.overview_high_fertile)
            advice = context.getString(R.string.overview_info_on_window)
            action = context.getString(R.string.overview_action_suggest_intercourse)
            scale = progress
        } else if (notifier.rangeC.contains(fertility)) {
            plusColor = getColorCompat(context, R.color.color_fertility)
            progress = (fertility * 3.5).coerceAtMost(1.0)
            title = context.getString(R.string.overview_high_fertile)
            advice = context.getString(R.string.overview_info_on_window)
            action = context.getString(R.string.overview_action_suggest_intercourse)
            scale = progress
        } else {
            progress = fertility
        }
        // Tests against rangeA.start rather than the matched band, so any fertility at or above
        // it, including values that missed every band, gets fertility colours and FertileWindow.
        if (fertility >= notifier.rangeA.start) {
            colorId = R.color.color_lotus_fertility
            actionColor = getColorCompat(context, colorId)
            tipId = R.color.color_lotus_fertility_tip
            tipColor = getColorCompat(context, tipId)
            property = property.plus(CycleOverviewProperty.FertileWindow)
        }
        var menstruation: String? = null
        // The three range checks set the same period label. The colour switch uses a strict
        // comparison with rangeD.start, replaces the fertility colours set above and resets scale
        // to 1.0.
        if (isTriggeredAtDay(this, host)) {
            if (notifier.rangeD.contains(prediction.menstruation)) {
                menstruation = context.getString(R.string.overview_period)
            }
            if (notifier.rangeE.contains(prediction.menstruation) ||
                notifier.rangeF.contains(prediction.menstruation)) {
                menstruation = context.getString(R.string.overview_period)
            }
            if (prediction.menstruation > notifier.rangeD.start) {
                colorId = R.color.color_lotus_menstruation
                actionColor = getColorCompat(context, colorId)
                tipId = R.color.color_lotus_menstruation_tip
                tipColor = getColorCompat(context, tipId)
                property = property.plus(CycleOverviewProperty.Menstruation)
                scale = 1.0
            }
        }
        var fertileWindow: String? = null
        // Either an ovulation prediction inside rangeH or a cycle-length match adds the method
        // description and DuringOvulation.
        if (notifier.rangeH.contains(prediction.ovulation) || notifier.matchesCycleLengthRange(prediction)) {
            fertileWindow = notifier.getMethodDescription(prediction.method)
            property = property.plus(CycleOverviewProperty.DuringOvulation)
        }
        // Exactly one of AfterOvulation or BeforeOvulation is added for each day.
        property = if (isActionPending) {
            property.plus(CycleOverviewProperty.AfterOvulation)
        } else {
            property.plus(CycleOverviewProperty.BeforeOvulation)
        }
        var pdGStatus: String? = null
        // PdG is positive when any measurement on the same start of day has a mean at or below the
        // predictor's threshold. A null measurement list counts as negative, because find then
        // yields null.
        if (AppSettings.getInstance(context).isMeasurePdGEnabled()) {
            val pdgMeasurements = predictor.pdgMeasurements
            val pdgTriggered = pdgMeasurements?.find { m ->
                m.value.mean <= CyclePredictor.getPdgThreshold() &&
                m.date.startOfDay() == date.startOfDay()
            } != null
            if (pdgTriggered) {
                pdGStatus = context.getString(R.string.overview_info_pdg_positive)
            }
        }
        var testing: String? = null
        // The first match wins: the secondary range and notification days give the plain testing
        // text, and the primary range gives the daily one.
        if (notifier.secondaryRange.contains(dayOffset)) {
            testing = context.getString(R.string.overview_action_keep_on_testing)
        } else if (notifier.getNotificationDays(predictor, date).contains(dayOffset)) {
            testing = context.getString(R.string.overview_action_keep_on_testing)
        } else if (notifier.primaryRange.contains(dayOffset)) {
            testing = context.getString(R.string.overview_action_keep_on_testing_daily)
        }
        // daily is the upper bound of the duration and range is the width of feature map entry -1.
        // For example, 30 and 5 days in seconds give lengthImpl 25 and current 30, so offsets 25
        // to 29 get relax advice and offset 30 onward is late. The cast throws if that entry is
        // missing or not a PhysicalValue.
        val shift = notifier.baseShift
        val daily = cycleDuration.sigmaInterval(shift).max
        val range = (BiologicalCycle.getFeatureMap()[-1] as PhysicalValue).sigmaInterval(shift).width
        val lengthImpl = toDayCount(daily - range)
        val current = toDayCount(daily)
        val pregnancyA = toDayCount(cycleDuration.mean + notifier.pregnancyShiftLow)
        val pregnancyB = toDayCount(cycleDuration.mean + notifier.pregnancyShiftHigh)
        var hint = notifier.getTestingInfo(stripStates)
        // The when stops at its first match, so offsets 0 and 1 never reach the relax or late
        // branches. Both prepend a testing-start line to the strip hint.
        when {
            dayOffset == 0 -> {
                advice = context.getString(R.string.overview_info_period_start)
                hint = joinNonBlank(context.getString(R.string.overview_action_testing_starts_tomorrow), hint)
            }
            dayOffset == 1 -> {
                advice = context.getString(R.string.overview_info_period_length)
                hint = joinNonBlank(context.getString(R.string.overview_action_testing_starts_today), hint)
            }
            lengthImpl <= dayOffset && dayOffset < current -> advice = context.getString(R.string.overview_info_relax)
            // The late branch overrides colours, title and advice, clears the window text, halves
            // scale and zeroes progress. joinNonBlank drops the empty action, and colorId serves
            // only as scratch here.
            dayOffset >= current -> {
                colorId = R.color.color_menstruation_late
                plusColor = getColorCompat(context, colorId)
                colorId = R.color.color_lotus_menstruation_late
                actionColor = getColorCompat(context, colorId)
                colorId = R.color.color_lotus_default
                tipColor = getColorCompat(context, colorId)
                title = context.getString(R.string.overview_period_late)
                advice = context.getString(R.string.overview_info_period_late)
                property = property.plus(CycleOverviewProperty.MenstruationLate)
                fertileWindow = null
                scale *= 0.5
                action = ""
                progress = 0.0
            }
        }
        // Runs after the late branch, so on a pregnancy day the test action replaces the late
        // branch's empty action.
        if (dayOffset == pregnancyA) {
            action = context.getString(R.string.overview_action_pregnancy_test_today)
        } else if (dayOffset == pregnancyB) {
            action = context.getString(R.string.overview_action_pregnancy_test_today)
        }
        // When non-null, this message replaces the hint and action in infoText.
        val first = notifier.getFirstTimeMessage(predictor, date)
        // A pregnancy probability above 0.9 overrides everything set earlier except plusColor.
        // fertileWindow takes advice after advice is nulled, so both end up null.
        if (prediction.pregnancy > 0.9) {
            colorId = R.color.color_lotus_pregnancy
            actionColor = getColorCompat(context, colorId)
            colorId = R.color.color_lotus_pregnancy_tip
            tipColor = getColorCompat(context, colorId)
            title = context.getString(R.string.overview_pregnancy_indicated)
            action = context.getString(R.string.overview_action_pregnancy_indicated)
            progress = 0.0
            property = property.plus(CycleOverviewProperty.Pregnancy)
            advice = null
            fertileWindow = advice
            scale = 1.0
        }
        val locale = AppSettings.defaultLocale
        var text = formatShortWeekUpper()
        // uppercase() without arguments is locale-invariant; this second pass applies the app's
        // default locale.
        text = text.uppercase(locale)
        val pdgText = pdGStatus
        // infoText falls back to hint plus action, and hintText falls back to the period label and
        // then to an empty string. tipText joins the testing, advice, window and PdG texts in that
        // order, skipping blanks, so only advice "A" and window "F" give "A\nF".
        val infoText = first ?: joinNonBlank(hint, action)
        val hintText = title ?: menstruation ?: ""
        val tipText = joinNonBlank(joinNonBlank(testing, advice), joinNonBlank(fertileWindow, pdgText))
        // Positional arguments must match the CycleOverview constructor order.
        return CycleOverview(text, progress.toFloat(),
            actionColor, tipColor, scale,
            plusColor, infoText, hintText,
            tipText, property)
    }
}
