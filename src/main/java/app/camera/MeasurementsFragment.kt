/*
 * Shows a measurements tab made of two MPAndroidChart combined charts and a snapping carousel of
 * cycles, all driven by the current cycle prediction model. The fragment gets the model from a
 * shared registry and registers itself as a listener there; onFertilityUpdated then receives
 * replacement models and rebuilds the carousel and charts. A cycle is selected through the
 * carousel center, a click or scroll-to-today, and that choice is stored in selectedCycleIndex.
 * updateCharts reads that index to derive the date range, the titles, the chart data and the
 * tooltip entries. The companion object holds stateless helpers: styleChart applies the shared
 * look, the two apply methods adjust it for each chart, and buildChartData configures the series.
 */
package app.camera

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.chart.CycleChartBuilder
import app.chart.ModelProvider
import app.chart.PredictionNotifier
import chartconfig.ChartMargins
import chartconfig.ChartType
import app.chart.config.ChartXAxisRenderer
import app.chart.config.DateAxisFormatter
import app.chart.marker.DrawableMarker
import app.measure.CyclePredictor
import app.measure.Interpolation
import app.measure.MeasurementType
import app.measure.PredictionMethod
import app.model.AppSettings
import app.model.ColorUtils
import app.model.DateRange
import app.model.Moment
import app.timeline.CarouselScaleListener
import app.timeline.CenterSmoothScroller
import app.timeline.CenterSnapHelper
import app.timeline.CycleAdapter
import app.timeline.TimelineDecoration
import app.tooltip.TooltipFragment
import dorrador.BiologicalCycle
import com.evvazo.pearl.R
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import imaging.ImageScaling
import java.util.EnumSet
import kotlin.math.min

/**
 * Implements CycleListener so the adapter created in setupCycles can route clicks back here
 * through setListener(this).
 */
class MeasurementsFragment : MainTabBaseFragment(), CycleAdapter.CycleListener {

    private lateinit var eventsChart: CombinedChart
    private lateinit var defaultChart: CombinedChart
    private lateinit var cycleTitleLabel: TextView
    private lateinit var eventsTitleLabel: TextView
    private lateinit var cyclesAdapter: CycleAdapter
    private lateinit var cyclesView: RecyclerView
    private lateinit var snapHelper: CenterSnapHelper

    /**
     * Null until the registry has a model. While it is null, getCycles is empty, every selection
     * lookup yields null and buildChartData returns null.
     */
    private var predictionModel: CyclePredictor? = null
    /**
     * Rebuilt on every updateCharts, so the tooltip always reflects the last drawn cycle. It is
     * empty while no chart data exists.
     */
    private var tooltipItems: Array<TooltipFragment.InfoData> = emptyArray()
    /**
     * Index into getCycles(), starting at 0. It is not reset when onFertilityUpdated replaces the
     * list, so it may point past the end; getSelectedCycle then returns null.
     */
    private var selectedCycleIndex = 0

    /**
     * The order of steps matters. The views are bound first, then the model is read, and only then
     * is setupCycles called, because setupCycles builds the adapter from getCycles(), which reads
     * predictionModel. The events chart is styled with null data, using the range for index 0, so
     * it has a layout before real data arrives.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contentView = inflater.inflate(R.layout.fragment_content_main_tab_measurements, container, false)
        eventsChart = contentView.findViewById(R.id.eventChartView)
        defaultChart = contentView.findViewById(R.id.defaultChartView)
        cycleTitleLabel = contentView.findViewById(R.id.cycleTitleLabel)
        eventsTitleLabel = contentView.findViewById(R.id.eventsTitleLabel)
        cyclesView = contentView.findViewById(R.id.cycleSelectionView)
        ModelProvider.registry.addListener(this)
        predictionModel = ModelProvider.registry.getOrCreate(requireContext()).fertilityModel
        applyEventsChartData(requireContext(), eventsChart, null, getChartRange())
        selectKey(resources.getString(R.string.main_measurements_overview_title_default))
        setPendingKey(resources.getString(R.string.nav_menu_action_current))
        setupCycles()
        return contentView
    }

    /**
     * Fills both charts and titles once the view exists, then asks for a move to the cycle that
     * contains today.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateCharts()
        onScrollToToday(true)
    }

    /**
     * initialLoading is true only on the first switch from no model to a model. For example, null
     * → model A scrolls to today, but A → B keeps the user's position. The adapter receives the
     * new list plus the index of today's cycle, which is -1 when none matches.
     */
    override fun onFertilityUpdated(
        host: ModelProvider.MutableModel,
        oldItem: CyclePredictor?,
        newItem: CyclePredictor?,
        errors: Array<out Throwable>
    ) {
        val initialLoading = (predictionModel == null) && (newItem != null)
        predictionModel = newItem
        cyclesAdapter.setCycles(getCycles(), getCycles().indexOf(findDefaultCycle()))
        updateCharts()
        if (initialLoading) onScrollToToday(true)
    }

