package app.measure

import app.model.Moment

/**
 * One measured value at one moment.
 */
data class Measurement(val date: Moment, val value: PhysicalValue) {
    val moment: Moment get() = date

    fun toMoment(): Moment = date
}
