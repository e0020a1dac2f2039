/*
 * Runs the main screen: a pager of three tabs, a navigation drawer whose header shows version,
 * tokens and registration status, and a toolbar whose title and Today label follow the selected
 * tab. onCreate wires the settings, the model registry and the backend manager to listeners, opens
 * the wizard on a fresh start while the wizard is incomplete, and sends the launching intent
 * through handleNotificationIntent; onNewIntent does the same for later notification taps.
 * Settings callbacks redraw parts of the drawer header or refresh alarms. onActivityResult
 * dispatches by request code the results of the wizard, the confirmation dialogs, the registration
 * scanner and the web-address prompt. The view and settings fields are only assigned in onCreate,
 * so the other methods rely on it having run first; optionsMenu is the one field that may
 * legitimately still be null.
 */
package com.evvazo.pearl.ui.activities;

import activities.PhotoRepository;
import app.backend.BackendManager;
import app.backend.NetworkMonitor;
import app.camera.CalendarFragment;
import app.camera.CycleOverviewFragment;
import app.camera.MainTabBaseFragment;
import app.camera.MeasurementsFragment;
import app.chart.BackendTaskInjector;
import app.chart.CalendarDateInfo;
import app.chart.ModelProvider;
import app.chart.NotificationAgent;
import app.chart.NotificationScheduler;
import app.chart.PredictionNotifier;
import app.chart.ReminderType;
import app.activity3.ActivityConfig;
import app.activity3.ActivityType;
import app.model.AlarmTime;
import app.model.AppSettings;
import app.model.AppVersionStore;
import app.model.CalendarDate;
import app.model.Listener;
import app.model.Moment;
import app.model.ProfileData;
import app.model.PromotionRegistry;
import app.model.ScreenSecurity;
import app.notify.AppLinks;
import app.notify.NotificationHelper;
import app.notify.ProductRegistration;
import app.promotions.PrimaryPromotionFactory;
import app.promotions.SecondaryPromotionFactory;
import app.tasks.BackendSyncTask;
import app.timeline.TabsPagerAdapter;
import app.tooltip.ConfirmationDialog;
import app.tooltip.InputDialogFragment;
import app.util.Toaster;
import fertility.FertilityFixListener;
import logging.CrashlyticsLogger;
import com.evvazo.detector.cmsd.Detector;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.evvazo.pearl.R;
import com.evvazo.pearl.alarms.AlarmReceiver;
import com.evvazo.pearl.ui.controls.PagerDots;
import com.google.android.material.navigation.NavigationView;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the listener for settings changes, for tab fragments (title changes and host
 * readiness), for pager page changes and for network availability. onCreate registers it with the
 * settings, the pager and the backend manager, and onResume registers it again with the settings
 * and the backend manager; onDestroy removes it from both.
 */
public final class MainActivity extends AppCompatActivity implements Listener, MainTabBaseFragment.MainTabListener, ViewPager.OnPageChangeListener, NetworkMonitor.AvailabilityListener {
    /**
     * Singleton holder of the show-or-hide text helper that every drawer-header update uses.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Like the fields below, assigned once in onCreate. Reading it earlier goes through
     * Intrinsics.throwUninitializedPropertyAccessException, which throws, so the null assignment
     * that follows each such guard never takes effect.
     */
    private DrawerLayout drawer;
    private ViewPager pagedContainer;
    private NavigationView navView;
    private ActionBarDrawerToggle toggle;
    private TextView toolbarTitleView;
    /**
     * Settings singleton from AppSettings.Companion.getInstance; the source of every token, flag
     * and product code shown here, and the object this activity listens to.
     */
    private AppSettings prefs;
    /**
     * Owns the tab fragments in pager order; currentFragment indexes it by the pager position, and
     * drawer entries find a tab's position with indexOf on the fragment class.
     */
    private TabsPagerAdapter sectionsPagerAdapter;
    /**
     * Stays null until onCreateOptionsMenu runs, so updateTodayMenuItem checks it instead of using
     * the guard pattern.
     */
    private Menu optionsMenu;

    /*
     * Show or hide the developer menu and refresh the information in the navigation-menu,
     * which shows more details in developer-mode
     */
    private final void refreshDeveloperMenu(boolean devMode) {
        // Called from onCreate and from onFlagChanged, so the developer menu group, the build
        // details, the device token and the product code switch together whenever the developer
        // flag changes.
        NavigationView navigationView = navView;
        AppSettings appSettings = null;
        if (navigationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navView");
            navigationView = null;
        }
        navigationView.getMenu().setGroupVisible(R.id.menu_developer, devMode);
        // The version line is redrawn here because its build-info part exists only in developer
        // mode.
        updateVersionInfo(devMode);
        AppSettings deviceTokenSettings = prefs;
        if (deviceTokenSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            deviceTokenSettings = null;
        }
        // The tokens are redrawn because updateTokens hides the device token outside developer
        // mode, even though the token values did not change.
        String deviceToken = deviceTokenSettings.getDeviceToken();
        AppSettings userTokenSettings = prefs;
        if (userTokenSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            userTokenSettings = null;
        }
        String userToken = userTokenSettings.getUserToken();
        updateTokens(deviceToken, userToken, devMode);

        AppSettings productCodeSettings = prefs;
        if (productCodeSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            productCodeSettings = null;
        }
        // The product code is redrawn for the same reason: updateRegistrationStatus shows it only
        // in developer mode.
        String currentProductCode = productCodeSettings.getCurrentProductCode();
        AppSettings featureSettings = prefs;
        if (featureSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            featureSettings = null;
        }
        boolean isMeasurePdGEnabled = featureSettings.isMeasurePdGEnabled();
        AppSettings demoModeSettings = prefs;
        if (demoModeSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
        } else {
            appSettings = demoModeSettings;
        }
        // The guard above throws when prefs is unset, so appSettings always holds prefs by the
        // time this call runs.
        updateRegistrationStatus(currentProductCode, isMeasurePdGEnabled, devMode, appSettings.isDemoModeEnabled());
    }

    /**
     * Opens onboarding for a result; onActivityResult handles code 10101 and finishes this
     * activity when the returned profile is incomplete.
     */
    private final void openWizard() {
        Intent intent = new Intent(this, WizardActivity.class);
        startActivityForResult(intent, 10101);
    }

    @Override
    public void onSwitchChanged(AppSettings settings, boolean secure) {
        // Only the null check touches the settings argument; the flag is applied immediately, and
        // onResume applies the stored value again each time the screen returns.
        Intrinsics.checkNotNullParameter(settings, "prefs");
        ScreenSecurity.companion.setSecureFlag(this, secure);
    }