    /**
     * indexOf returns -1 when findDefaultCycle is null or not in the list, and scrollToCycle
     * ignores negative indices, so the carousel stays where it is.
     */
    override fun onScrollToToday(smooth: Boolean) {
        val currentIndex = getCycles().indexOf(findDefaultCycle())
        scrollToCycle(currentIndex, smooth)
    }

    /**
     * Shows the items built by the last updateCharts, which form an empty array if no model was
     * available then.
     */
    override fun onTabRefresh() {
        var dialog = TooltipFragment(tooltipItems)
        dialog.show(requireContext(), requireView())
    }

    /**
     * Null values are ignored, and so are changes reported while the carousel is not visible; only
     * then does the index reach setSelectedIndex.
     */
    override fun onSelectionChanged(value: Int?) {
        if (value == null) return
        if (cyclesView.visibility != View.VISIBLE) return
        setSelectedIndex(value)
    }

    override fun onCycleClick(item: Int, view: View, cycle: BiologicalCycle) {
        scrollToCycle(item)
    }

    /**
     * Returns true so the long press counts as handled after scrolling.
     */
    override fun onCycleLongClick(item: Int, view: View, cycle: BiologicalCycle): Boolean {
        scrollToCycle(item)
        return true
    }

    /**
     * Wires the carousel: the adapter starts highlighted on today's cycle, the snap helper keeps
     * one item centered, and the helper reports center changes to the adapter.
     */
    private fun setupCycles() {
        cyclesAdapter = CycleAdapter(
            getCycles(),
            getCycles().indexOf(findDefaultCycle())
        )
        cyclesAdapter.setListener(this)
        cyclesView.setHasFixedSize(true)
        cyclesView.addItemDecoration(TimelineDecoration())
        cyclesView.setAdapter(cyclesAdapter)
        cyclesView.addOnScrollListener(CarouselScaleListener())
        snapHelper = CenterSnapHelper()
        snapHelper.attachToRecyclerView(cyclesView)
        snapHelper.addOnCenterChangeListener(cyclesAdapter)
    }

    /**
     * Single place where the range, data, both titles, both charts and the tooltip are refreshed
     * together. All of them derive from selectedCycleIndex and predictionModel, so it must run
     * after either one changes.
     */
    private fun updateCharts() {
        val range = getChartRange()
        val data = buildChartData(requireContext(), getSelectedCycle(), predictionModel, PredictionNotifier.getInstance(requireContext()), range)
        cycleTitleLabel.text = getCycleTitle()
        eventsTitleLabel.text = getEventsTitle()
        applyEventsChartData(requireContext(), eventsChart, data, range)
        applyCycleChartData(requireContext(), defaultChart, data, range)
        tooltipItems = createTooltipItems(data)
    }

    /**
     * The smooth parameter is not read inside this method. The work is handed to runDelayed with a
     * 100L delay.
     */
    private fun scrollToCycle(index: Int, smooth: Boolean = true) {
        if (index < 0) {
            return
        }
        runDelayed(100L, {
            // When the target is already the adapter's selected item, a scroll would not move
            // anything, so the selection is applied directly. Otherwise this method only starts a
            // centered smooth scroll and leaves the selection as it is.
            if (cyclesAdapter.selectedPosition == index) {
                onSelectionChanged(index)
            } else {
                val scroller = CenterSmoothScroller(cyclesView.context)
                scroller.targetPosition = index
                // The layout manager is asserted non-null, so this relies on the RecyclerView
                // having one when the block runs.
                cyclesView.layoutManager!!.startSmoothScroll(scroller)
            }
        })
    }

    private fun setSelectedIndex(index: Int) {
        // Skips rebuilding when the index is unchanged. Because the field starts at 0, a first
        // selection of index 0 redraws nothing here, but onViewCreated has already drawn the
        // charts.
        if (index != selectedCycleIndex) {
            selectedCycleIndex = index
            updateCharts()
        }
    }

