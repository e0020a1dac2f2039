package app.chart

import activities.ActivityEntry
import android.os.Parcelable
import app.evrilix.MediaRef
import app.evrilix.PadResult
import app.evrilix.TestStripResult
import app.measure.PeriodType
import app.measure.PhysicalValue
import app.model.Moment
import app.model.SyncResponse
import java.util.Date
import kotlinx.parcelize.IgnoredOnParcel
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

        /** The import converts through CalendarDateInfo.instance. */
        @JvmField val instance = this

        /** One day per imported entry with its details; hCG and the date of birth have no field here. */
        fun apply(data: SyncResponse): List<CalendarDateInfo> = data.data.map { entry ->
            CalendarDateInfo(entry.date.toDate()).also { day ->
                entry.details.forEach { d ->
                    when (d) {
                        is SyncResponse.MenstruationDetail -> { day.period = d.value ?: PeriodType.Unspecified; day.isPeriodStart = d.isStart }
                        is SyncResponse.IntercourseDetail -> day.intercourseProtected = d.isValue
                        is SyncResponse.PregnancyDetail -> day.pregnancy = d.isValue
                        is SyncResponse.SecondaryMeasurement -> day.fsh = d.toDistribution()
                        is SyncResponse.TertiaryMeasurement -> day.pdg = d.toDistribution()
                        is SyncResponse.QuaternaryMeasurement -> {}
                        is SyncResponse.MeasurementDetail -> day.lh = d.toDistribution()
                        else -> {}
                    }
                }
            }
        }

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
    @IgnoredOnParcel private var changed = false

    /** A tab reports a change that the entry alone may not show, such as a new scan with its photos. */
    fun notifyChanged() { changed = true }

    fun hasChanges() = changed || Moment.companion.fromDate(date).let { toEntry(it, it, false) }.let { !it.isEmpty() }

    /** True when the stored entry already holds exactly this day's values, so saving changes nothing. */
    fun matches(entry: ActivityEntry) = entry.intercourseActivity == intercourseProtected &&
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
