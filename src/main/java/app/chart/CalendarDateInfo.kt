package app.chart

import activities.ActivityEntry
import android.os.Parcelable
import app.evrilix.MediaRef
import app.evrilix.PadResult
import app.evrilix.TestStripResult
import app.measure.PeriodType
import app.measure.PhysicalValue
import app.model.Moment
import java.util.Date
import kotlinx.parcelize.Parcelize

/**
 * Editable snapshot of one calendar day, as the day-entry dialog shows and changes it; converts to
 * the stored ActivityEntry. Strip results and their photos come from the scanner.
 */
@Parcelize
data class CalendarDateInfo(
    val date: Date,
    var intercourseProtected: Boolean? = null,
    var period: PeriodType = PeriodType.Unspecified,
    var isPeriodStart: Boolean = false,
    private val noPeriodDayBefore: Boolean = true,
    var pregnancy: Boolean? = null,
    val fshVisibility: VisibilityState = VisibilityState.Unused,
    val lhVisibility: VisibilityState = VisibilityState.Unused,
    val pdgVisibility: VisibilityState = VisibilityState.Hidden,
    val hcgVisibility: VisibilityState = VisibilityState.Hidden,
    var fsh: PhysicalValue? = null,
    var lh: PhysicalValue? = null,
    var pdg: PhysicalValue? = null,
    var fshResult: TestStripResult? = null,
    var lhResult: TestStripResult? = null,
    var pdgResult: TestStripResult? = null,
    var bleedingMedia: List<MediaRef>? = null,
    var symptomMedia: List<MediaRef>? = null,
    var otherMedia: List<MediaRef>? = null,
) : Parcelable {
    companion object {
        /** Today, with nothing entered. */
        fun createDefault() = CalendarDateInfo(Date())

        /** Java callers name the companion in lower case. */
        @JvmField val companion = this

        /**
         * Developer test data: the three 28-day cycles before [until] (now when null), each with a
         * four-day period (heavy start, then medium and light) and protected intercourse on day 12.
         */
        fun listOf(until: Date?): List<CalendarDateInfo> {
            val end = Moment.companion.fromDate(until ?: Date())
            return (3 downTo 1).flatMap { cycle ->
                val start = end.plusDays(-28 * cycle)
                listOf(PeriodType.Heavy, PeriodType.Medium, PeriodType.Medium, PeriodType.Light).mapIndexed { i, flow ->
                    CalendarDateInfo(start.plusDays(i).toDate(), period = flow, isPeriodStart = i == 0, noPeriodDayBefore = i == 0)
                } + CalendarDateInfo(start.plusDays(11).toDate(), intercourseProtected = true)
            }
        }
    }

    /** A new period day asks whether the period starts here when the day before had none. */
    fun shouldQueryPeriod() = noPeriodDayBefore

    fun hasPregnancy() = pregnancy == true

    fun isCurrentDay() = Moment.companion.fromDate(date).isSameDay(Moment.companion.fromDate(Date()))

    /** Whether the day carries any entry at all. */
    fun hasChanges() = Moment.companion.fromDate(date).let { toEntry(it, it, false) }.let { !it.isEmpty() }

    /** True when the stored entry already holds exactly this day's values, so saving changes nothing. */
    fun affects(entry: ActivityEntry) = entry.intercourseActivity == intercourseProtected &&
        (entry.menstruation ?: PeriodType.Unspecified) == period && (entry.menstruationStart == true) == isPeriodStart &&
        entry.pregnancy == pregnancy && entry.fsh == fsh && entry.lh == lh && entry.pdg == pdg

    /** The entry stored for this day at date, created at creationDate; redraw does not change it. */
    fun toEntry(date: Moment, creationDate: Moment?, redraw: Boolean) =
        ActivityEntry(date, creationDate, fsh, lh, pdg, intercourseProtected, period, isPeriodStart, pregnancy)

    /** A scan's relative pad result, its strip result and photos; all null clears the measurement. */
    fun setFshResult(value: PadResult? = null, result: TestStripResult? = null, media: List<MediaRef>? = null) {
        fsh = value?.value; fshResult = result; bleedingMedia = media
    }

    fun setLhResult(value: PadResult? = null, result: TestStripResult? = null, media: List<MediaRef>? = null) {
        lh = value?.value; lhResult = result; symptomMedia = media
    }

    fun setPdgResult(value: PadResult? = null, result: TestStripResult? = null, media: List<MediaRef>? = null) {
        pdg = value?.value; pdgResult = result; otherMedia = media
    }
}
