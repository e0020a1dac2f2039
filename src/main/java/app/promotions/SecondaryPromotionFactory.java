/*
 * Supplies the three study tiles, each built from the context and the settings.
 */
package app.promotions;

import android.content.Context;

import app.model.AppSettings;
import app.promo.MeasurePdG4Promo;
import app.promo.MeasurePdGPromo;
import app.promo.ParticipateInStudyPromo;

import group.GroupItem;
import group.GroupLoader;

/**
 * The study tiles: PdG measurement (two schedules) and study participation.
 */
public final class SecondaryPromotionFactory implements GroupLoader {
    @Override
    public GroupItem[] buildItems(Context context, AppSettings settings) {
        // Each call returns new tile objects in this fixed order.
        return new GroupItem[] {
                new MeasurePdGPromo(context, settings),
                new MeasurePdG4Promo(context, settings),
                new ParticipateInStudyPromo(context, settings),
        };
    }
}
