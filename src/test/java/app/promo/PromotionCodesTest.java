/*
 * Exercises the promotion registry, which turns typed codes into settings changes. Each test
 * starts from a fresh settings singleton, cleared by reflection, with the app's tiles registered
 * on it. findPromotion matches a code to a tile, enables it and flips its setting, and
 * disablePromotion undoes that. The tests cover time-based codes, two PdG tiles that share one
 * flag, and a tile whose code works at any time.
 */
package app.promo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.model.AppSettings;
import app.model.PromotionRegistry;
import group.GroupItem;
import group.GroupLoader;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromotionCodesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AppSettings settings;

    /** Registers the tiles the way the app's promotion factories do. */
    public static void registerTiles(Context context, AppSettings settings) {
        // The factory builds all six tiles anew on each call, using the context and settings the
        // registry passes in.
        settings.getPromotions().registerFactory(new GroupLoader() {
            @Override
            public GroupItem[] buildItems(Context ctx, AppSettings s) {
                return new GroupItem[] {new DeveloperModePromo(s), new ExpertModePromo(s), new StagingServerPromo(s),
                        new TestNotificationsPromo(s), new UploadDisabledPromo(s), new ProductRegistrationPromo(ctx, s)};
            }
        });
    }

    /** The minute and hour now, as the time-code tiles want them. */
    public static String timeCode() {
        Calendar now = Calendar.getInstance();
        // Minute, then hour, joined without padding or separator: 09:05 gives 59 and 14:30 gives
        // 3014.
        return "" + now.get(Calendar.MINUTE) + now.get(Calendar.HOUR_OF_DAY);
    }

    @Before
    public void freshSettings() throws Exception {
        // Clears the static singleton so getInstance builds new settings, and flags or factories
        // registered in earlier tests do not leak in.
        java.lang.reflect.Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        settings = AppSettings.Companion.getInstance(context);
        registerTiles(context, settings);
    }

    @Test
    public void timeCodesEnableOnlyTheirTile() {
        PromotionRegistry registry = settings.getPromotions();
        // A trailing 1 can never match, because the time code always has at least two digits; the
        // refused code leaves developer mode off.
        assertNull(registry.findPromotion("c-devmode-1"));
        assertFalse(settings.isDevMode());
        assertTrue(registry.findPromotion("C-DevMode-" + timeCode()) instanceof DeveloperModePromo);
        assertTrue(settings.isDevMode());
        // Enabling one tile leaves the other tiles' settings untouched.
        assertFalse(settings.isExpertModeEnabled());
        // wrong course letter and unknown letter
        assertNull(registry.findPromotion("s-expert-" + timeCode()));
        assertNull(registry.findPromotion("x-expert-" + timeCode()));
        assertNull(registry.findPromotion("devmode"));
    }

    @Test
    public void pdgTilesShareTheFlagAndAreToldApartByTheirOffsets() {
        PromotionRegistry registry = settings.getPromotions();
        // The PdG tiles come from a second factory, registered on top of the app's tiles.
        registry.registerFactory(new app.promotions.SecondaryPromotionFactory());
        assertTrue(registry.findPromotion("s-measurePdG4") instanceof MeasurePdG4Promo);
        assertTrue(settings.isMeasurePdGEnabled());
        // Both tiles set the same flag, so visibility, not the flag, shows which one was entered:
        // only the tile whose code was used shows.
        assertFalse(new MeasurePdGPromo(context, settings).isVisible());
        assertTrue(new MeasurePdG4Promo(context, settings).isVisible());
        // the other tile takes over, then a reset turns both off
        registry.enablePromotion(new MeasurePdGPromo(context, settings));
        assertFalse(new MeasurePdG4Promo(context, settings).isVisible());
        assertTrue(registry.disablePromotion(new MeasurePdGPromo(context, settings)));
        assertFalse(settings.isMeasurePdGEnabled());
        assertTrue(registry.getActivePromotions().isEmpty());
        // the study code's month is past
        assertNull(registry.findPromotion("s-tulm-202206"));
    }

    @Test
    public void uploadTileTakesAnyCodeAndResetUndoesIt() {
        PromotionRegistry registry = settings.getPromotions();
        GroupItem upload = registry.findPromotion("c-disableUpload");
        assertTrue(upload instanceof UploadDisabledPromo);
        assertTrue(settings.isUploadDisabled());
        assertTrue(registry.disablePromotion(upload));
        assertFalse(settings.isUploadDisabled());
        // A second disable returns false because nothing is active any more. Enable returns the
        // very same tile instance and sets the flag again.
        assertFalse(registry.disablePromotion(upload));
        assertSame(upload, registry.enablePromotion(upload));
        assertTrue(settings.isUploadDisabled());
    }
}
