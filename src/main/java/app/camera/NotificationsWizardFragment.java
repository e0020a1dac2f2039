/*
 * Wizard step that asks whether to enable notifications, with an allow footer button and a
 * don't-allow hint button. Accepting writes true into the wizard model and skipping writes false,
 * so the model gets an explicit value on either path.
 */
package app.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model.WizardModel;
import kotlin.jvm.internal.Intrinsics;

import com.evvazo.pearl.R;

/**
 * Notifications wizard fragment.
 */
public final class NotificationsWizardFragment extends WizardPage {

    public NotificationsWizardFragment() {
        setTitleRes(R.string.wizard_notifications_title);
        setFooterRes(R.string.button_allow);
        setHintRes(R.string.button_dont_allow);
    }

    @Override
    public void writeToModel(WizardModel model) {
        Intrinsics.checkNotNullParameter(model, "model");
        model.setEnableNotifications(true);
    }

    @Override
    public void writeSkipToModel(WizardModel model) {
        Intrinsics.checkNotNullParameter(model, "model");
        model.setEnableNotifications(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_wizard_notifications, container, false);
        // The host is notified again only when the page is rebuilt from saved state.
        if (savedInstanceState != null) {
            notifyHost();
        }
        return view;
    }
}
