/*
 * Declares loading entries for a range of days around a given day, plus a helper that supplies
 * default arguments.
 */
package activities;

import java.util.List;

import app.model.Moment;

public interface ActivityLoader {
    List<ActivityEntry> load(Moment day, int range);

    final class LoadDefaults {
        /**
         * Bit 1 of mask replaces day with the current moment, and bit 2 replaces range with 30. A
         * non-null handler is refused with UnsupportedOperationException.
         */
        public static /* synthetic */ List load$default(ActivityLoader loader, Moment day, int range, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: load");
            }
            if ((mask & 1) != 0) {
                day = Moment.Companion.nowPlus$default(Moment.Companion, 0.0, 1, null);
            }
            if ((mask & 2) != 0) {
                range = 30;
            }
            return loader.load(day, range);
        }
    }
}
