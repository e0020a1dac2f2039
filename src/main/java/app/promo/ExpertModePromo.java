/*
 * Tile that switches the expert mode setting on and off. It shows while that setting is on,
 * selecting it sets the flag, and resetting clears it. Entered codes are checked with the
 * inherited isCurrentTimeCode.
 */
package app.promo;

import app.model.AppSettings;
import kotlin.jvm.internal.Intrinsics;
import com.evvazo.pearl.R;
import group.CourseType;
import group.GroupItem;

/**
 * Promotional tile, labeled as 'Expert mode'.
 */
public final class ExpertModePromo extends GroupItem {
    private final AppSettings settings;

    public ExpertModePromo(AppSettings settings) {
        super(CourseType.Evvazo,
                "expert",
                "Expert Mode",
                R.string.promo_expert_name,
                R.string.promo_expert_details,
                0,
                false);
        Intrinsics.checkNotNullParameter(settings, "settings");
        this.settings = settings;
    }

    public void onSelect() {
        settings.setExpertModeEnabled(true);
    }

    /**
     * Visibility mirrors the flag, so the tile appears only after it has been selected, and
     * disappears on reset.
     */
    public boolean isVisible() {
        return settings.isExpertModeEnabled();
    }

    protected boolean validateCode(String code) {
        Intrinsics.checkNotNullParameter(code, "code");
        return this.isCurrentTimeCode(code);
    }

    public void onReset() {
        settings.setExpertModeEnabled(false);
    }


}
