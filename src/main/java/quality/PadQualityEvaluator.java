/*
 * Grades a three-pad measurement by first rating the control-minus-blank signal, then checking the
 * test pad's sigma interval against the blank and control means, and finally rating the test pad's
 * error. The returned grade is whichever of the signal and error ratings has the lower score.
 * Missing pads give Invalid, and missing results give Unknown.
 */
package quality;

import com.evvazo.capture.Quality;

import kotlin.jvm.internal.Intrinsics;

import app.measure.Horizon;
import app.measure.SigmaInterval;

import app.evrilix.PadResult;
import app.evrilix.ResultAnalyzer;

import sampling.PadSample;

public final class PadQualityEvaluator implements ResultAnalyzer {
	@Override
	public Quality analyze(Iterable<? extends PadSample> pads) {
		Intrinsics.checkNotNullParameter(pads, "pads");

		PadSample testPad = null;

		// pads is walked three times, so it must yield the same elements on each pass; the first
		// pad with each name wins.
		for(PadSample pad : pads) {
			if (Intrinsics.areEqual(pad.getName(), "test")) {
				testPad = pad;
				break;
			}
		}

		PadSample controlPad = null;

		for(PadSample pad : pads) {
			if (Intrinsics.areEqual(pad.getName(), "control")) {
				controlPad = pad;
				break;
			}
		}

		PadSample blankPad = null;

		for(PadSample pad : pads) {
			if (Intrinsics.areEqual(pad.getName(), "blank")) {
				blankPad = pad;
				break;
			}
		}

		if (testPad != null && controlPad != null && blankPad != null) {
			PadResult testResult = testPad.getResult();
			PadResult controlResult = controlPad.getResult();
			PadResult blankResult = blankPad.getResult();
			if (testResult != null && controlResult != null && blankResult != null) {
				// Signal span n; for example, a control mean of 180 and a blank mean of 40 give n
				// = 140, which rates Good.
				double n = controlResult.getValue().getMean() - blankResult.getValue().getMean();
				if (n < 0.0) {
					return Quality.Invalid;
				}

				if (n >= 0.0 && n < 25.0) {
					return Quality.Unusable;
				}

				Quality qresult;
				if (n >= 25.0 && n < 50.0) {
					qresult = Quality.Poor;
				} else if (n >= 50.0 && n < 100.0) {
					qresult = Quality.Fair;
				} else if (n >= 100.0 && n < 150.0) {
					qresult = Quality.Good;
				} else if (n >= 150.0 && n < 200.0) {
					qresult = Quality.VeryGood;
				} else {
					// An n of 1000 or more, or NaN, falls through every band and yields Unknown.
					if (!(n >= 200.0) || !(n < 1000.0)) {
						return Quality.Unknown;
					}

					qresult = Quality.Perfect;
				}

				// The test value's sigma interval must lie between the blank and the control values.
				SigmaInterval interval = testResult.getValue().sigmaInterval(Horizon.Sigma.getSeconds());
				// Both bounds are strict, so an interval whose max equals the blank mean fails and
				// yields UpsideDown.
				if (interval.getMax() > blankResult.getValue().getMean() && interval.getMin() < controlResult.getValue().getMean()) {
					double error = testResult.getError();
					Quality errorQuality;
					if (error >= 0.0 && error < 12.5) {
						errorQuality = Quality.Perfect;
					} else if (error >= 12.5 && error < 25.0) {
						errorQuality = Quality.VeryGood;
					} else if (error >= 25.0 && error < 50.0) {
						errorQuality = Quality.Good;
					} else if (error >= 50.0 && error < 75.0) {
						errorQuality = Quality.Fair;
					} else if (error >= 75.0 && error < 100.0) {
						errorQuality = Quality.Poor;
					} else {
						// An error of 1000 or more, a negative error or NaN leaves the signal
						// grade unchanged.
						if (!(error >= 100.0) || !(error < 1000.0)) {
							return qresult;
						}

						errorQuality = Quality.Unusable;
					}

					// The grade with the lower getScore() wins; with Good from the signal and Fair
					// from an error of 60, the result is Fair if Fair scores lower.
					if (qresult.getScore() > errorQuality.getScore()) {
						qresult = errorQuality;
					}

					return qresult;
				}

				return Quality.UpsideDown;
			} else {
				return Quality.Unknown;
			}
		} else {
			return Quality.Invalid;
		}
	}
}
