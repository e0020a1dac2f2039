package app.measure;

/**
 * A cycle that starts at its ovulation and is closed by its menstruation: the per-day
 * probabilities of prediction.
 */
public interface JpegDecoder<T> extends AlignmentResult {
    PhysicalValue getOvulation();

    /** The menstruation that closes the cycle. */
    AlignmentResult getMenstruation();

    boolean overlaps(JpegDecoder<T> other);

    double lhRiseProbability(double today, double dailyProbability, double baseProbability);

    double ovulationProbability(double today, double dailyProbability, double baseProbability);

    double menstruationProbability(double from, double to);

    final class JpegDecoderHelper {
        private JpegDecoderHelper() {
        }

        /** One day, the step of each prediction. */
        private static double daily() {
            return Horizon.External.getSeconds();
        }

        /** Closing menstruation start less the duration: the first day of the cycle. */
        public static PhysicalValue getEarliestDate(JpegDecoder<?> cycle) {
            return closing(cycle).minus(cycle.getDuration());
        }

        private static PhysicalValue closing(JpegDecoder<?> cycle) {
            return cycle.getMenstruation().getStart();
        }

        /** The middle of the cycle, between its first day and its closing menstruation. */
        public static PhysicalValue getCentralDate(JpegDecoder<?> cycle) {
            PhysicalValue half = new PhysicalValue(cycle.getDuration().getMean() / 2.0, cycle.getDuration().getVariance() / 4.0);
            return getEarliestDate(cycle).plus(half);
        }

        public static int compareTo(JpegDecoder<?> cycle, AlignmentResult other) {
            return cycle.getStart().compareTo(other.getStart());
        }

        /** True when [from, to] meets the cycle from its first day to its closing menstruation. */
        public static boolean includes(JpegDecoder<?> cycle, double from, double to) {
            return to > getEarliestDate(cycle).getMean() && from < closing(cycle).getMean();
        }

        /** True when this cycle's ovulation falls within the other cycle. */
        public static <T> boolean precedes(JpegDecoder<T> cycle, JpegDecoder<T> other) {
            double ovulation = cycle.getOvulation().getMean();
            return other.includes(ovulation, ovulation);
        }

        /** True when the middle of either cycle falls within the other: both stand for one cycle. */
        public static <T> boolean overlaps(JpegDecoder<T> cycle, JpegDecoder<T> other) {
            double a = cycle.getCentralDate().getMean();
            double b = other.getCentralDate().getMean();
            return other.includes(a, a) || cycle.includes(b, b);
        }

        /** Menstruation probability on the day starting at date. */
        public static double probability(JpegDecoder<?> cycle, double date, double daily) {
            return cycle.menstruationProbability(date, date + daily);
        }

        /** Bit 2 leaves daily at one day. */
        public static double probability$default(JpegDecoder<?> cycle, double date, double daily, int mask, Object marker) {
            return probability(cycle, date, (mask & 2) != 0 ? daily() : daily);
        }

        /** Probability of ovulation within the day, within base standard deviations of it. */
        public static double weight(JpegDecoder<?> cycle, double date, double daily, double base) {
            return cycle.ovulationProbability(date, daily, base);
        }

        /** Bits 2 and 4 leave daily at one day and base at Horizon.Sigma. */
        public static double weight$default(JpegDecoder<?> cycle, double date, double daily, double base, int mask, Object marker) {
            return weight(cycle, date, (mask & 2) != 0 ? daily() : daily, (mask & 4) != 0 ? Horizon.Sigma.getSeconds() : base);
        }

        /**
         * Fertility: probability of the LH rise, which opens the fertile days before ovulation,
         * within the day.
         */
        public static double likelihood(JpegDecoder<?> cycle, double date, double daily, double base) {
            return cycle.lhRiseProbability(date, daily, base);
        }

        public static double likelihood$default(JpegDecoder<?> cycle, double date, double daily, double base, int mask, Object marker) {
            return likelihood(cycle, date, (mask & 2) != 0 ? daily() : daily, (mask & 4) != 0 ? Horizon.Sigma.getSeconds() : base);
        }
    }
}
