// Stands in for the project's own day-entry dialog (src/main/java/app/tooltip/InputDialogFragment.kt), which stays in
// the pom's excluded.sources while its Testing tab waits for CameraScannerActivity (scan). Only the NavigateTab enum
// that CycleDay and the notification routing read. Delete this file when the real dialog enters the build.
package app.tooltip;

public class InputDialogFragment {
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
