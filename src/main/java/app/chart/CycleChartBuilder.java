/*
 * Turns a cycle predictor's hormone measurements, detected features and per-day predictions into
 * MPAndroidChart data sets that can be drawn on a combined chart. The constructor creates one
 * ChartLineConfig for each plotted series and styles it. The build methods then read the
 * predictor, convert each date into an x value measured in days from a shared origin, attach each
 * new data set to its config and report point counts to the ChartPointCounter. buildCombinedData
 * gathers the prediction scatter and the fertility, ovulation and menstruation series, while
 * buildLineData gathers the hormone lines and their marker scatter. Every build call creates new
 * data set objects.
 */
package app.chart;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.measure.CyclePredictor;
import app.measure.Measurement;
import app.measure.MeasurementSet;
import app.measure.MeasurementType;
import app.measure.PhysicalValue;
import app.measure.Prediction;
import app.measure.PredictionMethod;
import app.model.DateRange;
import app.model.Moment;
import kotlin.jvm.internal.DefaultConstructorMarker;

import dorrador.BiologicalCycle;

import chartconfig.ChartFeed;
import chartconfig.ChartLineConfig;
import chartconfig.ChartMargins;
import chartconfig.ChartPointCounter;
import chartconfig.ChartSeriesSet;
import chartconfig.ChartType;
import chartconfig.ScatterFeed;
import chartconfig.SeriesHolder;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

import com.github.mikephil.charting.components.Legend;

import kotlin.collections.CollectionsKt;

import com.evvazo.pearl.R;
import com.github.mikephil.charting.charts.ScatterChart;

import kotlin.comparisons.ComparisonsKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

public final class CycleChartBuilder {
    public static final Companion Companion = new Companion(null);
    /**
     * Source of the measurement sets, feature value lists, per-date predictions and cycles that
     * every build method reads.
     */
    private final CyclePredictor predictionModel;
    /**
     * Used only for its ovulation ratio, a threshold that a day's ovulation value must exceed
     * before it is plotted.
     */
    private final PredictionNotifier cycleSettings;
    private final DateRange dateInterval;
    private final Context context;
    /**
     * Date that maps to x = 0, so every series built by this instance shares the same x axis.
     */
    private final Moment origin;
    /**
     * Receives the number of points drawn per config and the fertility, ovulation and menstruation
     * values recorded while building series.
     */
    private final ChartPointCounter pointCounter;
    /**
     * Configs for the hormone measurement lines; each is built with the measurement type it plots.
     */
    private final ChartLineConfig fshLine;
    private final ChartLineConfig lhLine;
    private final ChartLineConfig pdgLine;
    /**
     * Marker configs for feature points. They take the colour of their hormone line in
     * applyLineStyles and are built without a measurement type.
     */
    private final ChartLineConfig fshTriangles;
    private final ChartLineConfig fshCrosses;
    private final ChartLineConfig lhTriangles;
    private final ChartLineConfig lhCrosses;
    private final ChartLineConfig lhXs;
    private final ChartLineConfig pdgCircles;
    /**
     * Configs for the menstrual flow and sexual activity scatter rows, each built with its
     * measurement type.
     */
    private final ChartLineConfig menstruationFlow;
    private final ChartLineConfig sexualActivity;
    /**
     * Configs for the prediction series built by buildSeries.
     */
    private final ChartLineConfig fertilityLine;
    private final ChartLineConfig ovulationLine;
    private final ChartLineConfig menstruationLine;
    /**
     * Groups the three hormone line configs.
     */
    private final List<ChartLineConfig> hormoneLines;
    /**
     * Groups the remaining eleven configs: six markers, two activity rows and three prediction
     * series.
     */
    private final List<ChartLineConfig> predictionLines;

