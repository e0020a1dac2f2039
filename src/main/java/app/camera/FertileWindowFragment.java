/*
 * Guide page showing five example dates in a fertile-window layout. It replaces the inherited
 * `onCreateView` completely, so the parent's title and image fields play no part here. Each fixed
 * "dd-MM" string is parsed and reformatted as "MMM dd" through the shared `DateFormatter` helper.
 * The month name depends on the device's default locale, which both formats capture when the class
 * is loaded.
 */
package app.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.evvazo.pearl.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class FertileWindowFragment extends ImageStripFragment {
    public static final DateFormatter HELPER = new DateFormatter(null);
    /**
     * Parsing a day and month with no year gives a date in 1970; only the day and month are used
     * afterwards.
     */
    private static final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd-MM");
    private static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMM dd");

    @NonNull
    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        View view = inflater.inflate(R.layout.fragment_quickguide_fertile_window, container, false);
        TextView dateText1 = view.findViewById(R.id.dateText1);
        TextView dateText2 = view.findViewById(R.id.dateText2);
        TextView dateText3 = view.findViewById(R.id.dateText3);
        TextView dateText4 = view.findViewById(R.id.dateText4);
        TextView dateText5 = view.findViewById(R.id.dateText5);

        // With an English locale, "07-07" becomes "Jul 07". The five dates are five days apart.
        dateText1.setText(HELPER.formatDayMonth("07-07"));
        dateText2.setText(HELPER.formatDayMonth("12-07"));
        dateText3.setText(HELPER.formatDayMonth("17-07"));
        dateText4.setText(HELPER.formatDayMonth("22-07"));
        dateText5.setText(HELPER.formatDayMonth("27-07"));

        return view;
    }

    public static final class DateFormatter {
        private DateFormatter() {}

        public DateFormatter(final DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns a non-null string. A date that does not parse as "dd-MM" throws the original
         * ParseException unchecked rather than returning a fallback.
         */
        public final String formatDayMonth(final String date) {
            Intrinsics.checkNotNullParameter(date, "date");
            try {
                final var f1 = dayMonthFormat;
                final var d = f1.parse(date);
                final var f2 = monthDayFormat;
                final String result = f2.format(d);

                Intrinsics.checkNotNullExpressionValue(result, "DestinationFormat.format(d)");
                return result;
            } catch (ParseException e) {
                throw sneakyThrow(e);
            }
        }

        // rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
            // At the call site T is inferred as RuntimeException, so the cast does nothing at
            // runtime and the checked exception propagates unchanged.
            throw (T) thrown;
        }
    }
}
