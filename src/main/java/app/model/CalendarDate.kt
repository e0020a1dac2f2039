package app.model

import android.content.SharedPreferences
import android.os.Bundle
import android.widget.DatePicker
import java.util.Calendar
import java.util.Date

/**
 * A calendar day (month 1-12), without time or zone. Stored as "yyyy-MM-dd" in preferences and
 * bundles, and serialized by Gson as its three fields.
 */
data class CalendarDate(val year: Int, val month: Int, val day: Int) : Comparable<CalendarDate> {

    fun plusDays(days: Int): CalendarDate = fromCalendar(toCalendar().apply { add(Calendar.DAY_OF_MONTH, days) })

    fun minusDays(days: Int): CalendarDate = plusDays(-days)

    fun plusYears(years: Int): CalendarDate = fromCalendar(toCalendar().apply { add(Calendar.YEAR, years) })

    /** Local midnight of this day. */
    fun toDate(): Date = toCalendar().time

    /** The day as a Moment (local wall time stored as in Moment.fromDate). */
    fun toDateTime(): Moment = Moment.companion.fromDate(toDate())

    /** Shows this day in the picker, whose month is 0-based. */
    fun updateDatePicker(picker: DatePicker) {
        picker.updateDate(year, month - 1, day)
    }

    fun putToPreferences(editor: SharedPreferences.Editor, key: String) {
        editor.putString(key, toString())
    }

    fun saveToBundle(bundle: Bundle, key: String) {
        bundle.putString(key, toString())
    }

    fun toIsoString(): String = toString()

    fun toDisplayString(): String = AppSettings.longDateFormat.format(toDate())

    override fun compareTo(other: CalendarDate): Int =
        compareValuesBy(this, other, { it.year }, { it.month }, { it.day })

    override fun toString(): String = String.format(java.util.Locale.US, "%04d-%02d-%02d", year, month, day)

    private fun toCalendar(): Calendar = Calendar.getInstance().apply {
        clear()
        set(year, month - 1, day)
    }

    companion object {
        /** Java callers name the companion in lower case. */
        @JvmField val companion = this

        @JvmStatic fun today(): CalendarDate = fromCalendar(Calendar.getInstance())

        @JvmStatic fun currentYear(): Int = Calendar.getInstance().get(Calendar.YEAR)

        /** Epoch millis of today's date the given number of years ago. */
        @JvmStatic fun millisYearsAgo(years: Int): Long = today().plusYears(-years).toDate().time

        /** Parses "yyyy-MM-dd"; null when the text is null or not such a date. */
        @JvmStatic fun parse(text: String?): CalendarDate? {
            val parts = text?.trim()?.split('-') ?: return null
            if (parts.size != 3) return null
            val y = parts[0].toIntOrNull() ?: return null
            val m = parts[1].toIntOrNull() ?: return null
            val d = parts[2].toIntOrNull() ?: return null
            if (m !in 1..12 || d !in 1..31) return null
            return CalendarDate(y, m, d)
        }

        @JvmStatic fun fromCalendar(c: Calendar): CalendarDate =
            CalendarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))

        @JvmStatic fun fromDate(date: Date): CalendarDate = fromCalendar(Calendar.getInstance().apply { time = date })

        @JvmStatic fun fromMoment(moment: Moment): CalendarDate = fromDate(moment.toDate())

        @JvmStatic fun fromDatePicker(picker: DatePicker): CalendarDate =
            CalendarDate(picker.year, picker.month + 1, picker.dayOfMonth)

        @JvmStatic fun fromPreferences(prefs: SharedPreferences, key: String): CalendarDate? =
            parse(prefs.getString(key, null))

        @JvmStatic fun removeFromPreferences(editor: SharedPreferences.Editor, key: String) {
            editor.remove(key)
        }

        @JvmStatic fun fromBundle(bundle: Bundle?, key: String): CalendarDate? = parse(bundle?.getString(key))

        @JvmStatic fun readDate(bundle: Bundle, key: String): CalendarDate? = fromBundle(bundle, key)

        @JvmStatic fun readDateArray(bundle: Bundle, key: String): Array<CalendarDate>? =
            bundle.getStringArray(key)?.mapNotNull { parse(it) }?.toTypedArray()

        @JvmStatic fun saveDates(dates: List<CalendarDate>, bundle: Bundle, key: String) {
            bundle.putStringArray(key, dates.map { it.toString() }.toTypedArray())
        }
    }
}
