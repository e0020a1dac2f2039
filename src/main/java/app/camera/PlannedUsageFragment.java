/*
 * Wizard page where the user picks one planned usage from two buttons. Both buttons start
 * selected, meaning nothing is chosen yet. A click selects the clicked button and deselects the
 * other. writeToModel then turns the selection state into a DeviceType. Forward navigation starts
 * disabled.
 */
package app.camera;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import app.model.DeviceType;
import app.model.WizardModel;

import com.evvazo.pearl.R;

public final class PlannedUsageFragment extends WizardPage {

    private Button ttcButton;
    private Button famButton;

    public PlannedUsageFragment() {
        super();
        this.setTitleRes(R.string.wizard_plannedusage_title);
        this.setForwardEnabled(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_plannedusage, container, false);
        View buttonWithId = view.findViewById(R.id.buttonFAM);
        Button buttonFAM = (Button) buttonWithId;
        this.famButton = buttonFAM;

        // Starting selected matters: writeToModel reads both-selected as Unknown.
        buttonFAM.setSelected(true);
        this.famButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                onFamClicked(PlannedUsageFragment.this, it);
            }
        });
        applyIcon(this.famButton, R.drawable.ic_fam, 96.0F);
        buttonWithId = view.findViewById(R.id.buttonTTC);
        Button buttonTTC = (Button) buttonWithId;
        this.ttcButton = buttonTTC;

        buttonTTC.setSelected(true);
        this.ttcButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                onTtcClicked(PlannedUsageFragment.this, it);
            }
        });
        applyIcon(this.ttcButton, R.drawable.ic_ttc, 96.0F);
        // The host is notified only when the view is rebuilt from saved state.
        if (savedInstanceState != null)
            notifyHost();
        return view;
    }

    /**
     * After either handler runs, exactly one button is selected.
     */
    private static final void onFamClicked(PlannedUsageFragment fragment, View it) {
        it.setSelected(true);
        fragment.ttcButton.setSelected(false);
    }

    private static final void onTtcClicked(PlannedUsageFragment fragment, View it) {
        it.setSelected(true);
        fragment.famButton.setSelected(false);
    }

    // Scales the icon to the given height in dp, keeping its aspect ratio, and puts it left of the text.
    private final void applyIcon(Button button, int drawable, float height) {
        Context ctx = this.requireContext();
        // For example, 96 dp at density 2.0 gives 192 px.
        float scaledHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, ctx.getResources().getDisplayMetrics());
        Drawable fullIcon = ContextCompat.getDrawable(ctx, drawable);
        if (fullIcon != null) {
            // Ratio of the icon's own height to the target height: a 384 px icon with a 192 px
            // target gives 2.0, so a 300 px width becomes 150.
            float scaleRatio = (float)fullIcon.getIntrinsicHeight() / scaledHeight;
            // An icon with no intrinsic height reports -1, and one with height 0 gives a ratio of
            // 0; both fail this test and leave the button without an icon, which also avoids
            // dividing by zero.
            if (scaleRatio > 0.0F) {
                fullIcon.setBounds(0, 0, (int)((float)fullIcon.getIntrinsicWidth() / scaleRatio), (int)scaledHeight);
                button.setCompoundDrawables(fullIcon, null, null, null);
            }
        }

    }

    @Override
    public void writeToModel(WizardModel model) {
        // Both buttons still selected means no single usage was chosen.
        if (this.famButton.isSelected() && this.ttcButton.isSelected())
            model.setPlannedUsage(DeviceType.Unknown);
        else {
            // Neither button selected leaves the model unchanged.
            if (this.famButton.isSelected())
                model.setPlannedUsage(DeviceType.FAM);

            if (this.ttcButton.isSelected())
                model.setPlannedUsage(DeviceType.TTC);
        }
    }
}
