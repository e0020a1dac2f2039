/*
 * Turns a group of pad samples into a single Quality judgment.
 */
package app.evrilix;

import com.evvazo.capture.Quality;

import sampling.PadSample;

public interface ResultAnalyzer {
    Quality analyze(Iterable<? extends PadSample> iterable);
}