    /**
     * Empty when no model exists, so indexOf calls on it return -1 and index checks fail.
     */
    private fun getCycles(): List<BiologicalCycle> = predictionModel?.cycles ?: emptyList()

    /**
     * Returns null both when there is no model and when the stored index falls outside the current
     * list.
     */
    private fun getSelectedCycle(): BiologicalCycle? {
        val items = getCycles()
        if (selectedCycleIndex in items.indices) {
            return items[selectedCycleIndex]
        }
        return null
    }

    /**
     * Runs from the chart range start up to the selected cycle's menstruation start. For example,
     * a range starting 1 Mar and a menstruation mean of 29 Mar gives "1 Mar - 29 Mar". A missing
     * or non-positive mean leaves it open as "1 Mar - ".
     */
    private fun getCycleTitle(): String {
        if (predictionModel == null) {
            return resources.getString(R.string.chart_title_no_prediction_model)
        }
        val range = getChartRange()
        val seconds = getSelectedCycle()?.menstruation?.start?.mean
        return if ((seconds != null) && (seconds > 0)) {
            val endMoment = Moment.companion.fromSeconds(seconds)
            "${range.start.format("d MMM")} - ${endMoment.format("d MMM")}"
        } else {
            "${range.start.format("d MMM")} - "
        }
    }

    /**
     * Picks a title from the selected cycle's prediction method. With no selection, or with any
     * method not listed, the default title is used.
     */
    private fun getEventsTitle(): String {
        val current = getSelectedCycle()
        if (current == null) {
            return resources.getString(R.string.chart_event_title_default)
        }
        return when(current.getPredictionMethod()) {
            PredictionMethod.CycleLength -> resources.getString(R.string.chart_event_title_cycle_length)
            PredictionMethod.FshFeature -> resources.getString(R.string.chart_event_title_fsh_feature)
            PredictionMethod.LhPeak -> resources.getString(R.string.chart_event_title_lh_peak)
            PredictionMethod.LhRise -> resources.getString(R.string.chart_event_title_lh_rise)
            PredictionMethod.Menstruation -> resources.getString(R.string.chart_event_title_menstruation)
            else -> resources.getString(R.string.chart_event_title_default)
        }
    }

    private fun findDefaultCycle(): BiologicalCycle? {
        // Null when there is no model yet, so callers get -1 from indexOf. Before ovulation the
        // lookup leads with a shifted copy of the previous cycle: the carousel's own cycle is taken.
        val cycles = predictionModel?.findCyclesForDate(Moment.companion.nowPlus(0.0), null)
        // Filtering on membership in getCycles() makes the result an element of the carousel list,
        // so indexOf on that list finds it.
        return if (cycles == null) null else cycles.firstOrNull { it in getCycles() }
    }

