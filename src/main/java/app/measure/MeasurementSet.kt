/*
 * Groups dated measurements of one type and builds them from raw activity entries. fromRawData
 * makes one set per type by keeping the entries whose field is present. For menstrual flow, it
 * derives each period's duration by scanning the days that follow a start. It then drops the types
 * that have no data. groupConsecutive cuts a set's backing array into runs of consecutive dates,
 * and valueAt looks up a value by same day. Iteration and both lookups follow the backing array's
 * order.
 */
package app.measure

import activities.ActivityEntry
import app.model.Logger
import app.model.Moment

/**
 * As a data class holding an Array, equality and hashCode compare data by reference, not by
 * content.
 */
data class MeasurementSet(val type: MeasurementType, val data: Array<Measurement>) : Iterable<Measurement> {

    constructor(type: MeasurementType, data: List<Measurement>) : this(type, data.toTypedArray())

    override fun iterator(): Iterator<Measurement> = data.iterator()

    /**
     * Splits the measurements into slices of consecutive entries, each at most
     * overlapPeriodSize long (all data by default). Trailing entries are dropped
     * until a slice is consecutive; slices shorter than minSize are skipped.
     * The start advances by the slice size, or by one when toJump is set.
     */
    fun groupConsecutive(minSize: Int = 1, overlapPeriodSize: Int? = null, toJump: Boolean = false, logger: Logger = Logger.companion.defaultLogger): Array<Array<Measurement>> {
        // With fewer entries than minSize, no slice could qualify, so the result is empty.
        if (data.size < minSize) return emptyArray()
        val result: MutableList<Array<Measurement>> = mutableListOf()
        var start = 0
        // The window never exceeds the data, so the first slice is in bounds.
        var overlapSize = (overlapPeriodSize ?: data.size).coerceAtMost(data.size)

        // Stops once the remaining window is shorter than minSize, even if entries remain.
        while (start < data.size && overlapSize >= minSize) {
            var dataConsecutive = data.sliceArray(start until start + overlapSize)
            // Ensure slice is consecutive by dropping trailing entries
            while (dataConsecutive.size > 1 && !Moment.companion.isConsecutive(dataConsecutive.map { it.date })) {
                dataConsecutive = dataConsecutive.sliceArray(0 until dataConsecutive.size - 1)
            }
            if (dataConsecutive.size >= minSize) {
                result.add(dataConsecutive)
            } else logger.verbose("Measurements ignoring non consecutive measurements, @offset=$start, size=${dataConsecutive.size}, when expected=$minSize")
            // Example with 5 consecutive entries, overlapPeriodSize 3 and toJump false: the slice
            // covers 0..2, start becomes 3, and the window shrinks to 2 to cover 3..4. Entries
            // trimmed from a slice start the next one.
            start += if (toJump) 1 else dataConsecutive.size
            // Shrinks the last window to the remainder so sliceArray stays within bounds.
            if (start + overlapSize > data.size) overlapSize = data.size - start
        }

        return result.toTypedArray()
    }

    /**
     * Returns the first entry on the same day, or null when none matches.
     */
    fun valueAt(date: Moment): PhysicalValue? = firstOrNull { it.date.isSameDay(date) }?.value

    companion object {
        fun fromRawData(rawData: List<ActivityEntry>, logger: Logger): List<MeasurementSet> {
            val measureFshData = rawData.filter { it.fsh != null }.map { Measurement(it.date, it.fsh!!) }
            if (measureFshData.isEmpty()) logger.warn("No measureFSH events found")
            val measureLhData = rawData.filter { it.lh != null }.map { Measurement(it.date, it.lh!!) }
            if (measureLhData.isEmpty()) logger.warn("No measureLH events found")
            val measurePdGData = rawData.filter { it.pdg != null }.map { Measurement(it.date, it.pdg!!) }
            if (measurePdGData.isEmpty()) logger.warn("No measurePdG events found")
            // Each entry flagged as a start yields one measurement dated at that start.
            val measureMenstrualFlowData = rawData.filter { it.menstruationStart == true }.map { event ->
                val start = event.date
                // The period runs on while the following days record bleeding (up to the next
                // start). With no such day its length is unknown (0), and the average applies.
                var end = start.plusDays(1)
                // Each step searches all of rawData. The scan ends at the first day with no
                // bleeding entry, or whose only bleeding entries are themselves starts. end is
                // therefore one day past the last bleeding day.
                while (rawData.any { it.date.isSameDay(end) && it.menstruationStart != true &&
                            it.menstruation != null && it.menstruation != PeriodType.Unspecified }) {
                    end = end.plusDays(1)
                }
                // Example: bleeding recorded on the two days after the start puts end three days
                // later, so the duration is the seconds between start and end.
                val duration = if (start.daysBetween(end) > 1) end.secondsSince(start) else 0.0
                logger.verbose("Start: $start, end: $end")
                val value = PhysicalValue.FACTORY.of(duration, PhysicalUnit.duration())
                Measurement(start, value)
            }
            val measureIntercourse = rawData.filter { it.intercourseActivity != null }.map {
                // A true flag maps to 0.0 and a false flag to 1.0.
                val theValue = if (it.intercourseActivity!!)  0.0 else 1.0
                logger.verbose("Intercourse: ${it.intercourseActivity}")
                Measurement(it.date, PhysicalValue.FACTORY.of(theValue, PhysicalUnit.sexualActivity()))
            }
            val measurePregnancy = rawData.filter { it.pregnancy != null }.map { Measurement(it.date, PhysicalValue.FACTORY.fromBoolean(it.pregnancy!!)) }
            if (measurePregnancy.isEmpty()) logger.warn("No measurePregnancy events found")

            // Positions in this list are not fixed, because empty sets are removed. Menstrual flow
            // and sexual activity give no warning when they are empty.
            return listOf(
                MeasurementSet(MeasurementType.MenstrualFlow, measureMenstrualFlowData),
                MeasurementSet(MeasurementType.SexualActivity, measureIntercourse),
                MeasurementSet(MeasurementType.Pregnancy, measurePregnancy),
                MeasurementSet(MeasurementType.Fsh, measureFshData),
                MeasurementSet(MeasurementType.Lh, measureLhData),
                MeasurementSet(MeasurementType.PdG, measurePdGData))
                .filter { theSet -> theSet.data.isNotEmpty() }
        }
    }
}
