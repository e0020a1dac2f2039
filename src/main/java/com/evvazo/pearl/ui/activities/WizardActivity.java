/*
 * Runs a seven-page setup wizard that shows one page at a time in a fragment container and
 * collects answers into a single WizardModel. The Skip and Next buttons ask the current page to
 * write into the model and then advance. On the last page finishWizard packs the model into a
 * ProfileData result with RESULT_OK. position is the one index that showSection sets and that the
 * button labels, title and back handling read. Both position and the model are saved and restored
 * with the instance state.
 */
package com.evvazo.pearl.ui.activities;

import app.timeline.TabsPagerAdapter;
import app.model.ProfileData;
import app.model.ScreenSecurity;
import app.model.WizardModel;
import app.camera.AdditionalMenstruationPage;
import app.camera.AgeWizardFragment;
import app.camera.KitPage;
import app.camera.MenstruationPage;
import app.camera.NotificationsWizardFragment;
import app.camera.PlannedUsageFragment;
import app.camera.WizardPage;
import app.camera.WizardWelcomePage;
import app.util.Toaster;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvazo.pearl.R;

public final class WizardActivity extends FragmentActivity implements WizardPage.Host {
    private WizardModel model;
    private TabsPagerAdapter sectionAdapter;
    /**
     * Index of the shown page in sectionAdapter, from 0 to count minus 1.
     */
    private int position;
    private Button skipButton;
    private Button nextButton;
    private Toolbar mainToolbar;