    public CycleChartBuilder(Context context, CyclePredictor predictionModel, PredictionNotifier cycleSettings, DateRange dateInterval, Moment origin, ChartMargins chartMargins) {
        this.predictionModel = predictionModel;
        this.cycleSettings = cycleSettings;
        this.dateInterval = dateInterval;
        // Only the application context is kept, and all later string and colour lookups go through
        // it.
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext;
        Moment resolvedOrigin = origin;
        // With no explicit origin, x = 0 falls on the first day of the interval.
        if (origin == null) {
            resolvedOrigin = dateInterval.getStart();
        }
        this.origin = resolvedOrigin;
        // Missing margins become three zero values.
        this.pointCounter = new ChartPointCounter(dateInterval, chartMargins == null ? new ChartMargins(0.0d, 0.0d, 0.0d) : chartMargins);
        this.fshLine = new ChartLineConfig(MeasurementType.Fsh);
        this.lhLine = new ChartLineConfig(MeasurementType.Lh);
        this.pdgLine = new ChartLineConfig(MeasurementType.PdG);
        this.fshTriangles = new ChartLineConfig(null);
        this.fshCrosses = new ChartLineConfig(null);
        this.lhTriangles = new ChartLineConfig(null);
        this.lhCrosses = new ChartLineConfig(null);
        this.lhXs = new ChartLineConfig(null);
        this.pdgCircles = new ChartLineConfig(null);
        this.menstruationFlow = new ChartLineConfig(MeasurementType.MenstrualFlow);
        this.sexualActivity = new ChartLineConfig(MeasurementType.SexualActivity);
        this.fertilityLine = new ChartLineConfig(null);
        this.ovulationLine = new ChartLineConfig(null);
        this.menstruationLine = new ChartLineConfig(null);
        // Both groupings hold the same instances as the single fields, so a change made through
        // one is seen through the other.
        this.hormoneLines = CollectionsKt.listOf(new ChartLineConfig[]{this.fshLine, this.lhLine, this.pdgLine});
        this.predictionLines = CollectionsKt.listOf(new ChartLineConfig[]{this.fshTriangles, this.fshCrosses, this.lhTriangles, this.lhCrosses, this.lhXs, this.pdgCircles, this.menstruationFlow, this.sexualActivity, this.fertilityLine, this.ovulationLine, this.menstruationLine});
        // Must run after every config above exists, because the marker configs copy colours from
        // the hormone configs.
        applyLineStyles();
    }

    // Leaves out the origin (bit 0x10) and the margins (bit 0x20) when their bits are set
    public CycleChartBuilder(Context context, CyclePredictor cyclePredictor, PredictionNotifier cycleSettings, DateRange dateRange, Moment moment, ChartMargins chartMargins, int mask, DefaultConstructorMarker marker) {
        // Example: with mask 48 both arguments are dropped, so the origin falls back to the
        // interval start and the margins to zeros in the main constructor.
        this(context, cyclePredictor, cycleSettings, dateRange, (mask & 16) != 0 ? null : moment, (mask & 32) != 0 ? null : chartMargins);
    }

    public final DateRange getDateInterval() {
        return this.dateInterval;
    }

    /**
     * Builds the prediction view: line, scatter and bar data, each taken from the same series
     * build.
     */
    public final CombinedData buildCombinedData() {
        CombinedData chartData = new CombinedData();
        // Runs before getSeries, so the counts for the flow and activity rows are recorded before
        // the per-day prediction counts.
        List<ScatterDataSet> predictionScatter = buildPredictionScatter();
        ChartSeriesSet chartSeriesSet = getSeries();
        chartData.setData(new LineData((List) chartSeriesSet.getLineSets()));
        // Prediction scatter sets come first in the scatter data, followed by any scatter sets for
        // fertility, ovulation and menstruation.
        chartData.setData(new ScatterData((List) CollectionsKt.plus(predictionScatter, chartSeriesSet.getScatterSets())));
        chartData.setData(new BarData((List) chartSeriesSet.getBarSets()));
        return chartData;
    }

