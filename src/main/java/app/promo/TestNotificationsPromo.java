/*
 * Tile that switches the user notification test setting on and off. It shows while that setting is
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
 * Promotional tile, labeled as 'Test notifications'.
 */
public final class TestNotificationsPromo extends GroupItem {
    private final AppSettings settings;

    public TestNotificationsPromo(AppSettings settings) {
        super(
                CourseType.Evvazo,
                "notifications",
                "Test Notifications Mode",
                R.string.promo_notifications_name,
                R.string.promo_notifications_details,
                0,
                false);
        Intrinsics.checkNotNullParameter(settings, "settings");
        this.settings = settings;
    }

    public void onSelect() {
        settings.setUserNotificationTestEnabled(true);
    }

    /**
     * Visibility mirrors the flag, so the tile appears only after it has been selected, and
     * disappears on reset.
     */
    public boolean isVisible() {
        return settings.isUserNotificationTestEnabled();
    }

    protected boolean validateCode(String code) {
        Intrinsics.checkNotNullParameter(code, "code");
        return this.isCurrentTimeCode(code);
    }

    public void onReset() {
        settings.setUserNotificationTestEnabled(false);
    }


}
