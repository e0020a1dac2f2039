/*
 * Shows a pair of toggles for whether intercourse was protected, seeds them from the date info's
 * nullable flag, and wires them to an IntercourseToggleListener that writes changes back. The
 * fragment and the listener share the data source reached through getDataSource().
 */
package app.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import com.evvazo.pearl.R;
import com.evvazo.pearl.ui.controls.PearlInputToggle;

/**
 * Intercourse input fragment.
 */
public final class IntercourseInputFragment extends InputBaseFragment {

    public IntercourseInputFragment() {
        setTitleResource(R.string.input_pearl_intercourse_title);
        setAccentColor(R.color.input_intercourse_title);
        setIconResource(R.drawable.input_heart_template_black_124dp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        View view = inflater.inflate(R.layout.fragment_input_intercourse, container, false);
        final PearlInputToggle protectedToggle = view.findViewById(R.id.toggleProtected);
        final PearlInputToggle unprotectedToggle = view.findViewById(R.id.toggleUnprotected);

        // Null means nothing is recorded yet, so neither toggle starts checked; TRUE checks only
        // the protected toggle and FALSE checks only the unprotected one.
        Boolean protection = getDataSource().getDateInfo().getIntercourseProtected();

        PearlInputToggle.Companion.linkPair(protectedToggle, unprotectedToggle,
                (protection != null) && protection,
                (protection != null) && !protection, new IntercourseToggleListener(protectedToggle, this, unprotectedToggle));

        // A non-null bundle means the fragment is being recreated, so an update is requested; a
        // first creation skips it.
        if (savedInstanceState != null) {
            requestUpdate();
        }
        return view;
    }
}
