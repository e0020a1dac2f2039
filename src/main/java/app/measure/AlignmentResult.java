package app.measure;

/**
 * A stretch of time with an uncertain start and duration (seconds): a menstruation or a cycle.
 */
public interface AlignmentResult {
    PhysicalValue getStart();

    PhysicalValue getCentralDate();

    PhysicalValue getDuration();

    int compareTo(AlignmentResult other);

    boolean includes(double from, double to);

    final class AlignmentResultHelper {
        private AlignmentResultHelper() {
        }

        /** The middle of the stretch: start plus half the duration. */
        public static PhysicalValue getCentralDate(AlignmentResult a) {
            PhysicalValue half = new PhysicalValue(a.getDuration().getMean() / 2.0, a.getDuration().getVariance() / 4.0);
            return a.getStart().plus(half);
        }

        public static PhysicalValue getEnd(AlignmentResult a) {
            return a.getStart().plus(a.getDuration());
        }

        /** Orders by start. */
        public static int compareTo(AlignmentResult a, AlignmentResult other) {
            return a.getStart().compareTo(other.getStart());
        }

        /**
         * Probability that the stretch is going on at time t: it has started (start <= t) and not
         * yet ended (end > t).
         */
        public static double probabilityAt(AlignmentResult a, double t) {
            return a.getStart().cumulativeProbability(t) - getEnd(a).cumulativeProbability(t);
        }

        /**
         * True when [from, to] meets the stretch widened by Horizon.Sigma standard deviations at
         * both ends.
         */
        public static boolean includes(AlignmentResult a, double from, double to) {
            double sigma = Horizon.Sigma.getSeconds();
            return to >= a.getStart().sigmaInterval(sigma).getMin() && from <= getEnd(a).sigmaInterval(sigma).getMax();
        }
    }
}