    /*
     * Update the information (version, build) in the navigation-menu; only display
     * detailed build-information if the app is in developer-mode
     */
    private final void updateVersionInfo(boolean devMode) {
        NavigationView navigationView = navView;
        if (navigationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navView");
            navigationView = null;
        }
        // The version entry in the drawer menu gets a custom action view so the text sits in a
        // TextView that can take the long-click listener set below.
        MenuItem versionItem = navigationView.getMenu().findItem(R.id.menu_version);
        final String versionString = "1.5.484";
        // The title is cleared so the version text appears only in the inflated action view and is
        // not shown twice.
        versionItem.setTitle("");
        versionItem.setActionView(R.layout.version_draweritem);
        TextView versionTextView = (TextView) versionItem.getActionView().findViewById(R.id.appVersionTextView);
        versionTextView.setText(versionString);
        NavigationView headerNavigationView = navView;
        if (headerNavigationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navView");
            headerNavigationView = null;
        }
        TextView textView = (TextView) headerNavigationView.getHeaderView(0).findViewById(R.id.buildInfoTextView);
        // format stays null outside developer mode; applyText then hides the build-info view, and
        // its long-click reaches copyVersion with null, which returns false and copies nothing.
        String format = null;
        if (devMode) {
            Detector.Companion detector = Detector.Companion;
            // The build line joins fixed build text with the detector's core version and native
            // library version, one per line.
            format = "20220113 (git-72624659)\nCMSD: " + detector.getCoreVersion() + "\nOpenCV: " + detector.getNativeVersion();
        }
        Companion companion = Companion;
        Intrinsics.checkNotNullExpressionValue(textView, "btv");
        Companion.applyText(companion, textView, format);
        // A long press on the version copies it to the clipboard through copyVersion.
        versionTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                boolean onVersionLongClick;
                onVersionLongClick = MainActivity.onVersionLongClick(MainActivity.this, versionString, view);
                return onVersionLongClick;
            }
        });
        // format is assigned twice, so it is not effectively final; this final copy lets the
        // anonymous listener below capture it.
        final String buildInfo = format;
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                boolean onBuildInfoLongClick;
                onBuildInfoLongClick = MainActivity.onBuildInfoLongClick(MainActivity.this, buildInfo, view);
                return onBuildInfoLongClick;
            }
        });
        // Every call, from onCreate or from a developer-mode change, records the displayed version
        // in AppVersionStore.
        AppVersionStore.companion.get(this).setVersion(versionString);
    }

    /**
     * Adapts the long-click callback to copyVersion; its boolean result tells the view whether the
     * long click was consumed.
     */
    private static final boolean onVersionLongClick(MainActivity activity, String versionString, View view) {
        return activity.copyVersion(view, versionString);
    }

    /**
     * Same as onVersionLongClick but for the build-info text, which may be null outside developer
     * mode.
     */
    private static final boolean onBuildInfoLongClick(MainActivity activity, String buildInfo, View view) {
        return activity.copyVersion(view, buildInfo);
    }

    /*
     * Tint the icon on the specified menu-entry using the specified color (resource)
     */
    private final void tintMenuIcon(MenuItem menuItem, int colorRes) {
        // Callers pass null when the menu itself is null or the item is not in it; the method then
        // leaves things unchanged.
        if (menuItem == null) {
            return;
        }
        // The icon is wrapped first so the tint goes through DrawableCompat on every API level.
        Drawable drawable = DrawableCompat.wrap(menuItem.getIcon());
        // The tint is applied to the wrapped drawable, and that drawable is set back
        // on the item.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, colorRes));
        menuItem.setIcon(drawable);
    }

    /*
     * Update the information panel (navigation-menu) with the registration-information;
     * this would include the registered feature-set and the product code if developer-mode
     * is enabled
     */
    private final void updateRegistrationStatus(final String productCode, boolean pdgEnabled, boolean devMode, boolean demoMode) {
        NavigationView navigationView = navView;
        if (navigationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navView");
            navigationView = null;
        }
        // All views updated here live in the first header view of the navigation drawer.
        View headerView = navigationView.getHeaderView(0);
        TextView textView = (TextView) headerView.findViewById(R.id.productCodeTextView);
        Companion companion = Companion;
        Intrinsics.checkNotNullExpressionValue(textView, "v");
        // Outside developer mode an empty string is passed, which applyText treats as blank and
        // hides the view; the long-click listener is still attached with the real code.
        Companion.applyText(companion, textView, devMode ? productCode : "");
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                // A missing clipboard service yields null; the user then gets the failure toast,
                // and the long click is consumed either way.
                ClipboardManager clipboardManager = ContextCompat.getSystemService(view.getContext(), ClipboardManager.class);
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Pearl Product Code", productCode));
                    Context context = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "it.context");
                    Toaster.showShortToast(context, R.string.toast_preferences_copy_productcode_success);
                } else {
                    Context context = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "it.context");
                    Toaster.showShortToast(context, R.string.toast_preferences_copy_productcode_failed);
                }
                return true;
            }
        });
        TextView statusTextView = (TextView) headerView.findViewById(R.id.appRegistrationStatusTextView);
        // The status view is looked up by id and may be absent from the header layout, so every
        // status update sits inside this check.
        if (statusTextView != null) {
            // The status line is hidden when there is no product code, when it is blank, or
            // in demo mode, and it returns early. Demo mode therefore never shows a registration,
            // even with a code present.
            if (productCode == null || StringsKt.isBlank(productCode) || demoMode) {
                statusTextView.setVisibility(View.GONE);
                return;
            }
            statusTextView.setVisibility(View.VISIBLE);
            // Collects the names of registered extra features; only the PdG measurement flag adds
            // one.
            ArrayList<String> arrayList = new ArrayList<>();
            if (pdgEnabled) {
                String string = getString(R.string.main_menu_info_feature_pdg);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.main_menu_info_feature_pdg)");
                arrayList.add(string);
            }
            // Example: with a code present, demo mode off and PdG enabled, the line reads the
            // registered text followed by " (" plus the PdG feature name plus ")"; with PdG
            // disabled the list stays empty and only the registered text is shown.
            statusTextView.setText(getString(R.string.main_menu_info_kit_registered) + (arrayList.size() > 0 ? " (" + String.join(", ", arrayList) + ")" : ""));
        }
    }

    /*
     * Show the title of the current tab in the toolbar, or the app name if it has none
     */
    private final void updateToolbarTitle() {
        // Each tab reports its own selected key; an empty key means the tab has no title of its
        // own.
        String currentKey = currentFragment().getSelectedKey();
        // Example: a tab whose selected key is "" shows the app name, while a key "March" becomes
        // the toolbar title through setToolbarTitle.
        if (currentKey.length() == 0) {
            TextView textView = toolbarTitleView;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("toolbarTitleView");
                textView = null;
            }
            textView.setText(R.string.app_name);
            return;
        }
        setToolbarTitle(currentKey);
    }

    private final void updateTodayMenuItem() {
        Menu menu = optionsMenu;
        // The menu does not exist until onCreateOptionsMenu runs, for example when a page is
        // selected earlier; the method then returns without a change.
        MenuItem findItem = menu == null ? null : menu.findItem(R.id.action_today);
        if (findItem == null) {
            return;
        }
        // The current tab's pending key replaces the Today label; an empty key restores the
        // default text.
        CharSequence todayLabel = currentFragment().getPendingKey();
        if (todayLabel.length() == 0) {
            findItem.setTitle(R.string.nav_menu_action_today);
        } else {
            findItem.setTitle(todayLabel);
        }
    }

    /*
     * Update the information panel (navigation-menu) with the device and user tokens;
     * the device token is only shown in developer-mode
     */
    private final void updateTokens(final String deviceToken, final String userToken, boolean devMode) {
        NavigationView navigationView = navView;
        if (navigationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navView");
            navigationView = null;
        }
        // Device and user token views both sit in the first drawer header view, like the other
        // information lines.
        View headerView = navigationView.getHeaderView(0);
        TextView textView = (TextView) headerView.findViewById(R.id.deviceTokenTextView);
        TextView userTokenTextView = (TextView) headerView.findViewById(R.id.userTokenTextView);
        // Example: deviceToken "abc" gives "DT: abc" only in developer mode; otherwise null hides
        // the line. The user token is shown with the "UT: " prefix whatever the mode, unless it is
        // null or blank.
        String deviceTokenText = (!devMode || deviceToken == null || StringsKt.isBlank(deviceToken)) ? null : Intrinsics.stringPlus("DT: ", deviceToken);
        String userTokenText = (userToken == null || StringsKt.isBlank(userToken)) ? null : Intrinsics.stringPlus("UT: ", userToken);
        Companion companion = Companion;
        Intrinsics.checkNotNullExpressionValue(textView, "dtv");
        Companion.applyText(companion, textView, deviceTokenText);
        Intrinsics.checkNotNullExpressionValue(userTokenTextView, "utv");
        Companion.applyText(companion, userTokenTextView, userTokenText);
        // The copy listeners put the raw token on the clipboard, without the "DT: " or "UT: "
        // prefix shown in the view.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                ClipboardManager clipboardManager = ContextCompat.getSystemService(view.getContext(), ClipboardManager.class);
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Pearl DeviceToken", deviceToken));
                    Context context = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "it.context");
                    Toaster.showShortToast(context, R.string.toast_preferences_copy_devicetoken_success);
                } else {
                    Context context = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "it.context");
                    Toaster.showShortToast(context, R.string.toast_preferences_copy_devicetoken_failed);
                }
                return true;
            }
        });
        userTokenTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                ClipboardManager clipboardManager = ContextCompat.getSystemService(view.getContext(), ClipboardManager.class);
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Pearl UserToken", userToken));
                    Context context = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "it.context");
                    Toaster.showShortToast(context, R.string.toast_preferences_copy_usertoken_success);
                } else {
                    Context context = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "it.context");
                    Toaster.showShortToast(context, R.string.toast_preferences_copy_usertoken_failed);
                }
                return true;
            }
        });
        CrashlyticsLogger.Companion.logCrash(userToken);
    }

    /**
     * Shared by the version and build-info long clicks to copy the given text to the clipboard.
     */
    private final boolean copyVersion(View view, String str) {
        // For a null or blank value nothing is copied and false is returned, so the long-click is
        // not consumed.
        if (str == null || StringsKt.isBlank(str)) {
            return false;
        }
        // A missing clipboard service only changes which toast appears; the method still returns
        // true, so the long click counts as handled.
        ClipboardManager clipboardManager = ContextCompat.getSystemService(view.getContext(), ClipboardManager.class);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Pearl Version", str));
            Context context = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "view.context");
            Toaster.showShortToast(context, R.string.toast_preferences_copy_version_success);
        } else {
            Context context = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "view.context");
            Toaster.showShortToast(context, R.string.toast_preferences_copy_version_failed);
        }
        return true;
    }

    /**
     * Maps the pager's current position to the adapter's fragment at that index and casts it to
     * the tab base type that callers use.
     */
    private final MainTabBaseFragment currentFragment() {
        TabsPagerAdapter tabsPagerAdapter = sectionsPagerAdapter;
        ViewPager viewPager = null;
        if (tabsPagerAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sectionsPagerAdapter");
            tabsPagerAdapter = null;
        }
        ViewPager currentPager = pagedContainer;
        if (currentPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pagedContainer");
        } else {
            viewPager = currentPager;
        }
        // The guard above throws when the pager is unset, so viewPager is never null when it is
        // read here.
        return (MainTabBaseFragment) tabsPagerAdapter.getItem(viewPager.getCurrentItem());
    }

    /**
     * Routes a launching or new intent by the request code and reminder type that
     * NotificationHelper reads from it, either opening an input tab on the current fragment or
     * acting on the notification directly.
     */
    private final void handleNotificationIntent(Intent intent) {
        AppSettings appSettings;
        NotificationHelper.Companion companion = NotificationHelper.companion;
        int requestCode = companion.getRequestCode(intent);
        AppSettings checkedSettings = null;
        InputDialogFragment.NavigateTab navigateTab;
        MainTabBaseFragment currentFragment;
        // Code 20301 is the yes action on the cycle-start reminder: the notification is cancelled
        // and the menstruation input opens on the current tab.
        if (requestCode == 20301) {
            appSettings = prefs;
            if (appSettings == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
            } else {
                checkedSettings = appSettings;
            }
            if (checkedSettings.isDevMode()) {
                Toaster.showMessage(this, "Selected YES for cycle start today, requesting input-dialog");
            }
            companion.cancelNotification(this, AlarmReceiver.companion.getIntentId(intent));
            currentFragment = currentFragment();
            navigateTab = InputDialogFragment.NavigateTab.Menstruation;
        } else if (requestCode != 20302) {
            ReminderType notificationType = companion.getNotificationType(intent);
            if (notificationType == null) {
                // With no reminder type the intent is an ordinary launch; alarms are refreshed and
                // no tab input opens.
                rescheduleAlarm();
                return;
            }
            Log.d("MainActivity", Intrinsics.stringPlus("Started via notification: ", notificationType));
            // Each handled reminder type picks the input tab to open: menstruation start,
            // measurement or pregnancy test.
            switch (notificationType) {
                case HasMenstruationStarted:
                    currentFragment = currentFragment();
                    navigateTab = InputDialogFragment.NavigateTab.Menstruation;
                    break;
                case DoMeasurement:
                    currentFragment = currentFragment();
                    navigateTab = InputDialogFragment.NavigateTab.Testing;
                    break;
                case DoPregnancyTest:
                    currentFragment = currentFragment();
                    navigateTab = InputDialogFragment.NavigateTab.Pregnancy;
                    break;
                // Other reminder types are only logged; nothing opens.
                default:
                    Log.d("MainActivity", Intrinsics.stringPlus("No action for notification: ", notificationType));
                    return;
            }
        } else {
            // Code 20302 is the no action: the notification is cancelled and the same reminder
            // type is scheduled again, with no tab opened.
            appSettings = prefs;
            if (appSettings == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
            } else {
                checkedSettings = appSettings;
            }
            if (checkedSettings.isDevMode()) {
                Toaster.showMessage(this, "Selected NO for cycle start today, rescheduling for tomorrow");
            }
            companion.cancelNotification(this, AlarmReceiver.companion.getIntentId(intent));
            ReminderType rescheduledType = companion.getNotificationType(intent);
            if (rescheduledType != null) {
                // remind again one day (86400 seconds) later
                PredictionNotifier.Companion.getInstance(this).notifyEvent(rescheduledType, Moment.companion.nowPlus(86400.0));
            }
            return;
        }
        // Common exit for the yes action and the three mapped reminder types; every other path has
        // returned before this point.
        currentFragment.openInitialTab(navigateTab);
    }

    /**
     * Adds one test entry for the model's today through applyEntries; onActivityResult ignores the
     * returned flag and always shows the inserted toast.
     */
    private final boolean insertTestData() {
        ModelProvider.Registry registry = ModelProvider.registry;
        ModelProvider.MutableModel model = registry.getOrCreate(this);
        boolean inserted = model.applyEntries(CalendarDateInfo.companion.listOf(model.getToday()));
        return inserted;
    }

    /**
     * Handles every drawer entry. The drawers close first for any item, and the method always
     * returns true, so even unknown ids count as handled.
     */
    private static final boolean onDrawerItemSelected(MainActivity activity, MenuItem menuItem) {
        DrawerLayout drawerLayout = activity.drawer;
        if (drawerLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawer");
            drawerLayout = null;
        }
        drawerLayout.closeDrawers();
        Class<? extends Fragment> fragmentClass;
        // The three tab entries set fragmentClass and break out to the page switch below; every
        // other case acts and returns immediately.
        switch (menuItem.getItemId()) {
            case R.id.nav_calendar_overview:
                fragmentClass = CalendarFragment.class;
                break;
            case R.id.nav_cycle_overview:
                fragmentClass = CycleOverviewFragment.class;
                break;
            case R.id.nav_developer_database_clear:
                // Asks for confirmation with request code 10202, targeted at the current fragment;
                // onActivityResult clears the model only when the result is RESULT_OK.
                ConfirmationDialog.Companion.showDialog$default(ConfirmationDialog.Companion, activity.currentFragment(), 10202, R.string.dialog_confirmation, R.string.dialog_question_confirm_database_deletion, R.string.button_yes, R.string.button_no, 0, null, 0, null, 960, null);
                return true;
            case R.id.nav_developer_promotions:
                activity.startActivity(AppLinks.Companion.promotionsIntent(activity));
                return true;
            case R.id.nav_developer_test_add_data:
                // Confirmation for request code 10102; on RESULT_OK onActivityResult inserts
                // today's test entry.
                ConfirmationDialog.Companion.showDialog$default(ConfirmationDialog.Companion, activity.currentFragment(), 10102, R.string.dialog_confirmation, R.string.dialog_question_confirm_add_test_data, R.string.button_yes, R.string.button_no, 0, null, 0, null, 960, null);
                return true;
            case R.id.nav_developer_test_backend_sync:
                // Queues a sync task on the shared backend manager right away, with no
                // confirmation.
                BackendManager.Companion.getOrCreate(activity).enqueue(new BackendSyncTask());
                return true;
            case R.id.nav_developer_test_camera: {
                // Starts the camera scanner test with an LH and an FSH processor, using the camera
                // module chosen in the settings.
                ActivityConfig[] processors = {ActivityConfig.companion.createForType(ActivityType.MeasureLH), ActivityConfig.companion.createForType(ActivityType.MeasureFSH)};
                AppSettings appSettings = activity.prefs;
                if (appSettings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    appSettings = null;
                }
                activity.startActivity(AppLinks.Companion.cameraScannerIntent(activity, processors, appSettings.getCameraModule()));
                return true;
            }
            case R.id.nav_developer_test_clear:
                // Clears all stored settings, whereas the next entry resets only the wizard flag,
                // so the next fresh start of this activity opens the wizard again.
                AppSettings.Companion.getInstance(activity).clear();
                Toast.makeText(activity, R.string.toast_preferences_cleared, Toast.LENGTH_SHORT).show();
                return true;
            case R.id.nav_developer_test_clear_onboarding:
                AppSettings.Companion.getInstance(activity).setWizardCompleted(false);
                Toast.makeText(activity, R.string.toast_preferences_cleared, Toast.LENGTH_SHORT).show();
                return true;
            case R.id.nav_developer_test_notification_cancel:
                new NotificationAgent(activity).cancel(ReminderType.TestPredictionChanged);
                return true;
            case R.id.nav_developer_test_notifications: {
                // The pending intent reopens MainActivity; FLAG_IMMUTABLE supplies the mutability
                // flag that recent Android releases require, and FLAG_UPDATE_CURRENT refreshes an
                // existing matching intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 20001, new Intent(activity, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationScheduler scheduler = new NotificationAgent(activity);
                // Builds the Done action attached to the first test notification.
                List actions = CollectionsKt.listOf(new NotificationCompat.Action(R.drawable.ic_history_white_24dp, activity.getResources().getString(R.string.app_notification_action_done), pendingIntent));
                // Schedules two test notifications: the prediction-changed one with the Done
                // action, and a measurement reminder using the default values.
                NotificationScheduler.DefaultImpls.scheduleNotification$default(scheduler, ReminderType.TestPredictionChanged, null, null, actions, 6, null);
                NotificationScheduler.DefaultImpls.scheduleNotification$default(scheduler, ReminderType.DoMeasurement, null, null, null, 14, null);
                return true;
            }
            case R.id.nav_measurements_overview:
                fragmentClass = MeasurementsFragment.class;
                break;
            case R.id.nav_quickguide:
                activity.startActivity(new Intent(activity, QuickGuideActivity.class));
                return true;
            case R.id.nav_register:
                activity.openRegistration();
                return true;
            case R.id.nav_settings:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                return true;
            case R.id.nav_shop:
                activity.openShop();
                return true;
            case R.id.nav_visit_homepage:
                activity.startActivity(AppLinks.Companion.websiteIntent());
                return true;
            case R.id.nav_visit_imprint:
                activity.startActivity(AppLinks.Companion.imprintIntent(activity));
                return true;
            case R.id.nav_visit_privacy:
                activity.startActivity(AppLinks.Companion.privacyPolicyIntent(activity));
                return true;
            case R.id.nav_visit_regulatory:
                activity.startActivity(AppLinks.Companion.regulatoryIntent(activity));
                return true;
            case R.id.nav_visit_terms:
                activity.startActivity(AppLinks.Companion.termsIntent(activity));
                return true;
            default:
                return true;
        }
        // Reached only by the three tab entries; the pager scrolls smoothly to the tab whose class
        // the adapter finds.
        ViewPager viewPager = activity.pagedContainer;
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pagedContainer");
            viewPager = null;
        }
        TabsPagerAdapter tabsPagerAdapter = activity.sectionsPagerAdapter;
        if (tabsPagerAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sectionsPagerAdapter");
            tabsPagerAdapter = null;
        }
        viewPager.setCurrentItem(tabsPagerAdapter.indexOf(fragmentClass), true);
        return true;
    }

    /**
     * Rebuilds all alarms through AlarmReceiver, using the application context, which outlives
     * this activity.
     */
    private final void rescheduleAlarm() {
        AlarmReceiver.Companion alarmCompanion = AlarmReceiver.companion;
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        alarmCompanion.refreshAlarms(applicationContext);
    }

    /*
     * Register the supplied code; if it is a web address instead, ask the user whether
     * to open it
     */
    private final boolean validateRegistration(String content, boolean justValidate) {
        ProductRegistration.RegistrationVerifier registrationVerifier = ProductRegistration.verifier;
        // A successful coupon registration is saved through the model at once, before any toast or
        // return.
        boolean registerCoupon = registrationVerifier.registerCoupon(this, content);
        if (registerCoupon) {
            ModelProvider.registry.getOrCreate(this).save();
        } else if (registrationVerifier.isHttpUrl(content)) {
            String extractHost = registrationVerifier.extractHost(content);
            // The dialog uses request code 20305 and carries the host in its message and the full
            // content as an argument; onActivityResult opens the address read from the arg_string1
            // extra when the result is RESULT_OK.
            ConfirmationDialog.Companion.showDialog$default(ConfirmationDialog.Companion, currentFragment(), 20305, R.string.registration_website_open_title, 0, R.string.button_ok, R.string.button_cancel, 0, getResources().getString(R.string.registration_website_open_message, extractHost), 0, content, 320, null);
            return false;
        }
        // With justValidate set, the plain result comes back and no toast is shown.
        if (justValidate) {
            return registerCoupon;
        }
        if (registerCoupon) {
            // Otherwise a long toast reports success or failure, and the result is returned.
            Toaster.showLongToast(this, R.string.registration_validation_completed);
            return true;
        }
        Toaster.showLongToast(this, R.string.registration_validation_failed);
        return false;
    }

    private final void openRegistration() {
        // Starts a scan from the current fragment with request code 20303; onActivityResult parses
        // the scan through IntentIntegrator and passes its contents to validateRegistration.
        RegistrationActivity.launcher.launch(currentFragment(), 20303).initiateScan();
    }

    private final void openShop() {
        // Opens the shop address from AppLinks in another activity.
        startActivity(AppLinks.Companion.shopIntent());
    }

    /**
     * Called by updateToolbarTitle and onKeySelected; the string must not be null.
     */
    public void setToolbarTitle(String str) {
        Intrinsics.checkNotNullParameter(str, "value");
        TextView textView = toolbarTitleView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbarTitleView");
            textView = null;
        }
        textView.setText(str);
    }

    @Override
    public void onFlagChanged(AppSettings settings, boolean devMode) {
        Intrinsics.checkNotNullParameter(settings, "prefs");
        Log.d("MainActivity", devMode ? "Shown developer-mode menus" : "Hidden developer-mode menus");
        refreshDeveloperMenu(devMode);
    }

    @Override
    public void onNameChanged(AppSettings settings, String str) {
        Intrinsics.checkNotNullParameter(settings, "prefs");
        Log.d("MainActivity", Intrinsics.stringPlus("Changed user-token to: ", str));
        updateTokens(settings.getDeviceToken(), str, settings.isDevMode());
    }

    @Override
    public void onValueChanged(AppSettings settings, String str) {
        Intrinsics.checkNotNullParameter(settings, "prefs");
        Log.d("MainActivity", Intrinsics.stringPlus("Changed product code to: ", str));
        updateRegistrationStatus(str, settings.isMeasurePdGEnabled(), settings.isDevMode(), settings.isDemoModeEnabled());
    }

    @Override
    public void onRecordChanged(AppSettings settings, CalendarDate calendarDate) {
        Intrinsics.checkNotNullParameter(settings, "prefs");
        Log.d("MainActivity", Intrinsics.stringPlus("Changed day of birth to: ", calendarDate));
        ModelProvider.registry.getOrCreate(this).addEntry(calendarDate);
    }

    @Override
    public void onDataChanged(AppSettings settings, String str) {
        Intrinsics.checkNotNullParameter(settings, "prefs");
        Log.d("MainActivity", Intrinsics.stringPlus("Changed device-token to: ", str));
        updateTokens(str, settings.getUserToken(), settings.isDevMode());
    }

    @Override
    public void onAvailabilityChanged(boolean connected) {
        AppSettings appSettings = prefs;
        if (appSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            appSettings = null;
        }
        if (appSettings.isDevMode()) {
            Toaster.showMessage(this, connected ? "Network is connected" : "Network connection lost");
        }
    }

    @Override
    public void onKeySelected(String str, MainTabBaseFragment mainTabBaseFragment) {
        Intrinsics.checkNotNullParameter(str, "title");
        Intrinsics.checkNotNullParameter(mainTabBaseFragment, "tab");
        if (Intrinsics.areEqual(mainTabBaseFragment, currentFragment())) {
            setToolbarTitle(str);
        }
    }

    @Override
    public void onScheduleChanged(AppSettings settings, app.model.ReminderType category, AlarmTime alarmTime) {
        Intrinsics.checkNotNullParameter(settings, "prefs");
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(alarmTime, "time");
        Log.d("MainActivity", "Changed notification: " + category + ", to: " + alarmTime);
        rescheduleAlarm();
    }

    @Override
    public void onHostReady(MainTabBaseFragment mainTabBaseFragment) {
        Intrinsics.checkNotNullParameter(mainTabBaseFragment, "fragment");
        TabsPagerAdapter tabsPagerAdapter = sectionsPagerAdapter;
        if (tabsPagerAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sectionsPagerAdapter");
            tabsPagerAdapter = null;
        }
        tabsPagerAdapter.replaceFragment(mainTabBaseFragment);
    }

    /*
     * Handle the results of the wizard, the confirmation dialogs and the registration
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 10101) {
            // The profile is read from the result intent; a wizard that did not complete closes
            // this activity, so the main screen is never used without onboarding.
            ProfileData profileData = new ProfileData(intent);
            if (!profileData.isCompleted()) {
                finish();
                return;
            }
            // Wizard data is saved to the settings and its menstruation dates added to the model
            // before any registration is tried.
            AppSettings.Companion.getInstance(this).saveWizardData(profileData);
            ModelProvider.registry.getOrCreate(this).addEntries(profileData.getMenstruationDates());
            String registrationContent = profileData.getRegistrationContent();
            // The registration step is skipped when the content from the wizard.
            if (StringsKt.isBlank(registrationContent)) {
                return;
            }
            validateRegistration(registrationContent, false);
            return;
        }
        // Request codes 10102 and 10202 are the confirmation dialogs opened from the developer
        // drawer entries. A resultCode of RESULT_OK means the user confirmed; any other
        // result does nothing.
        if (requestCode == 10102) {
            if (resultCode == RESULT_OK) {
                insertTestData();
                Toaster.showLongToast(this, R.string.toast_database_test_data_inserted);
                return;
            }
            return;
        }
        if (requestCode == 10202) {
            if (resultCode == RESULT_OK) {
                ModelProvider.registry.getOrCreate(this).clear();
                Toaster.showLongToast(this, R.string.toast_database_cleared);
                return;
            }
            return;
        }
        if (requestCode == 20303) {
            if (resultCode == RESULT_OK) {
                IntentResult parse = IntentIntegrator.parseActivityResult(resultCode, intent);
                // A null parse result passes null content to validateRegistration.
                validateRegistration(parse != null ? parse.getContents() : null, false);
                return;
            }
            return;
        }
        if (requestCode == 20304) {
            // Open child dialogs on the current tab are dismissed before acting on the button
            // choice.
            currentFragment().dismissChildDialogs();
            // Button 0 opens the shop and button 1 starts the registration scan; any other value
            // does nothing.
            int clickedButton = ConfirmationDialog.Companion.getClickedButton(intent);
            if (clickedButton != 0) {
                if (clickedButton == 1) {
                    openRegistration();
                    return;
                }
                return;
            }
            openShop();
            return;
        }
        // Codes handled nowhere above are passed to the superclass.
        if (requestCode != 20305) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        // For the web-address prompt only RESULT_OK acts; a cancel leaves everything unchanged.
        if (resultCode == RESULT_OK) {
            String url = "";
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String string = extras.getString("arg_string1", "");
                    if (string != null) {
                        url = string;
                    }
                }
            }
            // A missing intent, missing extras or an empty string all leave url empty, which
            // yields the invalid-address toast instead of a view intent.
            if (!(url.length() > 0)) {
                Toaster.showLongToast(this, R.string.registration_website_open_invalid_url);
                return;
            } else {
                startActivity(AppLinks.Companion.viewUriIntent(url));
                return;
            }
        }
    }

    /*
     * Close the navigation drawer if it is open, otherwise go back as usual
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = drawer;
        if (drawerLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawer");
            drawerLayout = null;
        }
        // The back key closes an open drawer first, so a second press is needed to leave the
        // activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            DrawerLayout openDrawer = drawer;
            if (openDrawer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawer");
                openDrawer = null;
            }
            openDrawer.closeDrawer(Gravity.START);
            return;
        }
        super.onBackPressed();
    }

    /*
     * Update the drawer toggle's state when configuration changes occur
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "newConfig");
        super.onConfigurationChanged(configuration);
        ActionBarDrawerToggle drawerToggle = toggle;
        if (drawerToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toggle");
            drawerToggle = null;
        }
        // The drawer toggle is told about configuration changes so its icon and state stay
        // consistent after, for example, a rotation.
        drawerToggle.onConfigurationChanged(configuration);
    }

    /*
     * Create the activity, hooking up the drawer-navigation as well as the tab navigation;
     * on a fresh start without a completed wizard the wizard is shown.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout is set first because every findViewById below depends on it.
        setContentView(R.layout.activity_main);
        View navViewRoot = findViewById(R.id.nav_view);
        Intrinsics.checkNotNullExpressionValue(navViewRoot, "findViewById(R.id.nav_view)");
        navView = (NavigationView) navViewRoot;
        View pagerView = findViewById(R.id.pagedContainer);
        Intrinsics.checkNotNullExpressionValue(pagerView, "findViewById(R.id.pagedContainer)");
        pagedContainer = (ViewPager) pagerView;
        // Notification channels are created before any code path below can schedule or show a
        // notification.
        NotificationHelper.companion.createNotificationChannels(this);
        // prefs is assigned here, before any of the guarded reads that follow; an earlier read
        // would throw.
        this.prefs = AppSettings.Companion.getInstance(this);

        Log.i("MainActivity", "Registering promotion factories");

        AppSettings promotionSettings = prefs;
        if (promotionSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            promotionSettings = null;
        }
        // The factories are registered on the settings' promotion registry before the enabled
        // promotions are read.
        PromotionRegistry promotions = promotionSettings.getPromotions();
        promotions.registerFactory(new PrimaryPromotionFactory());
        promotions.registerFactory(new SecondaryPromotionFactory());
        // Both promotion factories are registered before the enabled promotions are applied again.
        promotions.getEnabledPromotions();

        AppSettings listenerSettings = prefs;
        if (listenerSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            listenerSettings = null;
        }
        // Settings changes now reach the callbacks above; onDestroy removes the listener again.
        listenerSettings.addListener(this);
        AppSettings wizardSettings = prefs;
        if (wizardSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            wizardSettings = null;
        }
        // The wizard opens only on a fresh start (no saved state), so recreating the activity, for
        // example on rotation, does not open it again.
        if (!wizardSettings.isWizardCompleted() && bundle == null) {
            AppSettings fixSettings = prefs;
            if (fixSettings == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                fixSettings = null;
            }
            // The fix list holds the fixes already applied. A fresh install has no old data to fix,
            // so the fix is marked as applied before the wizard opens.
            fixSettings.getFixList().addFix("f001-invalid-detection-enum");
            openWizard();
        }
        AppSettings completedSettings = prefs;
        if (completedSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            completedSettings = null;
        }
        // The prediction notifier listens to the model only once the wizard is completed; on a
        // first run it is not added during this call.
        if (completedSettings.isWizardCompleted()) {
            PredictionNotifier predictionNotifier = PredictionNotifier.Companion.getInstance(this);
            ModelProvider.Registry registry = ModelProvider.registry;
            registry.addListener(predictionNotifier);
        }
        BackendManager backendManager = BackendManager.Companion.getOrCreate(this);
        // The injector is added both as a settings listener and as a model listener below, so
        // changes to either can reach the backend manager.
        BackendTaskInjector backendTaskInjector = new BackendTaskInjector(this, backendManager);
        ModelProvider.Registry modelRegistry = ModelProvider.registry;
        backendManager.addListener(this);
        // The backend manager is initialised with this activity already added as its listener.
        backendManager.initialize(true);
        AppSettings injectorSettings = prefs;
        if (injectorSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            injectorSettings = null;
        }
        injectorSettings.addListener(backendTaskInjector);
        modelRegistry.installListener(backendTaskInjector);
        AppSettings fixListSettings = prefs;
        if (fixListSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            fixListSettings = null;
        }
        // The fix listener is added only while the fix id is absent from the fix list; a fresh
        // install added the id above, so it never gets the listener.
        if (fixListSettings.getFixList().isMissing("f001-invalid-detection-enum")) {
            Log.i("MainActivity", "Injected fix for f001-invalid-detection-enum");
            // The photo repository is created with default arguments and handed to the fix
            // listener together with the backend manager.
            PhotoRepository photoRepository = PhotoRepository.Companion.create$default(PhotoRepository.companion, this, false, 2, null);
            // Installed only while the fix is not yet in the settings' fix list.
            modelRegistry.addListener(new FertilityFixListener(this, backendManager, photoRepository));
        }
        View toolbarView = findViewById(R.id.main_toolbar);
        Intrinsics.checkNotNullExpressionValue(toolbarView, "findViewById(R.id.main_toolbar)");
        Toolbar toolbar = (Toolbar) toolbarView;
        // The toolbar acts as the action bar; the title is drawn by the separate toolbar_title
        // view, which is why the built-in title is hidden below.
        setSupportActionBar(toolbar);
        View titleView = findViewById(R.id.toolbar_title);
        Intrinsics.checkNotNullExpressionValue(titleView, "findViewById(R.id.toolbar_title)");
        toolbarTitleView = (TextView) titleView;
        View drawerView = findViewById(R.id.drawer);
        Intrinsics.checkNotNullExpressionValue(drawerView, "findViewById(R.id.drawer)");
        drawer = (DrawerLayout) drawerView;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The home button shows a menu icon and, in onOptionsItemSelected, opens the drawer.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        AppSettings devMenuSettings = prefs;
        if (devMenuSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            devMenuSettings = null;
        }
        // The header parts that depend on developer mode are drawn once from the stored flag; the
        // calls below draw them again from the settings.
        refreshDeveloperMenu(devMenuSettings.isDevMode());
        NavigationView navigationView = navView;
        if (navigationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navView");
            navigationView = null;
        }
        // Drawer taps go to onDrawerItemSelected with this activity passed in explicitly.
        navigationView.setNavigationItemSelectedListener(menuItem -> onDrawerItemSelected(this, menuItem));
        DrawerLayout drawerLayout = drawer;
        if (drawerLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawer");
            drawerLayout = null;
        }
        // The toggle links the drawer with the toolbar; it is also added as a drawer listener and
        // synced in onPostCreate.
        this.toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        DrawerLayout toggleDrawer = drawer;
        if (toggleDrawer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawer");
            toggleDrawer = null;
        }
        ActionBarDrawerToggle drawerToggle = toggle;
        if (drawerToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toggle");
            drawerToggle = null;
        }
        toggleDrawer.addDrawerListener(drawerToggle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
        // Tabs are added in the order calendar, cycle overview, measurements; indexOf finds a tab
        // by its class, so code elsewhere does not depend on this order.
        TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(fragmentManager, null);
        tabsPagerAdapter.addFragment(new CalendarFragment());
        tabsPagerAdapter.addFragment(new CycleOverviewFragment());
        tabsPagerAdapter.addFragment(new MeasurementsFragment());
        this.sectionsPagerAdapter = tabsPagerAdapter;
        ViewPager viewPager = pagedContainer;
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pagedContainer");
            viewPager = null;
        }
        TabsPagerAdapter pagerAdapter = sectionsPagerAdapter;
        if (pagerAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sectionsPagerAdapter");
            pagerAdapter = null;
        }
        viewPager.setAdapter(pagerAdapter);
        ViewPager listenedPager = pagedContainer;
        if (listenedPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pagedContainer");
            listenedPager = null;
        }
        listenedPager.addOnPageChangeListener(this);
        // The page dots take their count from the adapter and follow the pager as a second
        // page-change listener.
        PagerDots pagerDots = (PagerDots) findViewById(R.id.pagerDots);
        TabsPagerAdapter countedAdapter = sectionsPagerAdapter;
        if (countedAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sectionsPagerAdapter");
            countedAdapter = null;
        }
        pagerDots.setPageCount(countedAdapter.getCount());
        ViewPager dotsPager = pagedContainer;
        if (dotsPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pagedContainer");
            dotsPager = null;
        }
        dotsPager.addOnPageChangeListener(pagerDots);
        AppSettings versionSettings = prefs;
        if (versionSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            versionSettings = null;
        }
        // The drawer header gets version, registration and token lines from the current settings.
        updateVersionInfo(versionSettings.isDevMode());
        AppSettings productCodeSettings = prefs;
        if (productCodeSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            productCodeSettings = null;
        }
        String currentProductCode = productCodeSettings.getCurrentProductCode();
        AppSettings featureSettings = prefs;
        if (featureSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            featureSettings = null;
        }
        boolean isMeasurePdGEnabled = featureSettings.isMeasurePdGEnabled();
        AppSettings devModeSettings = prefs;
        if (devModeSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            devModeSettings = null;
        }
        boolean isDevMode = devModeSettings.isDevMode();
        AppSettings demoModeSettings = prefs;
        if (demoModeSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            demoModeSettings = null;
        }
        updateRegistrationStatus(currentProductCode, isMeasurePdGEnabled, isDevMode, demoModeSettings.isDemoModeEnabled());
        AppSettings deviceTokenSettings = prefs;
        if (deviceTokenSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            deviceTokenSettings = null;
        }
        String deviceToken = deviceTokenSettings.getDeviceToken();
        AppSettings userTokenSettings = prefs;
        if (userTokenSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            userTokenSettings = null;
        }
        String userToken = userTokenSettings.getUserToken();
        AppSettings tokenDevModeSettings = prefs;
        if (tokenDevModeSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            tokenDevModeSettings = null;
        }
        updateTokens(deviceToken, userToken, tokenDevModeSettings.isDevMode());
        AppSettings intentSettings = prefs;
        if (intentSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            intentSettings = null;
        }
        // The launching intent is handled once the wizard is completed, or on a restored instance;
        // on a first run with the wizard open it is skipped.
        if (intentSettings.isWizardCompleted() || bundle != null) {
            Intent intent = getIntent();
            Intrinsics.checkNotNullExpressionValue(intent, "intent");
            handleNotificationIntent(intent);
        }
        // Only a fresh start selects the cycle-overview tab; a restored instance keeps the pager's
        // position.
        if (bundle == null) {
            ViewPager startPager = pagedContainer;
            if (startPager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("pagedContainer");
                startPager = null;
            }
            TabsPagerAdapter startAdapter = sectionsPagerAdapter;
            if (startAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sectionsPagerAdapter");
                startAdapter = null;
            }
            startPager.setCurrentItem(startAdapter.indexOf(CycleOverviewFragment.class));
            return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_toolbar_menu, menu);
        // Both toolbar icons get the accent tint; a null menu passes null, which tintMenuIcon
        // ignores.
        tintMenuIcon(menu == null ? null : menu.findItem(R.id.action_info), R.color.colorAccent);
        tintMenuIcon(menu == null ? null : menu.findItem(R.id.action_today), R.color.colorAccent);
        // Stored so updateTodayMenuItem can change the Today label when pages change.
        this.optionsMenu = menu;
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppSettings appSettings = prefs;
        if (appSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            appSettings = null;
        }
        // Removes the settings listener added in onCreate and onResume, so callbacks stop reaching
        // a destroyed activity.
        appSettings.removeListener(this);

        // The shared backend manager also stops calling this activity.
        BackendManager.Companion.getOrCreate(this).removeListener(this);
    }

    /*
     * Handle updates to the intent while the app is running, typically invoked if the
     * user clicks on any of the notifications
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Tapping a notification while the activity runs delivers the intent here; a null intent
        // is ignored.
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        handleNotificationIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        ActionBarDrawerToggle drawerToggle = toggle;
        DrawerLayout drawerLayout = null;
        if (drawerToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toggle");
            drawerToggle = null;
        }
        // The drawer toggle sees each item first; when it consumes the item, nothing else runs.
        if (drawerToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }
        switch (menuItem.getItemId()) {
            case R.id.action_info:
                try {
                    // A failure in the tab's refresh is logged through the crash logger and not
                    // rethrown, so the menu tap cannot crash the activity.
                    currentFragment().onTabRefresh();
                } catch (Throwable th) {
                    CrashlyticsLogger.Companion.logError("MainActivity", "Failed to display detailed information tooltip", th);
                }
                return true;
            case R.id.action_today:
                try {
                    // Scrolls the current tab to today using the method's default argument;
                    // failures are logged the same way.
                    MainTabBaseFragment.scrollToToday$default(currentFragment(), false, 1, null);
                } catch (Throwable th) {
                    CrashlyticsLogger.Companion.logError("MainActivity", "Failed to scroll to today", th);
                }
                return true;
            case android.R.id.home:
                DrawerLayout homeDrawer = drawer;
                if (homeDrawer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("drawer");
                } else {
                    drawerLayout = homeDrawer;
                }
                // The home button opens the drawer at the start edge.
                drawerLayout.openDrawer(Gravity.START);
                return true;
            default:
                // Items not handled here go to the superclass.
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /*
     * Sync the drawer toggle's state once the "post-create" of the activity completed
     */
    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        ActionBarDrawerToggle drawerToggle = toggle;
        if (drawerToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toggle");
            drawerToggle = null;
        }
        // The toggle's indicator is synced after restore, when the drawer's open or closed state
        // is known.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenSecurity.Companion companion = ScreenSecurity.companion;
        AppSettings appSettings = prefs;
        if (appSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            appSettings = null;
        }
        // The secure-window flag is applied from the stored setting on every resume, so it matches
        // the setting after the user returns from the settings screen.
        companion.setSecureFlag(this, appSettings.isSecureWindow());
        AppSettings listenerSettings = prefs;
        if (listenerSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            listenerSettings = null;
        }
        // The settings listener is added again on each resume.
        listenerSettings.addListener(this);
        ModelProvider.Registry registry = ModelProvider.registry;
        ModelProvider.MutableModel model = registry.getOrCreate(this);
        // The shared model is refreshed each time the screen returns to the foreground.
        model.refresh();

        BackendManager backendManager = BackendManager.Companion.getOrCreate(this);
        backendManager.addListener(this);
        // The backend manager gets this activity as listener and is initialised again on every
        // resume.
        backendManager.initialize(true);
    }

    /**
     * Required by ViewPager.OnPageChangeListener; scroll state needs no handling here.
     */
    @Override
    public void onPageScrollStateChanged(int value) {
    }

    /**
     * Required by the same interface; scroll offsets are ignored.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int value) {
        updateToolbarTitle();
        updateTodayMenuItem();
    }

    /**
     * Holds the helper that shows text in a drawer-header view or hides the view when there is
     * nothing to show.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Takes a marker argument that this constructor ignores.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Static entry point used by the header updates; it forwards to the private showOrHide of
         * the given companion.
         */
        public static final void applyText(Companion companion, TextView textView, String str) {
            companion.showOrHide(textView, str);
        }

        /*
         * Show the text, or hide the view if there is no text
         */
        private final void showOrHide(TextView view, String str) {
            int visibility;
            // Hides the view (GONE) for null text or blank text, without changing
            // its text. Otherwise it sets the text and makes the view VISIBLE.
            if (str != null && !StringsKt.isBlank(str)) {
                view.setText(str);
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            view.setVisibility(visibility);
        }
    }
}
