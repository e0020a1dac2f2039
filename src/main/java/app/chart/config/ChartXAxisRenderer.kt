package app.chart.config

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

/** The measurements charts' x-axis renderer: the library's, over the chart's left-axis transformer. */
class ChartXAxisRenderer(viewPortHandler: ViewPortHandler, xAxis: XAxis, transformer: Transformer) :
    XAxisRenderer(viewPortHandler, xAxis, transformer)
