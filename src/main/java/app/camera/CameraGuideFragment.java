/*
 * Shows a guidance step inside the camera flow rather than a live capture; the constructor turns
 * off auto start, marks the fragment ready, hides the strip and sets the title from its arguments.
 * The continue button and the skip menu item both call `finishCapture` on the controller, and the
 * cancel item calls `clearFrame`. The options menu shows its developer group only when developer
 * mode is on in `AppSettings`. `getController()` can return null, so every controller call is
 * guarded and silently does nothing in that case.
 */
package app.camera;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import app.model.AppSettings;
import kotlin.jvm.internal.Intrinsics;

import com.evvazo.pearl.R;

public class CameraGuideFragment extends CameraBaseFragment {
    private Button continueButton;

    public CameraGuideFragment(final int layoutId, final int titleResId) {
        super(layoutId);
        // Guide pages are not started automatically and count as ready from the start, unlike
        // `CameraScaleFragment`, which passes true to `setAutoStart`.
        setAutoStart(false);
        setReady(true);
        setStripVisible(false);
        setTitleResId(titleResId);
    }

    @Override
    @SuppressWarnings("FallThrough")
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");

        // Only skip and cancel are consumed here; any other id goes to the base class, which
        // returns its own result.
        switch (item.getItemId()) {
            case R.id.action_camera_skip: {
                final var c = getController();
                if (c != null) c.finishCapture();
                return true;
            }
            case R.id.action_camera_cancel: {
                final var c = getController();
                if (c != null) c.clearFrame();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    @SuppressWarnings("ConstantConditions")
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // This assumes every layout given to the constructor contains a view with id
        // `continueButton`; otherwise this line throws a NullPointerException.
        continueButton = view.findViewById(R.id.continueButton);
        continueButton.setOnClickListener(button -> {
            final var c = getController();
            if (c != null) c.finishCapture();
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        inflater.inflate(R.menu.camera_empty_menu, menu);
        // The developer group is shown or hidden from the current `AppSettings` value each time
        // the menu is built.
        menu.setGroupVisible(
                R.id.menu_developer_advanced, AppSettings.Companion.getInstance(requireContext()).isDevMode());
        super.onCreateOptionsMenu(menu, inflater);
    }
}
