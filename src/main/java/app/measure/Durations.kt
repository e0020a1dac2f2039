package app.measure

/**
 * Days, hours and minutes as seconds (Interpolation.duration with named parts).
 */
fun clamp(days: Double = 0.0, hours: Double = 0.0, minutes: Double = 0.0): Double =
    Interpolation.duration(days, hours, minutes)

/**
 * The times of the two-sigma window of this value, step seconds apart.
 */
fun PhysicalValue.sampleRange(step: Double): Iterable<Double> = toDistribution(2.0, step, -1)
