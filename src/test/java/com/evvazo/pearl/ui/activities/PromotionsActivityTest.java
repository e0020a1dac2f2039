/*
 * Checks the promotions screen under Robolectric. A typed code is either refused or accepted, and
 * an accepted code shows up as a row and turns its setting on. Deleting that row turns the setting
 * off until the snackbar's undo brings it back.
 */
package com.evvazo.pearl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.model.AppSettings;
import app.promotions.PrimaryPromotionFactory;
import app.promotions.SecondaryPromotionFactory;
import com.evvazo.pearl.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromotionsActivityTest {
    private AppSettings settings;

    @Before
    public void freshSettings() throws Exception {
        // Clearing the static instance field by reflection means getInstance below is not handed
        // an AppSettings left behind by another test.
        java.lang.reflect.Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        settings = AppSettings.Companion.getInstance(RuntimeEnvironment.getApplication());
        // as MainActivity registers them
        settings.getPromotions().registerFactory(new PrimaryPromotionFactory());
        settings.getPromotions().registerFactory(new SecondaryPromotionFactory());
    }

    @Test
    public void typedCodeIsListedDeletedAndRestoredWithUndo() {
        PromotionsActivity activity = Robolectric.buildActivity(PromotionsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerList);
        EditText field = activity.findViewById(R.id.editTextNewPromoName);

        // an expired study code is refused and stays in the field
        field.setText("s-tulm-202206");
        // The screen acts on the editor action. A refused code adds no row and keeps its text in
        // the field, so the user can correct it.
        field.onEditorAction(6);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("s-tulm-202206", field.getText().toString());

        field.setText("s-measurePdG");
        field.onEditorAction(6);
        assertEquals("", field.getText().toString());
        assertTrue(settings.isMeasurePdGEnabled());
        // A RecyclerView creates no child views until it has been measured and laid out, so
        // without these two calls getChildCount would stay 0 and the row's header could not be
        // read.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        assertEquals(1, list.getChildCount());
        assertEquals(activity.getString(R.string.promo_pdg_name),
                ((TextView) list.getChildAt(0).findViewById(R.id.headerView)).getText().toString());

        // the row's delete button, then the snackbar's undo
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        assertFalse(settings.isMeasurePdGEnabled());
        assertEquals(0, list.getAdapter().getItemCount());
        // The snackbar is shown through work posted to the main looper. That work must run before
        // the snackbar's action view exists to be found and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        assertTrue(settings.isMeasurePdGEnabled());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
