package chartconfig;

import app.measure.MeasurementType;
import app.model.DateRange;
import app.model.Moment;

import java.util.EnumMap;
import java.util.Map;

/**
 * What a built chart shows, for its tooltip: the points drawn per measurement type, the day of
 * highest ovulation and of highest menstruation, and the fertile window (first to last day whose
 * fertility reaches the margins' tooltip threshold). Only days inside the range are recorded.
 */
public final class ChartPointCounter {
    private final DateRange range;
    private final ChartMargins margins;
    private final Map<MeasurementType, Integer> counts = new EnumMap<>(MeasurementType.class);
    private Moment fertileStart;
    private Moment fertileEnd;
    private Moment ovulationDate;
    private double ovulationPeak;
    private Moment menstruationDate;
    private double menstruationPeak;

    public ChartPointCounter(DateRange range, ChartMargins margins) {
        this.range = range;
        this.margins = margins;
        for (MeasurementType type : MeasurementType.values()) {
            counts.put(type, 0);
        }
    }

    /** Configs without a measurement type (markers, predictions) are not counted. */
    public void recordPointCount(ChartLineConfig config, int count) {
        if (config.getMeasurementType() != null) {
            counts.put(config.getMeasurementType(), count);
        }
    }

    public void recordFertility(double value, Moment date) {
        if (!range.contains(date) || value < margins.getTooltipThreshold()) {
            return;
        }
        if (fertileStart == null || date.compareTo(fertileStart) < 0) {
            fertileStart = date;
        }
        if (fertileEnd == null || date.compareTo(fertileEnd) > 0) {
            fertileEnd = date;
        }
    }

    public void recordOvulation(double value, Moment date) {
        if (range.contains(date) && (ovulationDate == null || value > ovulationPeak)) {
            ovulationDate = date;
            ovulationPeak = value;
        }
    }

    public void recordMenstruation(double value, Moment date) {
        if (range.contains(date) && value > 0.0 && (menstruationDate == null || value > menstruationPeak)) {
            menstruationDate = date;
            menstruationPeak = value;
        }
    }

    /** Points drawn per type; a type not drawn counts 0. */
    public Map<MeasurementType, Integer> getCounts() {
        return counts;
    }

    public Moment getOvulationDate() {
        return ovulationDate;
    }

    public Moment getMenstruationDate() {
        return menstruationDate;
    }

    public DateRange getFertileWindow() {
        return fertileStart == null ? null : new DateRange(fertileStart, fertileEnd);
    }
}