    /**
     * Builds one scatter set each for menstrual flow and sexual activity, and only when that
     * config is visible, includes Scatter among its chart types and has at least one usable value.
     */
    public final List<ScatterDataSet> buildPredictionScatter() {
        // Each feed pairs a measurement source with its config and a spread taken from the
        // predictor's slice statistics: menstruation length for flow and the default spread for
        // activity.
        List features = CollectionsKt.listOf(new ChartFeed[]{
            new ChartFeed(this.predictionModel.getMenstrualFlow(), this.menstruationFlow, CyclePredictor.sliceStats.getMenstruationLength()),
            new ChartFeed(this.predictionModel.getSexualActivity(), this.sexualActivity, CyclePredictor.sliceStats.getDefaultSpread())
        });
        ArrayList<ScatterDataSet> sets = new ArrayList<>();
        for (Object obj : features) {
            ChartFeed feed = (ChartFeed) obj;
            ScatterDataSet scatterDataSet = null;
            if (!feed.getConfig().isHidden() && feed.getConfig().getChartTypes().contains(ChartType.Scatter)) {
                Iterable measurementSource = feed.getMeasurements();
                ArrayList<PhysicalValue> values;
                // A null measurement source produces no set, just as an empty one does.
                if (measurementSource == null) {
                    values = null;
                } else {
                    values = new ArrayList<>();
                    for (Measurement measurement : (Iterable<Measurement>) measurementSource) {
                        // Each value is centred on the measurement's date in seconds and uses the
                        // feed's spread. If the factory returns null, that measurement is skipped.
                        PhysicalValue value = PhysicalValue.FACTORY.create(measurement.getDate().getSeconds(), feed.getSpread());
                        if (value != null) {
                            values.add(value);
                        }
                    }
                }
                if (values != null && !values.isEmpty()) {
                    DateRange dateInterval = getDateInterval();
                    Moment origin = this.origin;
                    // Every point in the row is drawn at the config's y offset, so the row is a
                    // horizontal strip of markers.
                    float yOffset = feed.getConfig().getYOffset();
                    scatterDataSet = Companion.buildScatterSet(values, dateInterval, origin, yOffset);
                    feed.getConfig().attachScatterSet(scatterDataSet);
                    // The recorded count is taken after buildScatterSet drops values outside the
                    // interval, so it matches the points actually drawn.
                    getPointCounter().recordPointCount(feed.getConfig(), scatterDataSet.getEntryCount());
                }
            }
            if (scatterDataSet != null) {
                sets.add(scatterDataSet);
            }
        }
        return sets;
    }

    /**
     * Builds the feature marker sets from the predictor's FSH features, LH rises, LH rise slopes,
     * LH peaks and PdG peaks. It records no point counts and attaches nothing to the configs.
     */
    public final List<ScatterDataSet> buildMarkerScatter() {
        List mapping = CollectionsKt.listOf(new ScatterFeed[]{
            new ScatterFeed(this.predictionModel.getFshFeatures(), this.fshTriangles),
            new ScatterFeed(this.predictionModel.getFshSecondaryFeatures(), this.fshCrosses),
            new ScatterFeed(this.predictionModel.getLhRises(), this.lhTriangles),
            new ScatterFeed(this.predictionModel.getLhRiseSlopes(), this.lhCrosses),
            new ScatterFeed(this.predictionModel.getLhPeaks(), this.lhXs),
            new ScatterFeed(this.predictionModel.getPdgPeaks(), this.pdgCircles)
        });
        ArrayList<ScatterDataSet> sets = new ArrayList<>();
        for (Object obj : mapping) {
            ScatterFeed feed = (ScatterFeed) obj;
            ScatterDataSet scatterDataSet = null;
            // A feature list with no values is skipped before any set is built.
            if (!feed.getConfig().isHidden() && feed.getConfig().getChartTypes().contains(ChartType.Scatter) && !feed.getValues().isEmpty()) {
                scatterDataSet = Companion.buildScatterSet(feed.getValues(), getDateInterval(), this.origin, feed.getConfig().getYOffset());
                // Colour and shape go straight onto the set, because buildScatterSet leaves both
                // at their defaults.
                scatterDataSet.setColor(feed.getConfig().getColor());
                scatterDataSet.setScatterShape(feed.getConfig().getScatterShape());
            }
            if (scatterDataSet != null) {
                sets.add(scatterDataSet);
            }
        }
        return sets;
    }

    public final ChartLineConfig getFertilityLine() {
        return this.fertilityLine;
    }

    public final ChartLineConfig getFshCrosses() {
        return this.fshCrosses;
    }

    public final ChartLineConfig getFshTriangles() {
        return this.fshTriangles;
    }

    public final ChartLineConfig getFshLine() {
        return this.fshLine;
    }

    public final ChartLineConfig getLhLine() {
        return this.lhLine;
    }

    public final ChartLineConfig getLhXs() {
        return this.lhXs;
    }

    public final ChartLineConfig getLhCrosses() {
        return this.lhCrosses;
    }

    public final ChartLineConfig getLhTriangles() {
        return this.lhTriangles;
    }

    /**
     * Builds the hormone view: measurement lines plus the feature markers drawn over them.
     */
    public final CombinedData buildLineData() {
        CombinedData chartData = new CombinedData();
        chartData.setData(new LineData((List) buildLineSets()));
        chartData.setData(new ScatterData((List) buildMarkerScatter()));
        return chartData;
    }

