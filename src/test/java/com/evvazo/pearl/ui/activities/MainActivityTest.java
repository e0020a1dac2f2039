/*
 * Runs MainActivity under Robolectric from the launcher intent, from reminder intents, and after a
 * finished or unfinished onboarding. It checks the wizard hand-off, the main tabs and toolbar,
 * drawer targets and developer items, the reminder's Yes and No actions, and an early teardown.
 * Before each test the model state, the BackendManager singleton and the AppSettings listener list
 * are reset; after it the list is cleared again. launch builds the activity and idles the main
 * looper, and onboarded stores a completed profile and periods. tab and drawer read what the pager
 * and navigation drawer hold or start.
 */
package com.evvazo.pearl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.evvazo.pearl.R;
import com.evvazo.pearl.alarms.AlarmReceiver;
import com.google.android.material.navigation.NavigationView;
import com.github.mikephil.charting.charts.CombinedChart;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.backend.BackendManager;
import app.backend.TaskRepository;
import app.camera.CycleOverviewFragment;
import app.camera.MainTabBaseFragment;
import app.camera.MainTabsTest;
import app.chart.CalendarDateInfo;
import app.measure.PhysicalValue;
import app.timeline.TabsPagerAdapter;
import com.squareup.timessquare.CalendarPickerView;
import app.chart.ModelProvider;
import app.chart.ModelProviderTest;
import app.chart.NotificationAgent;
import app.chart.ReminderType;
import app.model.AlarmTime;
import app.model.AppSettings;
import app.model.CalendarDate;
import app.model.Moment;
import app.model.ProfileData;
import app.model.WizardModel;
import app.notify.NotificationHelper;
import app.tasks.BackendSyncTask;
import app.tooltip.ConfirmationDialog;

