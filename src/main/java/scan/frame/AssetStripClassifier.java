/*
 * Builds, at construction time, a list of handle calibration colours for each bundled test strip
 * and classifies an observed handle colour against them. The constructor loads each configured
 * strip from assets, reads the colours of its "handle" landmark and converts them from ARGB to
 * CiColor. Configurations with an empty strip name get no entry. A strip without that landmark or
 * its colours keeps an empty colour list. classify scans every colour of every entry, and
 * countLoaded and describe report on the same list.
 */
package scan.frame;

import android.content.Context;
import android.text.TextUtils;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

import com.evvazo.capture.AssetLoader;
import com.evvazo.capture.TestStrip;

import imaging.CiColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads handle colours from bundled test strip assets to classify observed colours.
 */
public final class AssetStripClassifier implements StripClassifier {
    /**
     * Assigned once in the constructor, in configuration order, and not changed afterwards.
     */
    private final List<StripEntry> entries;

    static final class StripEntry {
        private final ActivityConfig assessment;
        private final TestStrip strip;
        private final List<CiColor> handleColors;

        public final ActivityType getActivity() {
            return assessment.getActivityType();
        }

        public final List<CiColor> getHandleColors() {
            return handleColors;
        }

        public final TestStrip getStrip() {
            return strip;
        }

        /**
         * Stores the handle colours of one test strip.
         */
        public StripEntry(
                ActivityConfig assessment,
                TestStrip strip,
                List<CiColor> handleColors
        ) {
            this.assessment = assessment;
            this.strip = strip;
            this.handleColors = handleColors;
        }
    }

    public AssetStripClassifier(
            Context context,
            List<? extends ActivityConfig> initialAssessments
    ) {
        AssetLoader loader = new AssetLoader(context);
        List<StripEntry> loaded = new ArrayList<>();

        for (ActivityConfig configuration : initialAssessments) {
            TestStrip strip;
            List<CiColor> handleColors;

            // Skipped configurations never appear in classify, countLoaded or describe.
            if (configuration.getTestStripName().isEmpty()) {
                continue;
            }
            strip = TestStrip.Companion.createFromBundle(loader, configuration.getTestStripName());

            handleColors = null;
            TestStrip.Landmark landmark = strip.findLandmark("handle");
            if (landmark != null) {
                Integer[] colors = landmark.getColors();
                if (colors != null) {
                    handleColors = new ArrayList<CiColor>(colors.length);
                    for (int color : colors) {
                        handleColors.add(CiColor.Companion.fromArgb(color));
                    }
                }
            }
            // A missing landmark or colour array leaves null here. The empty list lets classify
            // iterate nothing for this entry and keeps countLoaded from counting it.
            if (handleColors == null) {
                handleColors = Collections.emptyList();
            }

            loaded.add(new StripEntry(configuration, strip, handleColors));
        }

        entries = loaded;
    }

    @Override
    public ActivityType classify(CiColor handleColor, CiColor bottomColor) {
        // Two tiers: a colour distance below 0.036 gives a primary match, and otherwise a largest
        // channel difference below 25 gives a fallback. Strict comparisons mean the first of equal
        // candidates is kept.
        ActivityType bestMatch = ActivityType.UnknownActivity;
        ActivityType fallbackMatch = bestMatch;
        double bestDistance = Double.MAX_VALUE;
        int bestChannelDelta = Integer.MAX_VALUE;

        for (StripEntry entry : entries) {
            List<CiColor> calibrationColors = entry.getHandleColors();

            for (CiColor calibration : calibrationColors) {
                double distance = calibration.differenceTo(handleColor);
                // Example: calibration distances 0.02 for strip A, then 0.01 for B, give B. A
                // distance of 0.02 seen after B falls into the else branch and can only affect the
                // fallback.
                if (distance < 0.036 && distance < bestDistance) {
                    bestMatch = entry.getActivity();
                    bestDistance = distance;
                } else {
                    int channelDelta = handleColor.maxChannelDifference(calibration);
                    if (channelDelta < 25 && channelDelta < bestChannelDelta) {
                        fallbackMatch = entry.getActivity();
                        bestChannelDelta = channelDelta;
                    }
                }
            }
        }

        // A colour-distance match wins over a channel-difference match.
        if (bestMatch != ActivityType.UnknownActivity) {
            return bestMatch;
        }
        return fallbackMatch;
    }

    /**
     * Counts only entries that have at least one handle colour.
     */
    public final int countLoaded() {
        int count = 0;
        for (StripEntry entry : entries) {
            if (!entry.getHandleColors().isEmpty()) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Joins every entry's strip name with ", ", including strips that have no handle colours.
     */
    public final String describe() {
        List<CharSequence> names = new ArrayList<CharSequence>();
        for (StripEntry entry : entries) {
            names.add(entry.getStrip().getStripName());
        }
        return TextUtils.join(", ", names);
    }
}
