/*
 * Tile that enables PdG measurement with the default notifier offsets. Selecting it turns the PdG
 * setting on and gives the shared PredictionNotifier DEFAULT_OFFSETS, and reset turns the setting
 * off and sets the same default offsets. It is visible only while the setting is on and the
 * notifier's intervals equal the default offsets element by element. So it stays hidden while the
 * extended-offset PdG tile is in effect, as long as the two arrays differ.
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
 * Promotional tile, labeled as 'Measure PdG'.
 */
public final class MeasurePdGPromo extends GroupItem {
    private final Context context;

    private final AppSettings settings;

    /**
     * Always true, so isSelected always reports true.
     */
    private final boolean active;


    public MeasurePdGPromo(Context context, AppSettings settings) {
        super(CourseType.Study,
                "measurePdG",
                "Measure PdG",
                R.string.promo_pdg_name,
                R.string.promo_pdg_details,
                1,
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

        Integer[] offsets = PredictionNotifier.Companion.getDEFAULT_OFFSETS();
        notifier.setIntervals(offsets);
    }

    public boolean isSelected() {
        return active;
    }

    public boolean isVisible() {
        boolean rs = false;

        // Arrays.equals compares element by element and treats two null arrays as equal. Intervals
        // changed to any other array, such as the extended offsets, hide this tile even while the
        // setting is on.
        if (this.settings.isMeasurePdGEnabled()) {
            Integer[] defaultOffsets = PredictionNotifier.Companion.getDEFAULT_OFFSETS();
            PredictionNotifier pn = PredictionNotifier.Companion.getInstance(context);
            Integer[] userDays = pn.getIntervals();

            // the tile is visible while the tracked days equal the default offsets
            boolean fallbackRangeApplies = java.util.Arrays.equals(defaultOffsets, userDays);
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