    /**
     * Builds line sets for FSH, LH and PdG. Each hormone may give several sets because buildBars
     * splits its points at gaps in the dates.
     */
    public final List<LineDataSet> buildLineSets() {
        // A spread of zero is passed here; buildBars does not read a feed's spread.
        List mapping = CollectionsKt.listOf(new ChartFeed[]{
            new ChartFeed(this.predictionModel.getFshMeasurements(), this.fshLine, 0.0d),
            new ChartFeed(this.predictionModel.getLhMeasurements(), this.lhLine, 0.0d),
            new ChartFeed(this.predictionModel.getPdgMeasurements(), this.pdgLine, 0.0d)
        });
        ArrayList<List<LineDataSet>> seriesLists = new ArrayList<>();
        for (Object obj : mapping) {
            ChartFeed feed = (ChartFeed) obj;
            List<LineDataSet> sets = null;
            // A hidden config or a null measurement set contributes no sets and records no count.
            if (!feed.getConfig().isHidden() && feed.getMeasurements() != null) {
                sets = Companion.buildBars(feed.getMeasurements(), feed.getConfig(), getDateInterval(), this.origin);
                ChartPointCounter pointCounter = getPointCounter();
                ChartLineConfig config = feed.getConfig();
                int totalPoints = 0;
                for (LineDataSet set : sets) {
                    totalPoints += set.getEntryCount();
                }
                // The count is the sum over all segments. For example, segments of 4 and 3 entries
                // record 7 for that config.
                pointCounter.recordPointCount(config, totalPoints);
            }
            if (sets != null) {
                seriesLists.add(sets);
            }
        }
        // Flattens the per-hormone lists, keeping FSH, then LH, then PdG.
        List results = new ArrayList();
        for (List seriesList : seriesLists) {
            results.addAll(seriesList);
        }
        return results;
    }

    public final ChartLineConfig getMenstruationFlow() {
        return this.menstruationFlow;
    }

    public final ChartLineConfig getMenstruationLine() {
        return this.menstruationLine;
    }

    public final ChartLineConfig getOvulationLine() {
        return this.ovulationLine;
    }

    public final ChartLineConfig getPdgLine() {
        return this.pdgLine;
    }

    public final ChartLineConfig getPdgCircles() {
        return this.pdgCircles;
    }

    /**
     * Samples predictions once per day (step 1) over the whole interval.
     */
    public final ChartSeriesSet getSeries() {
        return buildSeries(1);
    }

    public final ChartLineConfig getSexualActivity() {
        return this.sexualActivity;
    }

    public final ChartPointCounter getPointCounter() {
        return this.pointCounter;
    }

    /**
     * Sets labels, colours, marker shapes and line modes from app resources. Marker configs copy
     * the already resolved hormone colours, so the hormone lines must be styled first.
     */
    private final void applyLineStyles() {
        this.fshLine.setLabel(this.context.getString(R.string.chart_line_label_fsh));
        this.fshLine.setColor(Companion.resolveColor(this.context, R.color.color_fsh));
        this.lhLine.setLabel(this.context.getString(R.string.chart_line_label_lh));
        this.lhLine.setColor(Companion.resolveColor(this.context, R.color.color_lh));
        this.pdgLine.setLabel(this.context.getString(R.string.chart_line_label_pdg));
        this.pdgLine.setColor(Companion.resolveColor(this.context, R.color.color_pdg));
        this.fshTriangles.setColor(this.fshLine.getColor());
        this.fshTriangles.setScatterShape(ScatterChart.ScatterShape.TRIANGLE);
        this.fshCrosses.setColor(this.fshLine.getColor());
        this.fshCrosses.setScatterShape(ScatterChart.ScatterShape.CROSS);
        this.lhTriangles.setColor(this.lhLine.getColor());
        this.lhTriangles.setScatterShape(ScatterChart.ScatterShape.TRIANGLE);
        this.lhCrosses.setColor(this.lhLine.getColor());
        this.lhCrosses.setScatterShape(ScatterChart.ScatterShape.CROSS);
        this.lhXs.setColor(this.lhLine.getColor());
        this.lhXs.setScatterShape(ScatterChart.ScatterShape.X);
        this.pdgCircles.setColor(this.pdgLine.getColor());
        this.pdgCircles.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        this.menstruationFlow.setColor(Companion.resolveColor(this.context, R.color.color_menstruation));
        this.sexualActivity.setColor(Companion.resolveColor(this.context, R.color.color_red));
        this.fertilityLine.setLabel(this.context.getString(R.string.chart_prediction_label_fertility));
        this.fertilityLine.setColor(Companion.resolveColor(this.context, R.color.color_fertility));
        // Prediction lines are drawn as smooth cubic curves without point circles.
        this.fertilityLine.setDrawCircles(false);
        this.fertilityLine.setLineMode(LineDataSet.Mode.CUBIC_BEZIER);
        this.ovulationLine.setLabel(this.context.getString(R.string.chart_prediction_label_ovulation));
        this.ovulationLine.setColor(Companion.resolveColor(this.context, R.color.color_ovulationChartLegend));
        this.ovulationLine.setDrawCircles(false);
        this.ovulationLine.setLineMode(LineDataSet.Mode.CUBIC_BEZIER);
        this.menstruationLine.setLabel(this.context.getString(R.string.chart_prediction_label_menstruation));
        this.menstruationLine.setColor(Companion.resolveColor(this.context, R.color.color_menstruation));
        this.menstruationLine.setDrawCircles(false);
        this.menstruationLine.setLineMode(LineDataSet.Mode.CUBIC_BEZIER);
        ChartLineConfig chartLineConfig = this.menstruationLine;
        // Menstruation is limited to scatter output, so buildHolder gives it no line or bar set.
        EnumSet scatterOnly = EnumSet.of(ChartType.Scatter);
        chartLineConfig.setChartTypes(scatterOnly);
    }

