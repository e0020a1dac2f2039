package app.chart.config

import app.chart2.ValueFormatter
import app.model.Moment
import kotlin.math.roundToInt

/** Labels an x value, counted in days from [start], with its date ("d MMM"). */
class DateAxisFormatter(private val start: Moment) : ValueFormatter() {

    override fun format(value: Float): String = start.plusDays(value.roundToInt()).format("d MMM")
}
