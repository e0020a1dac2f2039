/*
 * Tile that switches the staging server mode setting on and off. It shows while that setting is
 * on, selecting it sets the flag, and resetting clears it. Entered codes are checked with the
 * inherited isCurrentTimeCode.
 */
package app.promo;

import app.model.AppSettings;
import kotlin.jvm.internal.Intrinsics;
import com.evvazo.pearl.R;
import group.CourseType;
import group.GroupItem;

/**
 * Promotional tile, labeled as 'Staging server'.
 */
public final class StagingServerPromo extends GroupItem {
    private final AppSettings settings;

    public StagingServerPromo(AppSettings settings) {
        super(CourseType.Evvazo,
                "staging",
                "Staging Server Mode",
                R.string.promo_stagingServerMode_name,
                R.string.promo_stagingServerMode_details,
                0,
                false);
        Intrinsics.checkNotNullParameter(settings, "settings");
        this.settings = settings;
    }

    public void onSelect() {
        settings.setStagingServerMode(true);
    }

    /**
     * Visibility mirrors the flag, so the tile appears only after it has been selected, and
     * disappears on reset.
     */
    public boolean isVisible() {
        return settings.isStagingServerMode();
    }

    protected boolean validateCode(String code) {
        Intrinsics.checkNotNullParameter(code, "code");
        return this.isCurrentTimeCode(code);
    }

    public void onReset() {
        settings.setStagingServerMode(false);
    }


}