/** MainActivity started as the launcher starts it, and the jobs that hang off it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so tests can send newIntent or drive the lifecycle after launch.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** A new process; settings listeners are process-wide and bound to the preferences by the first one. */
    @Before
    public void freshProcess() throws Exception {
        ModelProviderTest.freshProcess();
        // Reflection clears the static "instance" field, so the next access builds a new
        // BackendManager.
        ReflectionHelpers.setStaticField(BackendManager.class, "instance", null);
        ((java.util.List<?>) ReflectionHelpers.getStaticField(AppSettings.class, "listeners")).clear();
    }

    @After
    public void endProcess() {
        ((java.util.List<?>) ReflectionHelpers.getStaticField(AppSettings.class, "listeners")).clear();
    }

    private static void idle() {
        // idleFor advances the main looper clock by two seconds and runs every task due within
        // that span, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private MainActivity launch(Intent intent) {
        // setup runs create, start, resume and visible, and idle then runs the work those steps
        // posted.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        idle();
        return main;
    }

    private MainActivity launch() {
        // Only the intent's contents come from the launcher entry; the class started is always
        // MainActivity.
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Finished onboarding with five period starts, the last ten days ago. */
    private Moment onboarded() throws Exception {
        // The profile holds no period dates; the periods come from addPeriods, which returns the
        // last start.
        AppSettings.Companion.getInstance(context).saveWizardData(profile(true));
        Moment lastStart = ModelProviderTest.addPeriods(ModelProvider.registry.getOrCreate(context));
        ModelProviderTest.settle();
        return lastStart;
    }

    private static ProfileData profile(boolean completed, CalendarDate... periods) {
        // The profile is built through a wizard draft, and the completed flag decides whether
        // onboarding counts as done.
        WizardModel draft = new WizardModel();
        draft.setMenstruationDates(Arrays.asList(periods));
        ProfileData data = new ProfileData(null);
        data.applyDraft(draft);
        data.setCompleted(completed);
        return data;
    }

    private MainTabBaseFragment tab(int position) {
        ViewPager pager = main.findViewById(R.id.pagedContainer);
        return (MainTabBaseFragment) ((TabsPagerAdapter) pager.getAdapter()).getItem(position);
    }

    private Class<?> drawer(int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only when the item exists and is handled.
        assertTrue(nav.getMenu().performIdentifierAction(id, 0));
        idle();
        // Robolectric pops the next started intent here, so every drawer call checks only what its
        // own item started; items that start nothing, or start an intent with no component, give
        // null.
        Intent started = shadowOf(main).getNextStartedActivity();
        return started == null || started.getComponent() == null ? null : classOf(started);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class is turned into a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void firstRunOpensTheWizardWhoseProfileIsSavedAndItsPeriodsModelled() throws Exception {
        launch();
        ShadowActivity.IntentForResult wizard = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WizardActivity.class, classOf(wizard.intent));
        // The wizard is started for a result with request code 10101.
        assertEquals(10101, wizard.requestCode);

        // The last period started 3 days ago, with an earlier start 29 days before it; counting
        // the start as day 1, today is cycle day 4.
        CalendarDate last = CalendarDate.today().minusDays(3);
        // The wizard's result is delivered as the profile's intent.
        shadowOf(main).receiveResult(wizard.intent, Activity.RESULT_OK, profile(true, last.minusDays(29), last).getIntent());
        ModelProviderTest.settle();
        assertTrue(AppSettings.Companion.getInstance(context).isWizardCompleted());
        idle();
        TextView cycleDay = tab(1).requireView().findViewById(R.id.cycleDayView);
        assertEquals(context.getString(R.string.main_cycle_overview_cycle_day, 4), cycleDay.getText().toString());

        // Back from the wizard without a finished profile: the app closes.
        ModelProviderTest.freshProcess();
        // Clearing preferences removes the completed flag, so the next launch opens the wizard
        // again.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        launch();
        wizard = shadowOf(main).getNextStartedActivityForResult();
        // A canceled result carrying an unfinished profile makes main finish.
        shadowOf(main).receiveResult(wizard.intent, Activity.RESULT_CANCELED, profile(false).getIntent());
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenOpensOnTheCycleOverviewAndItsTabsAndToolbarAct() throws Exception {
        Moment lastStart = onboarded();
        ModelProvider.MutableModel model = ModelProvider.registry.getOrCreate(context);
        // An LH value is added 8 days after the last start, which gives the measurements chart an
        // entry later on.
        CalendarDateInfo lhDay = model.getDayStateAt(lastStart.plusDays(8).toDate()).toModel();
        lhDay.setLh(new PhysicalValue(20.0, 1.0));
        model.canChange(lhDay, "lh");
        ModelProviderTest.settle();
        launch();
        // With onboarding done, the launch starts no other activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        ViewPager pager = main.findViewById(R.id.pagedContainer);
        assertEquals(CycleOverviewFragment.class, tab(pager.getCurrentItem()).getClass());
        TextView cycleDay = tab(pager.getCurrentItem()).requireView().findViewById(R.id.cycleDayView);
        // The last start was 10 days ago, so the overview shows cycle day 11.
        assertEquals(context.getString(R.string.main_cycle_overview_cycle_day, 11), cycleDay.getText().toString());
        shadowOf(main).clickMenuItem(R.id.action_info);
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("InfoDialog"));

        // Calendar: a tap on a period day opens its entry; Today selects today again.
        drawer(R.id.nav_calendar_overview);
        View calendar = tab(pager.getCurrentItem()).requireView();
        // MainTabsTest.cell finds the calendar cell for the last period start.
        MainTabsTest.cell(calendar, lastStart.toDate()).performClick();
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("PearlInputDialog"));
        shadowOf(main).clickMenuItem(R.id.action_today);
        idle();
        CalendarPickerView picker = calendar.findViewById(R.id.calendar);
        // Today is compared by calendar day, so the time of day does not matter.
        assertTrue(Moment.companion.fromDate(picker.getSelectedDate()).isSameDay(Moment.companion.nowPlus(0.0)));

        // Measurements open on the current cycle, the one closed by the next period, with its LH value.
        drawer(R.id.nav_measurements_overview);
        View measurements = tab(pager.getCurrentItem()).requireView();
        // The cycle end is taken as the last start plus 28 days, formatted as day and short month,
        // and the title has to end with that text.
        String end = lastStart.plusDays(28).format("d MMM");
        assertTrue(((TextView) measurements.findViewById(R.id.cycleTitleLabel)).getText().toString().endsWith(end));
        CombinedChart chart = measurements.findViewById(R.id.defaultChartView);
        assertTrue(chart.getData().getLineData().getEntryCount() > 0);
    }

    @Test
    public void drawerOpensEachTargetAndItsHeaderShowsVersionAndDemoMode() throws Exception {
        onboarded();
        launch();
        assertEquals(SettingsActivity.class, drawer(R.id.nav_settings));
        assertEquals(QuickGuideActivity.class, drawer(R.id.nav_quickguide));
        for (int page : new int[]{R.id.nav_visit_imprint, R.id.nav_visit_privacy, R.id.nav_visit_regulatory, R.id.nav_visit_terms}) {
            assertEquals(ScrollableTextActivity.class, drawer(page));
        }
        // Shop and homepage are only required to be handled; the activities they start are not
        // checked.
        drawer(R.id.nav_shop);
        drawer(R.id.nav_visit_homepage);
        assertEquals(RegistrationActivity.class, drawer(R.id.nav_register));

        NavigationView nav = main.findViewById(R.id.nav_view);
        TextView version = nav.getMenu().findItem(R.id.menu_version).getActionView().findViewById(R.id.appVersionTextView);
        assertEquals("1.5.484", version.getText().toString());
        // The registration status line stays hidden in the header.
        assertEquals(View.GONE, nav.getHeaderView(0).findViewById(R.id.appRegistrationStatusTextView).getVisibility());
        // A long click copies the version text to the clipboard.
        assertTrue(version.performLongClick());
        assertEquals("1.5.484", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox that loads the native detector, whose versions the header shows
    public void developerMenuItemsDoWhatTheySay() throws Exception {
        onboarded();
        launch();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Developer items stay hidden until dev mode is switched on and the looper has idled.
        assertFalse(nav.getMenu().findItem(R.id.nav_developer_promotions).isVisible());
        AppSettings settings = AppSettings.Companion.getInstance(context);
        settings.setDevMode(true);
        idle();
        assertTrue(nav.getMenu().findItem(R.id.nav_developer_promotions).isVisible());
        assertEquals(View.VISIBLE, nav.getHeaderView(0).findViewById(R.id.buildInfoTextView).getVisibility());

        assertEquals(PromotionsActivity.class, drawer(R.id.nav_developer_promotions));
        assertEquals(CameraScannerActivity.class, drawer(R.id.nav_developer_test_camera));
        drawer(R.id.nav_developer_test_backend_sync);
        // A new repository reads tasks.bin back, so the queued BackendSyncTask must have been
        // stored, not only held in memory.
        assertTrue(new TaskRepository(context, "tasks.bin", true).loadTasks().stream().anyMatch(t -> t instanceof BackendSyncTask));

        ModelProvider.MutableModel model = ModelProvider.registry.getOrCreate(context);
        drawer(R.id.nav_developer_database_clear);
        // Clearing the database asks for confirmation under request code 10202, and adding test
        // data under 10102; the fertility model disappears and then returns.
        confirm(10202);
        ModelProviderTest.settle();
        assertEquals(null, model.getFertilityModel());
        drawer(R.id.nav_developer_test_add_data);
        confirm(10102);
        ModelProviderTest.settle();
        assertNotNull(model.getFertilityModel());

        drawer(R.id.nav_developer_test_notifications);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test-notifications item posts exactly one notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        drawer(R.id.nav_developer_test_clear_onboarding);
        // Clearing onboarding keeps dev mode on, while the full clear below also turns it off and
        // shows a toast.
        assertFalse(settings.isWizardCompleted());
        assertTrue(settings.isDevMode());
        drawer(R.id.nav_developer_test_clear);
        assertFalse(settings.isDevMode());
        assertEquals(context.getString(R.string.toast_preferences_cleared), ShadowToast.getTextOfLatestToast());
    }

    private void confirm(int requestCode) {
        // The dialog is found through the fragment manager that holds tab 1, under a tag made from
        // the request code.
        ConfirmationDialog dialog = (ConfirmationDialog) tab(1).getParentFragmentManager()
                .findFragmentByTag("ConfirmationDialog-" + requestCode);
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void periodStartedYesOpensThePeriodEntryAndNoRemindsTomorrow() throws Exception {
        onboarded();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("time_menstruation", AlarmTime.companion.encode(8, 0, true)).commit();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The reminder's alarm reaches AlarmReceiver, which shows it with its No and Yes actions.
        new NotificationAgent(context).scheduleNotification(ReminderType.HasMenstruationStarted, null, null, null);
        Intent alarm = shadowOf(periodReminder(alarms).operation).getSavedIntent();
        new AlarmReceiver().onReceive(context, alarm);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // Action 0 is No and action 1 is Yes.
        Intent no = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        Intent yes = shadowOf(shown.actions[1].actionIntent).getSavedIntent();

        launch(yes);
        // Opening through Yes clears the notification and shows the period entry dialog.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("PearlInputDialog"));

        ModelProviderTest.settle();
        // The alarm is delivered again to bring the notification back for the No path, and
        // disarmReminder then removes the pending alarm so that any alarm found later must come
        // from No.
        new AlarmReceiver().onReceive(context, alarm);
        NotificationHelper.companion.disarmReminder(context, ReminderType.HasMenstruationStarted, AlarmReceiver.class);
        assertNull(periodReminder(alarms));
        // No arrives as a new intent to the running activity rather than as a fresh launch.
        controller.newIntent(no);
        idle();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // Tomorrow is the start of today plus one day, in milliseconds; the new reminder must not
        // fire before it.
        long tomorrow = Moment.companion.nowPlus(0.0).startOfDay().plusDays(1).toDate().getTime();
        assertTrue(periodReminder(alarms).getTriggerAtMs() >= tomorrow);
    }

    private static ShadowAlarmManager.ScheduledAlarm periodReminder(AlarmManager alarms) {
        // This matches only on the reminder type, whatever component the intent targets.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (NotificationHelper.companion.getNotificationType(shadowOf(alarm.operation).getSavedIntent()) == ReminderType.HasMenstruationStarted) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void leavingWithinASecondOfAReminderTapIsQuiet() throws Exception {
        onboarded();
        Intent reminder = new Intent(context, MainActivity.class)
                .putExtra("notification_unique_id", ReminderType.DoMeasurement.getCode());
        controller = Robolectric.buildActivity(MainActivity.class, reminder).setup();
        // The testing tab would open a second later, on a screen that is gone by then.
        controller.pause().stop().destroy();
        // Idling for two seconds runs the delayed work after destroy; the test makes no assertion
        // and fails only if that work throws.
        idle();
    }
}
