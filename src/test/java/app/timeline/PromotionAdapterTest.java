package app.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.model.AppSettings;
import app.promo.PromotionCodesTest;
import app.promo.UploadDisabledPromo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromotionAdapterTest {
    @Test
    public void codesAreListedDeletedAndRestoredWithUndo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppSettings settings = AppSettings.Companion.getInstance(context);
        PromotionCodesTest.registerTiles(context, settings);
        PromotionAdapter adapter = new PromotionAdapter(context, settings);
        assertEquals(0, adapter.getItemCount());

        assertNull(adapter.addPromotion("c-devmode-0"));
        assertTrue(adapter.addPromotion("c-disableUpload") instanceof UploadDisabledPromo);
        adapter.addPromotion("c-devmode-" + PromotionCodesTest.timeCode());
        assertEquals(2, adapter.getItemCount());

        // the upload tile is now second: delete it, then undo
        assertTrue(adapter.removeAt(1) instanceof UploadDisabledPromo);
        assertFalse(settings.isUploadDisabled());
        assertEquals(1, adapter.getItemCount());
        assertTrue(adapter.undoRemove());
        assertTrue(settings.isUploadDisabled());
        assertEquals(2, adapter.getItemCount());
        assertFalse(adapter.undoRemove());
        // a new adapter lists what is active
        assertEquals(2, new PromotionAdapter(context, settings).getItemCount());
    }
}