    /**
     * Returns an empty array when there is no chart data. Otherwise it builds a fixed sequence of
     * entries: cycle start, ovulation, intercourse count, fertile window, and LH, FSH and PdG test
     * counts.
     */
    private fun createTooltipItems(data: CycleChartBuilder?): Array<TooltipFragment.InfoData> {
        if (data == null) {
            return emptyArray()
        }
        val context = requireContext()
        val dateFormat = AppSettings.longDateFormat
        val measurementsStartLabel = dateFormat.format(data.dateInterval.start.toDate())
        // An empty label here marks that no ovulation date exists; the ovulation entry below is
        // built only when the label is non-empty.
        val ovulationDateLabel = data.pointCounter.ovulationDate?.let { d -> dateFormat.format(d.toDate()) } ?: ""
        val fertileWindow = data.pointCounter.fertileWindow
        // Unlike ovulation, the fertile window entry is always listed and simply gets an empty
        // description when no window exists.
        val fertileWindowLabel = if (fertileWindow != null) {
            "${dateFormat.format(fertileWindow.start.toDate())} - ${dateFormat.format(fertileWindow.end.toDate())}"
        } else ""
        // listOfNotNull drops only the null ovulation entry; the other six entries are always
        // present.
        var result = listOfNotNull(
            TooltipFragment.InfoData(
                icon = ImageScaling.loadTintedDrawableFromColorRes(context, R.drawable.input_drop_medium_black_104dp, R.color.input_period_title),
                title = resources.getString(R.string.main_tooltip_measurement_cycle_start),
                description = measurementsStartLabel
            ),
            if (ovulationDateLabel.isNotEmpty()) TooltipFragment.InfoData(
                icon = ContextCompat.getDrawable(context, R.drawable.timeline_ovul),
                title = resources.getString(R.string.main_tooltip_measurement_ovulation),
                description = ovulationDateLabel
            ) else null,
            TooltipFragment.InfoData(
                icon = ImageScaling.loadTintedDrawableFromColorRes(context, R.drawable.input_heart_template_black_124dp, R.color.input_intercourse_title),
                title = resources.getString(R.string.main_tooltip_measurement_intercourse),
                description = resources.getString(R.string.main_tooltip_measurement_occurrences_count, data.pointCounter.counts[MeasurementType.SexualActivity])
            ),
            TooltipFragment.InfoData(
                icon = ContextCompat.getDrawable(context, R.drawable.ic_menu_cycle),
                title = resources.getString(R.string.main_tooltip_measurement_fertile_window),
                description = fertileWindowLabel
            ),
            TooltipFragment.InfoData(
                icon = ImageScaling.loadTintedDrawableFromColorRes(context, R.drawable.ic_oval_black_24dp, R.color.input_lh),
                title = resources.getString(R.string.main_tooltip_measurement_test_lh_name),
                description = resources.getString(R.string.main_tooltip_measurement_test_count, data.pointCounter.counts[data.lhLine.measurementType])
            ),
            TooltipFragment.InfoData(
                icon = ImageScaling.loadTintedDrawableFromColorRes(context, R.drawable.ic_oval_black_24dp, R.color.input_fsh),
                title = resources.getString(R.string.main_tooltip_measurement_test_fsh_name),
                description = resources.getString(R.string.main_tooltip_measurement_test_count, data.pointCounter.counts[data.fshLine.measurementType])
            ),
            TooltipFragment.InfoData(
                icon = ImageScaling.loadTintedDrawableFromColorRes(context, R.drawable.ic_oval_black_24dp, R.color.input_pdg),
                title = resources.getString(R.string.main_tooltip_measurement_test_pdg_name),
                description = resources.getString(R.string.main_tooltip_measurement_test_count, data.pointCounter.counts[data.pdgLine.measurementType])
            )
        )
        return result.toTypedArray()
    }

    /**
     * Without a selected cycle the range starts now and lasts durationGoal. With one, the length
     * is the cycle's mean duration capped at durationGoal. For example, a mean shorter than the
     * goal keeps its own length, while a longer one is cut to the goal.
     */
    private fun getChartRange(): DateRange {
        val durationGoal = Interpolation.duration(30.0)
        val current = getSelectedCycle()
        if (current == null) {
            return DateRange(Moment.companion.nowPlus(0.0), durationGoal)
        }
        // A cycle ends with its menstruation. Index 0 has no earlier entry in the list, so the
        // cycle's own first day (its earliest date) is used instead.
        val start = Moment.companion.fromSeconds(getPreviousCycle()?.menstruation?.start?.mean ?: current.earliestDate.mean)
        // The cap keeps the x axis, which runs from 0 to lengthDays(), from growing past the goal
        // for long cycles.
        val duration = min(current.duration.mean, durationGoal)
        return DateRange(start, duration)
    }

    private fun getPreviousCycle(): BiologicalCycle? {
        // the cycle before the selected one in the list
        val index = selectedCycleIndex - 1
        val cycles = getCycles()
        // For selectedCycleIndex 0 the index is -1, which is outside the indices, so null is
        // returned and getChartRange falls back to the cycle's own earliest date.
        return if ((index in cycles.indices)) cycles[index] else null
    }