    /**
     * Walks the interval one step of days at a time, predicting each date and adding points to
     * whichever set types each prediction config has. A second pass over the predictor's cycles
     * then adds single points for configs limited to key dates. Both passes report each plotted
     * value and its date to the point counter.
     */
    private final ChartSeriesSet buildSeries(int step) {
        // Each holder has a null slot for every chart type the config does not use, and all slots
        // are null when the config is hidden.
        SeriesHolder fertilityHolder = Companion.buildHolder(this.fertilityLine);
        SeriesHolder ovulationHolder = Companion.buildHolder(this.ovulationLine);
        SeriesHolder menstruationHolder = Companion.buildHolder(this.menstruationLine);
        Moment cursor = this.dateInterval.getStart();
        // The loop stops at the first stepped date outside the interval, so an interval whose
        // start is not inside it gives no daily points.
        while (this.dateInterval.contains(cursor)) {
            Prediction prediction = this.predictionModel.predict(cursor);
            // x is the day offset of this date from the origin and may have a fraction.
            float x = this.origin.daysBetween(cursor);
            if (!this.fertilityLine.isKeyDatesOnly()) {
                float y = ((float) prediction.getFertility()) + this.fertilityLine.getYOffset();
                Entry entry = new Entry(x, y);
                ScatterDataSet scatterSet = fertilityHolder.getScatterSet();
                if (scatterSet != null) {
                    scatterSet.addEntry(entry);
                }
                LineDataSet lineSet = fertilityHolder.getLineSet();
                if (lineSet != null) {
                    lineSet.addEntry(entry);
                }
                BarDataSet barSet = fertilityHolder.getBarSet();
                if (barSet != null) {
                    // Bars use the same x and y as the shared entry, but need their own BarEntry
                    // objects.
                    barSet.addEntry(new BarEntry(x, ((float) prediction.getFertility()) + this.fertilityLine.getYOffset()));
                }
                this.pointCounter.recordFertility(prediction.getFertility(), cursor);
            }
            // Ovulation days at or below the threshold are left out, so with a ratio of 0.5, a day
            // at 0.4 adds nothing and a day at 0.6 adds one point.
            if (!this.ovulationLine.isKeyDatesOnly() && prediction.getOvulation() > this.cycleSettings.getOvulationRatio()) {
                float y = ((float) prediction.getOvulation()) + this.ovulationLine.getYOffset();
                Entry entry = new Entry(x, y);
                ScatterDataSet scatterSet = ovulationHolder.getScatterSet();
                if (scatterSet != null) {
                    scatterSet.addEntry(entry);
                }
                LineDataSet lineSet = ovulationHolder.getLineSet();
                if (lineSet != null) {
                    lineSet.addEntry(entry);
                }
                BarDataSet barSet = ovulationHolder.getBarSet();
                if (barSet != null) {
                    barSet.addEntry(new BarEntry(x, ((float) prediction.getOvulation()) + this.ovulationLine.getYOffset()));
                }
                // Keeps one colour per scatter entry, chosen by the method that produced the
                // prediction. At the first entry the set's default colour list is cleared, so the
                // list and the entries stay the same length. For example, after three qualifying
                // days there are three entries and three colours.
                if (scatterSet != null) {
                    if (scatterSet.getEntryCount() == 1) {
                        scatterSet.resetColors();
                    }
                    scatterSet.addColor(Companion.resolveFeatureColor(this.context, prediction.getMethod()));
                }
                this.pointCounter.recordOvulation(prediction.getOvulation(), cursor);
            }
            if (!this.menstruationLine.isKeyDatesOnly()) {
                float y = ((float) prediction.getMenstruation()) + this.menstruationLine.getYOffset();
                Entry entry = new Entry(x, y);
                ScatterDataSet scatterSet = menstruationHolder.getScatterSet();
                if (scatterSet != null) {
                    scatterSet.addEntry(entry);
                }
                LineDataSet lineSet = menstruationHolder.getLineSet();
                if (lineSet != null) {
                    lineSet.addEntry(entry);
                }
                BarDataSet barSet = menstruationHolder.getBarSet();
                if (barSet != null) {
                    barSet.addEntry(new BarEntry(x, ((float) prediction.getMenstruation()) + this.menstruationLine.getYOffset()));
                }
                this.pointCounter.recordMenstruation(prediction.getMenstruation(), cursor);
            }
            // Each date's points are added before the cursor moves, so the entries are in
            // increasing x order.
            cursor = cursor.plusDays(step);
        }
        // Lines limited to key dates get one point at each cycle's predicted event
        for (BiologicalCycle cycle : this.predictionModel.getCycles()) {
            // Fertility points in key-date mode are placed at the mean LH rise time of each cycle.
            Moment lhRiseDate = new Moment(cycle.getLhRiseTime().getMean());
            // A key date outside the interval is skipped, just as days outside the interval are
            // skipped in the daily loop.
            if (getFertilityLine().isKeyDatesOnly() && getDateInterval().contains(lhRiseDate)) {
                Prediction prediction = this.predictionModel.predict(lhRiseDate);
                float x = this.origin.daysBetween(lhRiseDate);
                float y = ((float) prediction.getFertility()) + getFertilityLine().getYOffset();
                Entry entry = new Entry(x, y);
                ScatterDataSet scatterSet = fertilityHolder.getScatterSet();
                if (scatterSet != null) {
                    scatterSet.addEntry(entry);
                }
                LineDataSet lineSet = fertilityHolder.getLineSet();
                if (lineSet != null) {
                    lineSet.addEntry(entry);
                }
                BarDataSet barSet = fertilityHolder.getBarSet();
                if (barSet != null) {
                    barSet.addEntry(new BarEntry(x, ((float) prediction.getFertility()) + getFertilityLine().getYOffset()));
                }
                getPointCounter().recordFertility(prediction.getFertility(), lhRiseDate);
            }
            Moment ovulationDate = new Moment(cycle.getOvulation().getMean());
            if (getOvulationLine().isKeyDatesOnly() && getDateInterval().contains(ovulationDate)) {
                Prediction prediction = this.predictionModel.predict(ovulationDate);
                // In key-date mode the ovulation threshold still applies, so a cycle whose
                // predicted ovulation value is too low adds no point.
                if (prediction.getOvulation() > this.cycleSettings.getOvulationRatio()) {
                    float x = this.origin.daysBetween(ovulationDate);
                    float y = ((float) prediction.getOvulation()) + getOvulationLine().getYOffset();
                    Entry entry = new Entry(x, y);
                    ScatterDataSet scatterSet = ovulationHolder.getScatterSet();
                    if (scatterSet != null) {
                        scatterSet.addEntry(entry);
                    }
                    LineDataSet lineSet = ovulationHolder.getLineSet();
                    if (lineSet != null) {
                        lineSet.addEntry(entry);
                    }
                    BarDataSet barSet = ovulationHolder.getBarSet();
                    if (barSet != null) {
                        barSet.addEntry(new BarEntry(x, ((float) prediction.getOvulation()) + getOvulationLine().getYOffset()));
                    }
                    if (scatterSet != null) {
                        // Same colour bookkeeping as the daily loop: one colour per entry, with
                        // the default list cleared at the first entry.
                        if (scatterSet.getEntryCount() == 1) {
                            scatterSet.resetColors();
                        }
                        scatterSet.addColor(Companion.resolveFeatureColor(this.context, prediction.getMethod()));
                    }
                    getPointCounter().recordOvulation(prediction.getOvulation(), ovulationDate);
                }
            }
            // Menstruation key dates use the mean start of each cycle's menstruation.
            Moment menstruationDate = new Moment(cycle.getMenstruation().getStart().getMean());
            // The continue here covers the case where menstruation is not limited to key dates or
            // the date lies outside the interval.
            if (!getMenstruationLine().isKeyDatesOnly() || !getDateInterval().contains(menstruationDate)) {
                continue;
            }
            Prediction prediction = this.predictionModel.predict(menstruationDate);
            float x = this.origin.daysBetween(menstruationDate);
            float y = ((float) prediction.getMenstruation()) + getMenstruationLine().getYOffset();
            Entry entry = new Entry(x, y);
            ScatterDataSet scatterSet = menstruationHolder.getScatterSet();
            if (scatterSet != null) {
                scatterSet.addEntry(entry);
            }
            LineDataSet lineSet = menstruationHolder.getLineSet();
            if (lineSet != null) {
                lineSet.addEntry(entry);
            }
            BarDataSet barSet = menstruationHolder.getBarSet();
            if (barSet != null) {
                barSet.addEntry(new BarEntry(x, ((float) prediction.getMenstruation()) + getMenstruationLine().getYOffset()));
            }
            getPointCounter().recordMenstruation(prediction.getMenstruation(), menstruationDate);
        }
        // Null slots are dropped. Each list keeps the order fertility, ovulation, menstruation.
        List lineSets = new ArrayList();
        for (LineDataSet set : CollectionsKt.listOf(new LineDataSet[]{fertilityHolder.getLineSet(), ovulationHolder.getLineSet(), menstruationHolder.getLineSet()})) {
            if (set != null) {
                lineSets.add(set);
            }
        }
        List scatterSets = new ArrayList();
        for (ScatterDataSet set : CollectionsKt.listOf(new ScatterDataSet[]{fertilityHolder.getScatterSet(), ovulationHolder.getScatterSet(), menstruationHolder.getScatterSet()})) {
            if (set != null) {
                scatterSets.add(set);
            }
        }
        List barSets = new ArrayList();
        for (BarDataSet set : CollectionsKt.listOf(new BarDataSet[]{fertilityHolder.getBarSet(), ovulationHolder.getBarSet(), menstruationHolder.getBarSet()})) {
            if (set != null) {
                barSets.add(set);
            }
        }
        return new ChartSeriesSet(lineSets, scatterSets, barSets);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Creates an empty set for each chart type the config includes, and attaches it to the
         * config before any entries are added. Only the scatter set gets the config's label at
         * creation.
         */
        private final SeriesHolder buildHolder(ChartLineConfig config) {
            ScatterDataSet scatterSet = null;
            LineDataSet lineSet = null;
            BarDataSet barSet = null;
            if (!config.isHidden()) {
                if (config.getChartTypes().contains(ChartType.Scatter)) {
                    scatterSet = new ScatterDataSet(null, config.getLabel());
                    config.attachScatterSet(scatterSet);
                }
                if (config.getChartTypes().contains(ChartType.Line)) {
                    lineSet = new LineDataSet(null, null);
                    config.attachLineSet(lineSet);
                }
                if (config.getChartTypes().contains(ChartType.Bar)) {
                    barSet = new BarDataSet(new ArrayList(), null);
                    config.attachBarSet(barSet);
                }
            }
            return new SeriesHolder(lineSet, scatterSet, barSet);
        }

        private final int resolveColor(Context context, int colorRes) {
            return ContextCompat.getColor(context, colorRes);
        }

        /**
         * Ovulation point colour depends on which prediction method produced the value.
         */
        private final int resolveFeatureColor(Context context, PredictionMethod method) {
            return resolveColor(context, featureColorRes(method));
        }

        private final int featureColorRes(PredictionMethod method) {
            int colorRes;
            switch (method) {
                case FshFeature:
                    colorRes = R.color.color_ovulationFsh;
                    break;
                case LhRise:
                    colorRes = R.color.color_ovulationLhRise;
                    break;
                case LhPeak:
                    colorRes = R.color.color_ovulationLhPeak;
                    break;
                case Menstruation:
                    colorRes = R.color.color_ovulationMenstruation;
                    break;
                case CycleLength:
                    colorRes = R.color.color_ovulationCycleLength;
                    break;
                default:
                    // Any method not listed above, including ones added later, uses the unknown
                    // colour.
                    colorRes = R.color.color_ovulationUnknown;
                    break;
            }
            return colorRes;
        }

        /**
         * Turns the measurements that fall inside the interval into x-sorted line segments. x is
         * days from the origin and y is each value's mean. Every segment becomes its own
         * LineDataSet attached to the config, and an empty measurement array returns an empty
         * list.
         */
        public final List<LineDataSet> buildBars(MeasurementSet measurements, ChartLineConfig config, DateRange dateInterval, Moment origin) {
            if (!(measurements.getData().length == 0)) {
                // A null origin falls back to the interval start.
                Moment originMoment = origin == null ? dateInterval.getStart() : origin;
                List entries = new ArrayList();
                for (Measurement measurement : measurements.getData()) {
                    Entry entry = null;
                    if (dateInterval.contains(measurement.getDate())) {
                        float x = originMoment.daysBetween(measurement.getDate());
                        float y = (float) measurement.getValue().getMean();
                        entry = new Entry(x, y);
                    }
                    if (entry != null) {
                        entries.add(entry);
                    }
                }
                // The split test below compares neighbours, so entries must be sorted by x first.
                List sorted = CollectionsKt.sortedWith(entries, new PointValueComparator<Entry>());
                ArrayList<List> groups = new ArrayList<>();
                Iterator iterator = sorted.iterator();
                int index = 0;
                int groupStart = 0;
                while (iterator.hasNext()) {
                    Entry entry = (Entry) iterator.next();
                    index++;
                    List subList;
                    // A segment ends where the next point lies 1.8 days or more further on
                    if (index < sorted.size() && entry.getX() + 1.8 > ((Entry) sorted.get(index)).getX()) {
                        subList = null;
                    } else {
                        // groupStart moves to the first entry of the next segment, so the segments
                        // cover the sorted list with no overlap.
                        subList = sorted.subList(groupStart, index);
                        groupStart = index;
                    }
                    if (subList != null) {
                        groups.add(subList);
                    }
                }
                // Sizes the list from the group count, falling back to 10 only for an iterable
                // with no known size.
                ArrayList<LineDataSet> sets = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(groups, 10));
                for (List group : groups) {
                    LineDataSet set = new LineDataSet(group, null);
                    config.attachLineSet(set);
                    sets.add(set);
                }
                LineDataSet firstSet = (LineDataSet) CollectionsKt.firstOrNull(sets);
                if (firstSet != null) {
                    // Only the first segment carries the label; later segments of the same hormone
                    // keep a null label.
                    firstSet.setLabel(config.getLabel());
                }
                return sets;
            }
            return CollectionsKt.emptyList();
        }

