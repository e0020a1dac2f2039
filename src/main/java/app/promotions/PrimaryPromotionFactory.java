/*
 * Builds the six tiles for the app's own features, each given the shared settings. Only the
 * product registration tile also takes the context.
 */
package app.promotions;

import android.content.Context;

import app.model.AppSettings;
import app.promo.DeveloperModePromo;
import app.promo.ExpertModePromo;
import app.promo.ProductRegistrationPromo;
import app.promo.StagingServerPromo;
import app.promo.TestNotificationsPromo;
import app.promo.UploadDisabledPromo;

import group.GroupItem;
import group.GroupLoader;

/**
 * The app's own feature tiles: developer, expert and staging modes, test notifications, uploads off
 * and product registration.
 */
public final class PrimaryPromotionFactory implements GroupLoader {
    @Override
    public GroupItem[] buildItems(Context context, AppSettings settings) {
        // Each call creates a new array with new tiles, always in this order.
        return new GroupItem[] {
                new DeveloperModePromo(settings),
                new ExpertModePromo(settings),
                new StagingServerPromo(settings),
                new TestNotificationsPromo(settings),
                new UploadDisabledPromo(settings),
                new ProductRegistrationPromo(context, settings),
        };
    }
}
