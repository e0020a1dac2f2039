/*
 * Tile that enables PdG measurement with the extended set of notifier offsets. Selecting it turns
 * the PdG setting on and gives the shared PredictionNotifier EXTENDED_OFFSETS; reset turns the
 * setting off and restores DEFAULT_OFFSETS. It is visible only while the setting is on and the
 * notifier's intervals equal the extended offsets element by element. So as long as the two offset
 * arrays differ, it never shows at the same time as the default-offset PdG tile, which uses the
 * same setting.
 */
package app.promo;

import android.content.Context;

import app.chart.PredictionNotifier;
import app.model.AppSettings;
import kotlin.jvm.internal.Intrinsics;
import com.evvazo.pearl.R;
import group.CourseType;
import group.GroupItem;

import java.util.Arrays;

/**
 * Promotional tile.
 */
public final class MeasurePdG4Promo extends GroupItem {
    private final Context context;
    private final AppSettings settings;
    /**
     * Always true, so isSelected always reports true.
     */
    private final boolean active;

    public MeasurePdG4Promo(Context context, AppSettings settings) {
        super(CourseType.Study,
                "measurePdG4",
                "Measure PdG",
                R.string.promo_pdg4_name,
                R.string.promo_pdg4_details,
                2,
                false);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(settings, "settings");
        this.context = context;
        this.settings = settings;
        this.active = true;
    }

    public void onSelect() {
        settings.setMeasurePdGEnabled(true);
        PredictionNotifier notifier = PredictionNotifier.Companion.getInstance(context);

        Integer[] offsets = PredictionNotifier.Companion.getEXTENDED_OFFSETS();
        notifier.setIntervals(offsets);
    }

    public boolean isSelected() {
        return active;
    }

    public boolean isVisible() {
        boolean rs = false;

        // Arrays.equals compares element by element and treats two null arrays as equal. For
        // example, after onReset the intervals are DEFAULT_OFFSETS, so this tile stays hidden even
        // if the setting is later switched on elsewhere.
        if (this.settings.isMeasurePdGEnabled()) {
            Integer[] fallback = PredictionNotifier.Companion.getEXTENDED_OFFSETS();
            PredictionNotifier pn = PredictionNotifier.Companion.getInstance(context);
            Integer[] userDays = pn.getIntervals();

            // the tile is visible while the tracked days equal the fallback days
            boolean fallbackRangeApplies = java.util.Arrays.equals(fallback, userDays);
            if (fallbackRangeApplies) {
                rs = true;
            }
        }

        return rs;
    }

    public void onReset() {
        this.settings.setMeasurePdGEnabled(false);
        PredictionNotifier notifier = PredictionNotifier.Companion.getInstance(context);
        notifier.setIntervals(PredictionNotifier.Companion.getDEFAULT_OFFSETS());
    }


}
