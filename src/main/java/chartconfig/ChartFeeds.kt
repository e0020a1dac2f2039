package chartconfig

import app.measure.MeasurementSet
import app.measure.PhysicalValue
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.ScatterDataSet

/** The kinds of data set a [ChartLineConfig] is drawn as. */
enum class ChartType { Scatter, Line, Bar }

/**
 * Fertility levels of the chart. The fertile window counts the days whose fertility reaches
 * [tooltipThreshold]; the two threshold lines mark the higher fertility bands.
 */
class ChartMargins(val tooltipThreshold: Double, val thresholdLine1: Double, val thresholdLine2: Double)

/** Measurements drawn with one config; spread is the std-dev (seconds) given to each date. */
class ChartFeed(val measurements: MeasurementSet?, val config: ChartLineConfig, val spread: Double)

/** Event times (means in seconds) drawn as one scatter row with one config. */
class ScatterFeed(val values: List<PhysicalValue>, val config: ChartLineConfig)

/** The sets built for one prediction config; a set is null when the config lacks its type. */
class SeriesHolder(val lineSet: LineDataSet?, val scatterSet: ScatterDataSet?, val barSet: BarDataSet?)

class ChartSeriesSet(val lineSets: List<LineDataSet>, val scatterSets: List<ScatterDataSet>, val barSets: List<BarDataSet>)