    private final void showSection(int wantedPosition, boolean useAnimation) {
        // An out-of-range index falls back to the first page; with seven pages, both 7 and -1 show
        // page 0.
        int targetPosition = wantedPosition >= 0 && wantedPosition < sectionAdapter.getCount() ? wantedPosition : 0;
        Fragment screen = sectionAdapter.getItem(targetPosition);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // An animated step replaces the shown page. The plain add is meant for the empty container
        // at first start.
        if (useAnimation) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.replace(R.id.fragmentContainer, screen);
        } else {
            transaction.add(R.id.fragmentContainer, screen);
        }
        transaction.commit();
        // position changes only after the commit, and updateButtons and updateTitle must follow
        // because both read the page through currentStep.
        position = targetPosition;
        updateButtons();
        updateTitle();
    }

    private final void finishWizard() {
        ProfileData data = new ProfileData(null, 1, null);
        // The draft answers are copied from the model and marked completed, and the result intent
        // carries them back to the caller.
        data.applyDraft(model);
        data.setCompleted(true);
        setResult(RESULT_OK, data.getIntent());
        finish();
    }

    private final WizardPage currentStep() {
        // Casts the page at position, so every page added in onCreate must be a WizardPage.
        return (WizardPage) sectionAdapter.getItem(position);
    }

    private final boolean isFirstStep(int wantedPosition) {
        return wantedPosition == 0;
    }

    private final boolean isLastStep(int wantedPosition) {
        // With seven pages, index 6 and above count as last.
        return wantedPosition >= sectionAdapter.getCount() - 1;
    }

    private final void goNext() {
        showSection(position + 1, true);
    }

    private final void goPrevious() {
        showSection(position - 1, true);
    }

    /**
     * Does nothing while the page disables going forward. Otherwise the page writes its skip
     * values into the model before the wizard advances.
     */
    private static final void handleSkip(WizardActivity wizard, View view) {
        if (wizard.currentStep().isForwardEnabled()) {
            wizard.currentStep().writeSkipToModel(wizard.model);
            wizard.advanceAfterSkip(wizard.currentStep());
        }
    }

    /**
     * A valid page writes into the model and advances. An invalid page stays put and may show an
     * error.
     */
    private static final void handleNext(WizardActivity wizard, View view) {
        if (wizard.currentStep().isModelValid(wizard.model)) {
            wizard.currentStep().writeToModel(wizard.model);
            wizard.advanceAfterComplete(wizard.currentStep());
            return;
        }
        // -1 means the page shows no message of its own
        int errorRes = wizard.currentStep().getSubtitleRes() != 0 ? wizard.currentStep().getSubtitleRes() : R.string.wizard_error_cant_next;
        if (errorRes != -1) {
            Toaster.showMessageRes(wizard, errorRes);
        }
    }

    private final void updateButtons() {
        boolean finalStep = isLastStep(position);
        // INVISIBLE keeps the button's space in the layout. Skip is hidden on the first page and
        // wherever going forward is disabled.
        skipButton.setVisibility(position <= 0 || !currentStep().isForwardEnabled() ? View.INVISIBLE : View.VISIBLE);
        skipButton.setEnabled(currentStep().isForwardEnabled());
        // A footer or hint of 0 means the page has no label of its own. The fallback for Next is
        // Done on the last page and Continue elsewhere.
        int continueRes = currentStep().getFooterRes();
        if (continueRes == 0) {
            continueRes = finalStep ? R.string.button_done : R.string.button_continue;
        }
        nextButton.setText(continueRes);
        int skipRes = currentStep().getHintRes();
        if (skipRes == 0) {
            skipRes = R.string.button_skip;
        }
        skipButton.setText(skipRes);
    }

    private final void updateTitle() {
        mainToolbar.setTitle(getResources().getString(currentStep().getTitleRes()));
    }

    @Override
    public WizardModel getModelFor(String slug) {
        // Every slug receives the same shared model.
        return model;
    }

    @Override
    public void notifyPageChanged(WizardPage fragment) {
        sectionAdapter.replaceFragment(fragment);
    }

    /**
     * On the last page this finishes with a result; otherwise it moves one page forward.
     * advanceAfterSkip behaves the same way.
     */
    public void advanceAfterComplete(WizardPage wizard) {
        if (isLastStep(position)) {
            finishWizard();
        } else {
            goNext();
        }
    }

    public void advanceAfterSkip(WizardPage wizard) {
        if (isLastStep(position)) {
            finishWizard();
        } else {
            goNext();
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the first page closes the wizard without setting a result; elsewhere it steps
        // back one page.
        if (isFirstStep(position)) {
            finish();
        } else {
            goPrevious();
        }
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        ScreenSecurity.companion.applyIfEnabled(this);
        setContentView(R.layout.activity_wizard);
        mainToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        FragmentManager screens = getSupportFragmentManager();
        sectionAdapter = new TabsPagerAdapter(screens, null, 2, null);
        sectionAdapter.addFragment(new WizardWelcomePage());
        sectionAdapter.addFragment(new PlannedUsageFragment());
        sectionAdapter.addFragment(new AgeWizardFragment());
        sectionAdapter.addFragment(new MenstruationPage());
        sectionAdapter.addFragment(new AdditionalMenstruationPage());
        sectionAdapter.addFragment(new KitPage());
        sectionAdapter.addFragment(new NotificationsWizardFragment());
        skipButton = (Button) findViewById(R.id.button_skip);
        skipButton.setOnClickListener(v -> handleSkip(this, v));
        nextButton = (Button) findViewById(R.id.button_next);
        nextButton.setOnClickListener(v -> handleNext(this, v));
        // Reads the model from the same key onSaveInstanceState writes; on a fresh start saved is
        // null.
        model = WizardModel.serializer.fromBundle(saved, "state_activity_runtime");
        if (saved == null) {
            showSection(0, false);
        } else {
            // On a restore the position is read back and the buttons and title are refreshed, but
            // no page is added to the container again.
            position = saved.getInt("state_activity_position", 0);
            updateButtons();
            updateTitle();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle saved) {
        super.onSaveInstanceState(saved);
        // These keys must match the ones onCreate reads back.
        saved.putInt("state_activity_position", position);
        saved.putParcelable("state_activity_runtime", model.toBundle());
    }
}
