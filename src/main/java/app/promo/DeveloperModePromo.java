/*
 * Tile that switches the developer mode setting on and off. It shows while that setting is on,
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
 * Promotional tile, labeled as 'Developer mode'.
 */
public final class DeveloperModePromo extends GroupItem {
    private final AppSettings settings;

    public DeveloperModePromo(AppSettings settings) {
        super(CourseType.Evvazo,
                "devmode",
                "Developer Mode",
                R.string.promo_devMode_name,
                R.string.promo_devMode_details,
                0,
                false);
        Intrinsics.checkNotNullParameter(settings, "settings");
        this.settings = settings;
    }

    public void onSelect() {
        settings.setDevMode(true);
    }

    /**
     * Visibility mirrors the flag, so the tile appears only after it has been selected, and
     * disappears on reset.
     */
    public boolean isVisible() {
        return settings.isDevMode();
    }

    protected boolean validateCode(String code) {
        Intrinsics.checkNotNullParameter(code, "code");
        return this.isCurrentTimeCode(code);
    }

    public void onReset() {
        settings.setDevMode(false);
    }


}
