/*
 * Base fragment for the main tabs. It implements ModelProvider.ModelListener with empty default
 * handlers and keeps a selected date, a selected key, a pending key and a keepOpen flag. Host
 * events go to a MainTabListener taken from the attached context. Delayed and posted actions share
 * one main-looper Handler, whose queue onDetach clears. The day input dialog opens through the
 * chain tryOpenInputDialog, showInputDialog, openInputTab. The first step refuses dates the model
 * does not report as fertile.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.chart.CalendarDateInfo;
import app.chart.CellColors;
import app.chart.CycleDay;
import app.chart.ModelProvider;

import app.measure.CyclePredictor;

import app.model.AppSettings;
import app.model.CalendarDate;
import app.model.Moment;

import app.tooltip.ConfirmationDialog;
import app.tooltip.InfoDialog;
import app.tooltip.InputDialogFragment;

import dorrador.BiologicalCycle;

import com.evvazo.pearl.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Date;
import java.util.List;

public class MainTabBaseFragment extends Fragment implements ModelProvider.ModelListener {
    public static final Companion Companion = new Companion(null);
    /**
     * Set in onAttach only when the context implements MainTabListener, and cleared in onDetach.
     * Every use checks it for null.
     */
    private MainTabListener tabHostListener;
    /**
     * Written to the saved state under "selected_date" only when it is non-null.
     */
    private Date selectedDate;
    /**
     * Not read here except by openInputTab, which passes it to InputDialogFragment.show.
     */
    private boolean keepOpen;
    /**
     * All runDelayed and runPosted actions go through this handler, so they run on the main thread
     * and are dropped together in onDetach.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Changed through selectKey, which notifies the host only when the value actually differs.
     */
    private String selectedKey = "";
    private String pendingKey = "";

    // Dismisses every dialog in the given manager and, recursively, in the child managers.
    private final void dismissDialogs(FragmentManager fm) {
        List<Fragment> fragments;
        if (fm == null) {
            fragments = null;
        } else {
            fragments = fm.getFragments();
        }
        // A null manager and an empty fragment list both end the recursion here.
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : fragments) {
            DialogFragment dlg;
            if (fragment instanceof DialogFragment) {
                dlg = (DialogFragment) fragment;
            } else {
                dlg = null;
            }
            if (dlg != null) {
                dlg.dismiss();
            }
            // The recursion enters every fragment's child manager, whether or not that fragment is
            // a dialog, so dialogs nested at any depth are dismissed.
            dismissDialogs(fragment.getChildFragmentManager());
        }
    }

    /**
     * Shows the demo-mode violation confirmation with request code 20304 and buy, register and OK
     * buttons. Mask 896 (bits 7 to 9) leaves the last three arguments at their defaults.
     */
    private static final void onDemoViolation$lambda$0(MainTabBaseFragment this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ConfirmationDialog.Companion.showDialog$default(ConfirmationDialog.Companion, this$0, 20304, R.string.dialog_demo_mode_violation_title, R.string.dialog_demo_mode_violation_message, R.string.button_kit_buy, R.string.button_kit_register, R.string.button_ok, null, 0, null, 896, null);
    }

    private static final void runDelayed$lambda$1(Function0 tmp0) {
        Intrinsics.checkNotNullParameter(tmp0, "$tmp0");
        tmp0.invoke();
    }

    private static final void runPosted$lambda$2(Function0 tmp0) {
        Intrinsics.checkNotNullParameter(tmp0, "$tmp0");
        tmp0.invoke();
    }

    /**
     * Default-argument bridge. Bit 0 of the mask replaces force with true, so openInitialTab's
     * call with mask 1 scrolls with force true, not the false it passes. A non-null last argument
     * throws.
     */
    public static void scrollToToday$default(MainTabBaseFragment mainTabBaseFragment, boolean z, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: scrollToToday");
        }
        if ((i & 1) != 0) {
            z = true;
        }
        mainTabBaseFragment.onScrollToToday(z);
    }

    /**
     * When mask bit 1 (value 2) is set, navigateTab becomes null, and showInputDialog then derives
     * the tab from the day's type.
     */
    public static void showInputDialog$default(MainTabBaseFragment mainTabBaseFragment, CycleDay info, InputDialogFragment.NavigateTab navigateTab, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showInputDialog");
        }
        if ((i & 2) != 0) {
            navigateTab = null;
        }
        mainTabBaseFragment.showInputDialog(info, navigateTab);
    }

    /**
     * Bit 0 clears the date, which tryOpenInputDialog turns into the current time, and bit 1
     * clears the tab. For example, mask 3 opens today's dialog on the day-type tab.
     */
    public static boolean tryShowInputDialog$default(MainTabBaseFragment mainTabBaseFragment, Date date, InputDialogFragment.NavigateTab navigateTab, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showInputDialog");
        }
        if ((i & 1) != 0) {
            date = null;
        }
        if ((i & 2) != 0) {
            navigateTab = null;
        }
        return mainTabBaseFragment.tryOpenInputDialog(date, navigateTab);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the shared registry when the view goes; onDetach unregisters a second
        // time.
        ModelProvider.registry.removeListener(this);
    }

    @Override
    public void onDemoViolation(Date at) {
        // The dialog is posted with runOnUiThread, so it reaches the UI thread whichever thread
        // reports the violation. With no activity, the event is dropped.
        Intrinsics.checkNotNullParameter(at, "at");
        Activity it = getActivity();
        if (it != null) {
            MainTabBaseFragment fragment = this;
            it.runOnUiThread(() -> onDemoViolation$lambda$0(fragment));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ModelProvider.registry.removeListener(this);
        // Clearing the queue drops any action not yet run, such as openInitialTab's one-second
        // action, so none of them run against a detached fragment.
        this.handler.removeCallbacksAndMessages(null);
        this.tabHostListener = null;
    }

    @Override
    public void onCycleUpdated(ModelProvider.MutableModel host, BiologicalCycle oldRepresentation, BiologicalCycle newRepresentation) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(oldRepresentation, "oldRepresentation");
        Intrinsics.checkNotNullParameter(newRepresentation, "newRepresentation");
    }

    @Override
    public void onFertilityUpdated(ModelProvider.MutableModel host, CyclePredictor oldPrediction, CyclePredictor newPrediction, Throwable[] errors) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(errors, "errors");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        Date it = this.selectedDate;
        if (it != null) {
            // The date is stored as a CalendarDate before the base state is saved. A null date
            // writes nothing.
            CalendarDate.Companion.fromDate(it).saveToBundle(outState, "selected_date");
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onInitialized(ModelProvider.MutableModel host) {
        Intrinsics.checkNotNullParameter(host, "host");
    }

    @Override
    public void onCalendarRangeChanged(Date from, Date to) {
        Intrinsics.checkNotNullParameter(from, "from");
        Intrinsics.checkNotNullParameter(to, "to");
    }

    protected final CellColors getCalendarStyle() {
        Companion companion = Companion;
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        // Builds a new style from the current context on every call. requireContext throws if the
        // fragment is not attached.
        return companion.createCalendarStyle(requireContext);
    }

    public final void dismissChildDialogs() {
        // Starts from the parent manager, so dialogs of sibling fragments and their children are
        // dismissed, not only this fragment's own.
        dismissDialogs(getParentFragmentManager());
    }

    @Override
    public void onPeriodCycleUpdated(ModelProvider.MutableModel host, Date oldCycle, int newCycle) {
        Intrinsics.checkNotNullParameter(host, "host");
    }

    public final Date getSelectedDate() {
        return this.selectedDate;
    }

    public final String getPendingKey() {
        return this.pendingKey;
    }

    public final String getSelectedKey() {
        return this.selectedKey;
    }

    @Override
    public void onDayStateUpdated(CyclePredictor model, Date at, Integer state) {
        Intrinsics.checkNotNullParameter(at, "at");
    }

    protected final void notifyHostReady() {
        MainTabListener mainTabListener = this.tabHostListener;
        // Does nothing when no host listener is attached.
        if (mainTabListener != null) {
            mainTabListener.onHostReady(this);
        }
    }

    protected final void showUltrasoundAlert(Moment day) {
        Intrinsics.checkNotNullParameter(day, "day");
        // The day is formatted with the app's weekday format and inserted into the ultrasound
        // message.
        String dayString = AppSettings.Companion.getWeekdayFormat().format(day.toDate());
        FragmentActivity activity = getActivity();
        String message = getResources().getString(R.string.notification_ultrasound_message, dayString);
        // Mask 52 (bits 2, 4 and 5) leaves the three zero arguments at their defaults; a null
        // activity is passed on as is.
        InfoDialog.Companion.showInfoFromActivity$default(InfoDialog.Companion, activity, R.string.notification_ultrasound_title, 0, message, 0, 0, 52, null);
        Log.d("MainTabBaseFragment", "Presented ultrasound alert for " + dayString);
    }

    public final void openInitialTab(InputDialogFragment.NavigateTab initialTab) {
        Intrinsics.checkNotNullParameter(initialTab, "initialTab");
        // Waits one second, then dismisses dialogs under the parent manager, scrolls to today with
        // force true via the mask, and tries to open today's input dialog on initialTab. The
        // action is lost if the fragment detaches first.
        runDelayed(1000L, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                MainTabBaseFragment.this.dismissChildDialogs();
                MainTabBaseFragment.scrollToToday$default(MainTabBaseFragment.this, false, 1, null);
                MainTabBaseFragment.this.tryOpenInputDialog(null, initialTab);
                return Unit.INSTANCE;
            }
        });
    }

    protected final void runDelayed(long delayMS, Function0<Unit> action) {
        Intrinsics.checkNotNullParameter(action, "action");
        // delayMS is in milliseconds. The action runs on the main looper unless onDetach clears
        // the queue before then.
        this.handler.postDelayed(() -> runDelayed$lambda$1(action), delayMS);
    }

    protected final void runPosted(Function0<Unit> action) {
        Intrinsics.checkNotNullParameter(action, "action");
        this.handler.post(() -> runPosted$lambda$2(action));
    }

    @Override
    public void onTodayChanged() {
    }

    /**
     * Empty hook; scrollToToday$default routes here.
     */
    public void onScrollToToday(boolean force) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only forwarded to the host listener, and the super method is not called.
        MainTabListener mainTabListener = this.tabHostListener;
        if (mainTabListener != null) {
            mainTabListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected final void setKeepOpen(boolean value) {
        this.keepOpen = value;
    }

    protected final void setSelectedDate(Date date) {
        this.selectedDate = date;
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A context that is not a MainTabListener leaves the listener null rather than failing.
        this.tabHostListener = context instanceof MainTabListener ? (MainTabListener) context : null;
        super.onAttach(context);
    }

    protected final void applyStatusBarColor(int color) {
        Window window;
        Activity activity = getActivity();
        if (activity == null) {
            window = null;
        } else {
            window = activity.getWindow();
        }
        // Does nothing while the fragment has no activity.
        if (window != null) {
            window.setStatusBarColor(color);
        }
    }

    public final void setPendingKey(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.pendingKey = value;
    }

    public final void selectKey(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // Assigning the same key again does not notify the host. A new key is stored before the
        // callback, so getSelectedKey already returns it inside onKeySelected.
        if (!Intrinsics.areEqual(value, this.selectedKey)) {
            this.selectedKey = value;
            MainTabListener tabHost = this.tabHostListener;
            if (tabHost != null) {
                tabHost.onKeySelected(value, this);
            }
        }
    }

    public void onTabRefresh() {
    }

    public final void showInputDialog(CycleDay info, InputDialogFragment.NavigateTab initialTab) {
        Intrinsics.checkNotNullParameter(info, "info");
        CalendarDateInfo calendarDateInfo = info.toModel();
        // A null initialTab is replaced by the type the day reports for this context, so the
        // dialog opens on the tab that fits the day.
        if (initialTab == null) {
            Context requireContext = requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
            initialTab = info.getDayType(requireContext);
        }
        openInputTab(calendarDateInfo, initialTab);
    }

    public final void openInputTab(CalendarDateInfo info, InputDialogFragment.NavigateTab initialTab) {
        Intrinsics.checkNotNullParameter(info, "info");
        Intrinsics.checkNotNullParameter(initialTab, "initialTab");
        // Changes are applied at once (immediateUpdate), while keepOpen is always passed through.
        InputDialogFragment.Companion.show(getActivity(), info, initialTab, true, this.keepOpen);
    }

    /**
     * Turns a null day into the current time and opens the dialog only for days the model reports
     * as fertile. Any exception from showing the dialog is printed and returned as false, so
     * callers learn only whether the dialog opened.
     */
    public final boolean tryOpenInputDialog(Date day, InputDialogFragment.NavigateTab initialTab) {
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        ModelProvider.MutableModel provider = ModelProvider.registry.getOrCreate(requireContext);
        Date date;
        if (day == null) {
            date = new Date();
        } else {
            date = day;
        }
        if (provider.isFertile(date)) {
            CycleDay cycleDay = provider.getDayStateAt(date);
            try {
                showInputDialog(cycleDay, initialTab);
                return true;
            } catch (Throwable t) {
                t.printStackTrace();
                return false;
            }
        }
        Log.d("MainTabBaseFragment", "Unable to open input-popup for disabled date!");
        return false;
    }

    public interface MainTabListener {
        void onHostReady(MainTabBaseFragment fragment);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onKeySelected(String key, MainTabBaseFragment fragment);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final CellColors createCalendarStyle(Context ctx) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this is 1.5 dp in pixels, truncated. For
            // example, density 2.0 gives 3 px, and density 1.5 gives 2 px (2.25 truncated).
            int borderWidth = (int) TypedValue.applyDimension(1, 1.5F, ctx.getResources().getDisplayMetrics());
            int backgroundColor = ContextCompat.getColor(ctx, R.color.calendar_background);
            int textColor = ContextCompat.getColor(ctx, R.color.calendar_text_normal);
            return new CellColors(backgroundColor, borderWidth, 0, textColor, false, 16.0F);
        }
    }
}