    companion object {

        /**
         * Lets the left axis dip to -20 instead of styleChart's 0, leaving room below zero for the
         * line data. This must follow styleChart, which would otherwise reset the minimum.
         */
        private fun applyCycleChartData(
            context: Context,
            chart: CombinedChart,
            data: CycleChartBuilder?,
            range: DateRange
        ) {
            styleChart(context, chart, range)
            chart.getAxisLeft().setAxisMinimum(-20F)
            chart.getXAxis().setValueFormatter(DateAxisFormatter(range.start))
            // These override the setEnabled(true) that styleChart applies to the right axis and the legend,
            // so they must follow it.
            chart.getAxisRight().setEnabled(false)
            chart.getLegend().setEnabled(false)
            // Passing null when there is no builder clears the chart's data.
            chart.setData(data?.buildLineData())
        }

        /**
         * Draws the combined series, namely markers, the ovulation scatter and fertility bars, on
         * top of the shared styling. Passing null data clears the chart.
         */
        private fun applyEventsChartData(
            context: Context,
            chart: CombinedChart,
            data: CycleChartBuilder?,
            range: DateRange
        ) {
            styleChart(context, chart, range)
            chart.getXAxis().setValueFormatter(DateAxisFormatter(range.start))
            // Overrides styleChart's setEnabled(true) on the left axis for this chart only; it has to come
            // after styleChart.
            chart.getAxisLeft().setEnabled(false)
            chart.getLegend().setEnabled(false)
            chart.setData(data?.buildCombinedData())
        }

        /**
         * Holds the styling shared by both charts, so every apply method calls it first and then
         * overrides parts of it.
         */
        private fun styleChart(
            context: Context,
            chart: CombinedChart,
            range: DateRange
        ) {
            chart.setDragEnabled(false)
            chart.setPinchZoom(false)
            chart.setDoubleTapToZoomEnabled(false)
            chart.setDrawGridBackground(true)
            val color = resolveColor(context, R.color.color_chartBackground)
            chart.setGridBackgroundColor(color)
            chart.setScaleXEnabled(false)
            chart.setScaleYEnabled(false)
            chart.getDescription().setEnabled(false)
            chart.setExtraTopOffset(0F)
            chart.setExtraLeftOffset(16f)
            chart.setExtraRightOffset(0F)
            chart.setExtraBottomOffset(0F)
            val xAxis = chart.getXAxis()
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            xAxis.setGranularityEnabled(true)
            xAxis.setGranularity(1F)
            xAxis.setLabelCount(6)
            // The x axis counts days from the range start: 0 up to range.lengthDays().
            // DateAxisFormatter then turns these offsets back into dates from range.start.
            xAxis.setAxisMinimum(0f)
            xAxis.setAxisMaximum(range.lengthDays().toFloat())
            xAxis.setGridLineWidth(2f)
            xAxis.setGridColor(Color.WHITE)
            val leftAxis: YAxis = chart.getAxisLeft()
            leftAxis.setAxisMinimum(0f)
            // The left axis spans 0 to 150, the span that the 115 and 135 marker heights in
            // buildChartData are placed in.
            leftAxis.setAxisMaximum(150f)
            leftAxis.setDrawZeroLine(false)
            leftAxis.setDrawLabels(false)
            leftAxis.setDrawGridLines(false)
            leftAxis.setDrawAxisLine(false)
            leftAxis.setEnabled(true)
            val rightAxis: YAxis = chart.getAxisRight()
            rightAxis.setAxisMinimum(0f)
            // The right axis spans 0 to 0.4 and carries the fertility series, which buildChartData
            // binds to the RIGHT axis.
            rightAxis.setAxisMaximum(0.4f)
            rightAxis.setDrawZeroLine(false)
            rightAxis.setDrawLabels(false)
            rightAxis.setDrawGridLines(false)
            rightAxis.setDrawAxisLine(false)
            rightAxis.setLabelCount(1, false)
            rightAxis.setEnabled(true)
            val legend = chart.getLegend()
            legend.setForm(Legend.LegendForm.DEFAULT)
            legend.setEnabled(true)
            legend.setWordWrapEnabled(true)
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL)
            legend.setXEntrySpace(12f)
            legend.setYEntrySpace(4f)
            legend.setDrawInside(false)
            chart.animateX(250)
            chart.setVisibleXRangeMinimum(21f)
            // The custom x renderer draws with the LEFT transformer, so x labels follow the
            // left-axis scale.
            chart.setXAxisRenderer(
                ChartXAxisRenderer(
                    chart.getViewPortHandler(),
                    chart.getXAxis(),
                    chart.getTransformer(YAxis.AxisDependency.LEFT)
                )
            )
            // 32sp is converted to pixels for the current display. Half of it pads the left and
            // right sides, and the full amount sits at the bottom for the labels.
            val offset =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32F, context.resources.displayMetrics)
            // Fixed viewport offsets take the place of MPAndroidChart's automatic offset
            // calculation for this chart.
            chart.setViewPortOffsets(offset / 2F, 0F, offset / 2F, offset)
        }

        /**
         * Returns null without a model, and the apply methods pass that null on to setData.
         * Otherwise it takes the builder's series and sets their colors, marker icons, heights,
         * axes and labels.
         */
        private fun buildChartData(
            context: Context,
            cycle: BiologicalCycle?,
            model: CyclePredictor?,
            modelValues: PredictionNotifier,
            range: DateRange,
        ): CycleChartBuilder? {
            if (model == null) return null
            // target fertility margins
            val modelFertility = ChartMargins(
                tooltipThreshold = modelValues.rangeA.start,
                thresholdLine1 = modelValues.rangeB.start,
                thresholdLine2 = modelValues.rangeC.start
            )
            // chart data
            val chartData = CycleChartBuilder(context, model, modelValues, range, null, modelFertility)
            // data colors
            chartData.fshLine.setColor(ColorUtils.companion.applyAlphaFraction(0.5, resolveColor(context, R.color.color_fsh)))
            chartData.lhLine.setColor(ColorUtils.companion.applyAlphaFraction(0.5, resolveColor(context, R.color.color_lh)))
            chartData.pdgLine.setColor(ColorUtils.companion.applyAlphaFraction(0.5, resolveColor(context, R.color.color_pdg)))
            // menstruation
            chartData.menstruationFlow.setMarker(DrawableMarker(ContextCompat.getDrawable(context, R.drawable.timeline_drop_white_border)!!, 0.9f, true))
            // Menstruation and ovulation markers share the 115 height; intercourse sits higher at
            // 135, inside the 0 to 150 left axis.
            chartData.menstruationFlow.setYPosition(115.0f)
            chartData.menstruationFlow.setLabel(context.getString(R.string.chart_event_label_menstruation))
            // intercourse
            chartData.sexualActivity.setMarker(DrawableMarker(ContextCompat.getDrawable(context, R.drawable.timeline_heart_white_border)!!))
            chartData.sexualActivity.setYPosition(135.0f)
            chartData.sexualActivity.setLabel(context.getString(R.string.chart_event_label_sexual_activity))
            // ovulation
            chartData.ovulationLine.setMarker(DrawableMarker(ContextCompat.getDrawable(context, getOvulationIcon(cycle, model))!!, 0.9f))
            // Draw-on-top lets the ovulation marker stay visible where it meets a menstruation
            // marker at the same height.
            chartData.ovulationLine.setDrawOnTop(true)
            chartData.ovulationLine.setYPosition(115.0f)
            chartData.ovulationLine.setAxisDependency(YAxis.AxisDependency.LEFT)
            chartData.ovulationLine.setChartTypes(EnumSet.of(ChartType.Scatter))
            chartData.ovulationLine.setLabel(context.getString(R.string.chart_event_label_ovulation))
            // fertility
            chartData.fertilityLine.setLabel(context.getString(R.string.chart_event_label_fertility))
            chartData.fertilityLine.setAxisDependency(YAxis.AxisDependency.RIGHT)
            // A zero line width with fill on a bar type draws the fertility series as filled areas
            // only, scaled against the 0 to 0.4 right axis.
            chartData.fertilityLine.setLineWidth(0.0f)
            chartData.fertilityLine.setFilled(true)
            chartData.fertilityLine.setChartTypes(EnumSet.of(ChartType.Bar))
            // Uses the fertility color only when the cycle's method reports isRelevant() as true;
            // a null cycle or method falls back to the statistical color.
            chartData.fertilityLine.setColor(resolveColor(context, if (cycle?.getPredictionMethod()?.isRelevant() == true) {
                R.color.color_fertility
            } else R.color.color_statistical_fertility))
            return chartData
        }

        /**
         * Returns the confirmed icon only for a non-null cycle that the model reports as a PdG
         * cycle; every other case returns the plain ovulation icon.
         */
        private fun getOvulationIcon(cycle: BiologicalCycle?, model: CyclePredictor): Int {
            val ovulationInfo = cycle?.takeIf { model.isPdgCycle(it) }
            return if (ovulationInfo != null) {
                R.drawable.timeline_ovul_confirmed
            } else R.drawable.timeline_ovul
        }

        private fun resolveColor(context: Context, @ColorRes colorId: Int): Int =
            ContextCompat.getColor(context, colorId)
    }
}
