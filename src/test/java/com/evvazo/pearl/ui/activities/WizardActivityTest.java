package com.evvazo.pearl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evvazo.pearl.R;
import com.google.zxing.client.android.Intents;

import java.util.Arrays;
import java.util.List;

import app.camera.AdditionalMenstruationPage;
import app.camera.KitPage;
import app.model.AppSettings;
import app.model.CalendarDate;
import app.model.DeviceType;
import app.model.ProfileData;
import app.timeline.DeleteOnSwipeCallback;
import app.timeline.MenstruationAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {
    private static final CalendarDate LAST = CalendarDate.today().minusDays(3);
    private WizardActivity wizard;

    @Before
    public void startWizard() {
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void next() {
        wizard.findViewById(R.id.button_next).performClick();
        idle();
    }

    private Fragment page() {
        return wizard.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Welcome (consent), planned usage, age and last period, up to the extra-periods page. */
    private void walkToExtraPeriods() {
        next(); // no consent yet: the page stays
        assertTrue(page() instanceof app.camera.WizardWelcomePage);
        wizard.findViewById(R.id.check1).performClick();
        next();
        wizard.findViewById(R.id.buttonTTC).performClick();
        next();
        ((NumberPicker) wizard.findViewById(R.id.valueSelector)).setValue(11); // 30 years
        next();
        ((DatePicker) wizard.findViewById(R.id.pickerMenstruationDate)).updateDate(LAST.getYear(), LAST.getMonth() - 1, LAST.getDay());
        next();
        assertTrue(page() instanceof AdditionalMenstruationPage);
    }

    private RecyclerView list() {
        RecyclerView rv = wizard.findViewById(R.id.recyclerList);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    /** Taps the "add more" row and picks the given day in the dialog. */
    private void addPeriod(CalendarDate date) {
        RecyclerView rv = list();
        rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1).itemView.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonth() - 1, date.getDay());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<CalendarDate> shownDates() {
        return ((MenstruationAdapter) list().getAdapter()).getItems();
    }

    private ProfileData finishFromKitPage() {
        assertTrue(page() instanceof KitPage);
        wizard.findViewById(R.id.button_skip).performClick();
        idle();
        next(); // notifications: Allow
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        return new ProfileData(shadowOf(wizard).getResultIntent());
    }

    @Test
    public void firstRunWalksThePagesAndReturnsTheProfile() {
        walkToExtraPeriods();
        CalendarDate earlier = LAST.minusDays(30);
        addPeriod(earlier);
        next();
        ProfileData profile = finishFromKitPage();

        assertTrue(profile.isCompleted());
        assertEquals(DeviceType.TTC, profile.getPlannedUsage());
        assertEquals(CalendarDate.today().plusYears(-30), profile.getDateOfBirth());
        assertTrue(profile.getNotificationsEnabled());
        assertEquals(Arrays.asList(LAST, earlier), profile.getMenstruationDates());
        AppSettings settings = AppSettings.Companion.getInstance(wizard);
        settings.saveWizardData(profile);
        assertTrue(settings.isWizardCompleted());
    }

    @Test
    public void backOnTheFirstPageClosesWithoutAResult() {
        wizard.onBackPressed();
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wizard).getResultCode());
    }

    @Test
    public void scannedCodeIsRefusedWithoutTheKeyAndTheAppStaysInDemoMode() {
        walkToExtraPeriods();
        next();
        next(); // the kit page's Next starts the scan
        Intent scan = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(RegistrationActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(RegistrationActivity.class, scan).setup().get()
                .findViewById(R.id.barcode_scanner).isShown());

        String code = "PEARL-0001-0002-0201\r\n" + Base64.encodeToString(new byte[64], Base64.NO_WRAP);
        shadowOf(wizard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
        idle();

        assertEquals(wizard.getString(R.string.registration_validation_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.Companion.getInstance(wizard).isDemoModeEnabled());
        assertFalse(ReflectionHelpers.<android.view.View>getField(page(), "productCodeText").isShown());
        ProfileData profile = finishFromKitPage();
        assertEquals("", profile.getRegistrationContent());
    }

    @Test
    public void extraDatesSurviveGoingBackToTheLastPeriodAndOnAgain() {
        walkToExtraPeriods();
        CalendarDate earlier = LAST.minusDays(28);
        addPeriod(earlier);
        wizard.onBackPressed();
        idle();
        next();
        assertEquals(Arrays.asList(LAST, earlier), shownDates());
        next();
        assertEquals(Arrays.asList(LAST, earlier), finishFromKitPage().getMenstruationDates());
    }

    @Test
    public void swipeDeleteOfAnExtraDateCanBeUndone() {
        walkToExtraPeriods();
        CalendarDate first = LAST.minusDays(28);
        CalendarDate second = first.minusDays(28);
        addPeriod(first);
        addPeriod(second);
        DeleteOnSwipeCallback swipe = ReflectionHelpers.getField(page(), "hlp");
        RecyclerView rv = list();

        swipe.onSwiped(rv.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals("the last period stays", 3, shownDates().size());
        swipe.onSwiped(rv.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        idle();
        assertEquals(Arrays.asList(LAST, second), shownDates());

        wizard.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
        assertEquals(Arrays.asList(LAST, first, second), shownDates());
    }

    @Test
    public void aRotationKeepsThePageAndItsTitle() {
        ActivityController<WizardActivity> controller = Robolectric.buildActivity(WizardActivity.class).setup();
        wizard = controller.get();
        wizard.findViewById(R.id.check1).performClick();
        next();
        wizard = controller.recreate().get();
        idle();
        assertEquals(wizard.getString(R.string.wizard_plannedusage_title),
                String.valueOf(((Toolbar) wizard.findViewById(R.id.main_toolbar)).getTitle()));
        wizard.findViewById(R.id.buttonTTC).performClick();
        next();
        assertTrue(page() instanceof app.camera.AgeWizardFragment);
    }
}