        /**
         * Orders entries by ascending x.
         */
        public static final class PointValueComparator<T> implements Comparator {
            @Override
            public final int compare(Object first, Object second) {
                return ComparisonsKt.compareValues(((Entry) first).getX(), ((Entry) second).getX());
            }
        }

        /**
         * Builds a scatter set with one point per value whose mean, read as seconds, falls inside
         * the interval, all drawn at the same y. Entries are sorted by x, value labels are off and
         * the set has no legend form.
         */
        public final ScatterDataSet buildScatterSet(List<PhysicalValue> values, DateRange dateInterval, Moment origin, float yValue) {
            Moment originMoment = origin;
            // The origin falls back to the interval start, or to the current time when there is no
            // interval.
            if (origin == null) {
                Moment resolved = null;
                if (dateInterval != null) {
                    resolved = dateInterval.getStart();
                }
                if (resolved == null) {
                    resolved = Moment.Companion.nowPlus$default(Moment.companion, 0.0d, 1, null);
                }
                originMoment = resolved;
            }
            List entries = new ArrayList();
            for (Object obj : values) {
                PhysicalValue value = (PhysicalValue) obj;
                Moment valueDate = Moment.companion.fromSeconds(value.getMean());
                Entry entry = null;
                // A null interval accepts no values, so it yields an empty set.
                if (dateInterval != null && dateInterval.contains(valueDate)) {
                    float x = originMoment.daysBetween(valueDate);
                    entry = new Entry(x, yValue);
                }
                if (entry != null) {
                    entries.add(entry);
                }
            }
            List prepared = CollectionsKt.sortedWith(entries, new PointValueSortComparator<Entry>());
            ScatterDataSet set = new ScatterDataSet(prepared, null);
            set.setDrawValues(false);
            set.setForm(Legend.LegendForm.NONE);
            return set;
        }

        /**
         * Orders entries by ascending x, as the comparator used by buildBars does.
         */
        public static final class PointValueSortComparator<T> implements Comparator {
            @Override
            public final int compare(Object first, Object second) {
                return ComparisonsKt.compareValues(((Entry) first).getX(), ((Entry) second).getX());
            }
        }
    }
}
