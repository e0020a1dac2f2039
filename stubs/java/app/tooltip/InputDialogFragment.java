// Stands in for the project's own day-entry dialog (src/main/java/app/tooltip/InputDialogFragment.kt), which stays in
// the pom's excluded.sources while its Testing tab waits for CameraScannerActivity (scan). The NavigateTab enum that
// CycleDay and the notification routing read, and Companion.show as the tabs call it (an empty dialog under the real
// one's tag). Delete this file when the real dialog enters the build.
package app.tooltip;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.chart.CalendarDateInfo;

public class InputDialogFragment extends DialogFragment {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public boolean show(FragmentActivity activity, CalendarDateInfo info, NavigateTab navigateToTab,
                            boolean immediateUpdate, boolean hideMeasurements) {
            if (activity == null) return false;
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm.findFragmentByTag("PearlInputDialog") != null) return false;
            new InputDialogFragment().show(fm, "PearlInputDialog");
            return true;
        }
    }

    public enum NavigateTab {
        Default(0), Menstruation(1), Testing(2), Pregnancy(3), Intercourse(4);

        private final int index;

        NavigateTab(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
