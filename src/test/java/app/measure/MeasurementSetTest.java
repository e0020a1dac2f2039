/*
 * Checks two derived values: the menstrual-flow measurement made from diary entries, and how
 * PhysicalValue values are combined. flowDays turns entries into measurement sets, requires the
 * first set to be menstrual flow, and converts its first value from seconds to days.
 */
package app.measure;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import activities.ActivityEntry;
import app.model.Logger;
import app.model.Moment;

public class MeasurementSetTest {
    /**
     * A flow entry on a single day, optionally marked as a period start.
     */
    private static ActivityEntry flow(Moment day, PeriodType type, boolean start) {
        return new ActivityEntry(day, day, null, null, null, null, type, start, null);
    }

    private static double flowDays(List<ActivityEntry> entries) {
        MeasurementSet set = MeasurementSet.Companion.fromRawData(entries, Logger.companion.getDefaultLogger()).get(0);
        assertEquals(MeasurementType.MenstrualFlow, set.getType());
        // The period length is stored in seconds, so it is divided by 86400 to give days.
        return set.getData()[0].getValue().getMean() / 86400.0;
    }

    @Test
    public void periodLengthCountsTheFollowingBleedingDays() {
        Moment start = new Moment(86400.0 * 8000);
        // Heavy, Medium and Light count as three days. The Unspecified day ends the run, so the
        // Light day after it does not count.
        assertEquals(3.0, flowDays(Arrays.asList(flow(start, PeriodType.Heavy, true),
                flow(start.plusDays(1), PeriodType.Medium, false), flow(start.plusDays(2), PeriodType.Light, false),
                flow(start.plusDays(3), PeriodType.Unspecified, false), flow(start.plusDays(4), PeriodType.Light, false))), 1e-9);
        // A next start ends the period.
        assertEquals(2.0, flowDays(Arrays.asList(flow(start, PeriodType.Heavy, true),
                flow(start.plusDays(1), PeriodType.Medium, false), flow(start.plusDays(2), PeriodType.Medium, true))), 1e-9);
        // A lone start (as the wizard saves it) has no known length, so the average applies.
        assertEquals(0.0, flowDays(Arrays.asList(flow(start, PeriodType.Medium, true))), 1e-9);
    }

    @Test
    public void combinedValuesKeepTheirAverageVariancePlusTheSpreadOfTheirMeans() {
        // Means 2 and 4 give mean 3. The variance is the average variance of 1 plus the spread of
        // the means, (1 + 1) / 2 = 1, which makes 2.
        PhysicalValue combined = PhysicalValue.FACTORY.combine(Arrays.asList(
                PhysicalValue.FACTORY.create(2.0, 1.0), PhysicalValue.FACTORY.create(4.0, 1.0)));
        assertEquals(3.0, combined.getMean(), 1e-9);
        assertEquals(2.0, combined.getVariance(), 1e-9);
    }
}
