/*
 * Base fragment for wizard steps. Subclasses set the title, subtitle, hint and footer resource ids
 * and whether forward is enabled. They also override writeToModel, writeSkipToModel and
 * isModelValid, whose defaults do nothing and accept. The hosting context serves as the Host only
 * if it implements that interface; the host supplies each page's model and is told when a page
 * changes. The host reference lives from onAttach to onDetach, so outside that span getModel
 * returns null and notifyHost does nothing.
 */
package app.camera;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.evvazo.pearl.R;

import app.model.WizardModel;

public class WizardPage extends Fragment {

    public interface Host {
        WizardModel getModelFor(String tag);

        void notifyPageChanged(WizardPage page);
    }

    private Host host;

    /**
     * Pages start with the welcome title until a subclass constructor replaces it.
     */
    private int titleRes = R.string.wizard_welcome_title;
    private int subtitleRes;
    private int hintRes;
    private int footerRes;
    private boolean forwardEnabled = true;

    public WizardPage() {
        Log.d("Wizard", "Creating new wizard page: " + getClass().getSimpleName());
    }

    public final int getTitleRes() {
        return titleRes;
    }

    public final int getSubtitleRes() {
        return subtitleRes;
    }

    public final int getHintRes() {
        return hintRes;
    }

    public final int getFooterRes() {
        return footerRes;
    }

    public final boolean isForwardEnabled() {
        return forwardEnabled;
    }

    public void writeToModel(WizardModel model_arg) {}

    public void writeSkipToModel(WizardModel model_arg) {}

    public boolean isModelValid(WizardModel model_arg) {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = context instanceof Host ? (Host) context : null;
    }

    protected final void notifyHost() {
        if (host != null)
            host.notifyPageChanged(this);
    }

    protected final void setTitleRes(int id) {
        titleRes = id;
    }

    public final void setSubtitleRes(int id) {
        subtitleRes = id;
    }

    protected final void setHintRes(int id) {
        hintRes = id;
    }

    protected final void setFooterRes(int id) {
        footerRes = id;
    }

    protected final void setForwardEnabled(boolean enabled) {
        forwardEnabled = enabled;
    }

    // The model is looked up by the page's simple class name
    protected final WizardModel getModel() {
        // Two pages of the same class get the same model key.
        return host == null ? null : host.getModelFor(this.getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    public static final class Companion {

        private Companion() {}
    }
}
