/*
 * Tile that switches the upload-disabled setting on and off. It shows while uploads are disabled,
 * selecting it disables them, and resetting enables them again. It does not override validateCode.
 */
package app.promo;

import app.model.AppSettings;
import kotlin.jvm.internal.Intrinsics;
import com.evvazo.pearl.R;
import group.CourseType;
import group.GroupItem;

public final class UploadDisabledPromo extends GroupItem {
    private final AppSettings settings;

    public UploadDisabledPromo(AppSettings settings) {
        super(CourseType.Evvazo,
                "disableUpload",
                "Upload disabled",
                R.string.promo_upload_name,
                R.string.promo_upload_details,
                128,
                false);
        Intrinsics.checkNotNullParameter(settings, "settings");
        this.settings = settings;
    }


    public void onSelect() {
        settings.setUploadDisabled(true);
    }

    /**
     * Visibility mirrors the flag, so the tile appears only after it has been selected.
     */
    public boolean isVisible() {
        return settings.isUploadDisabled();
    }

    public void onReset() {
        settings.setUploadDisabled(false);
    }
}
