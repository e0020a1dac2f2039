/*
 * Provides the entry screen for test results: LH, FSH and PdG values come from the camera scanner,
 * and HCG is a pregnancy answer picked in a yes/no/cancel confirmation dialog. Each button starts
 * its scanner or dialog under a request code from 301 to 305. For 301-303 and 305, if a value is
 * already stored, the button instead asks to delete it under code (request % 10) + 330.
 * onActivityResult routes every one of these codes back, writing scans, answers and deletions to
 * getDataSource().getInputField(). It then calls updateButtons and updateDots to decide which
 * rows, dots and the empty-state message show. The view fields are set only in onCreateView, so
 * those refresh methods must not run before it.
 */
package app.camera;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;
import app.assessment.FshAssessment;
import app.assessment.LhAssessment;
import app.assessment.PdgAssessment;
import app.chart.CalendarDateInfo;
import app.chart.VisibilityState;
import kotlin.collections.CollectionsKt;
import app.evrilix.MediaRef;
import app.evrilix.PadResult;
import app.evrilix.TestStripResult;
import app.model.AppSettings;
import app.notify.AppLinks;
import app.tooltip.ConfirmationDialog;

import com.evvazo.pearl.R;
import com.evvazo.pearl.ui.activities.CameraScannerActivity;

import java.util.ArrayList;
import java.util.List;

public final class TestingFragment extends InputBaseFragment {
    /**
     * Single shared instance of the stateless helpers; it keeps no per-fragment state, so every
     * fragment can use it.
     */
    public static final Companion companion = new Companion();
    /**
     * These view fields are null until onCreateView assigns them, and updateButtons and updateDots
     * dereference them without checks.
     */
    private ImageButton buttonCombined;
    private ImageButton buttonFSH;
    private ImageButton buttonHCG;
    private ImageButton buttonLH;
    private ImageButton buttonPdG;
    private ImageView imageDotFSH;
    private ImageView imageDotHCG;
    private ImageView imageDotLH;
    private ImageView imageDotPdG;
    private TextView messageNoMeasurement;
    private TextView textCombined;
    private TextView textFSH;
    private TextView textHCG;
    private TextView textLH;
    private TextView textPdG;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns null both when the intent carries no extras and when the bundle has no
         * "camera-result" list; handleCameraResult then does nothing at all, not even a button
         * refresh.
         */
        private final ArrayList<CameraScannerActivity.CameraScannerResult> getCameraResultList(Intent intent) {
            Bundle extras = intent.getExtras();
            return extras == null ? null : extras.getParcelableArrayList("camera-result");
        }

        /**
         * A row is set to GONE only when all three hold: state is Hidden, isValid is true and
         * value is null. For example, Hidden with a stored value stays VISIBLE, and Hidden with
         * isValid false also stays VISIBLE. The dot ignores state and isValid and follows the
         * value alone; a null dot (the combined row) is skipped.
         */
        private final void updateRow(ImageButton button, TextView text, ImageView dot, VisibilityState state, Object value, boolean isValid) {
            int visibility;
            if (state != VisibilityState.Hidden || !isValid || value != null) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            button.setVisibility(visibility);
            text.setVisibility(visibility);
            if (dot != null) {
                updateDotVisibility(dot, value);
            }
        }

        /**
         * Any non-null value shows the dot, including Boolean false for the pregnancy answer.
         */
        private final void updateDotVisibility(ImageView view, Object value) {
            view.setVisibility(value != null ? View.VISIBLE : View.GONE);
        }

        // The message is only shown when none of the buttons is visible.
        private final void updateMessageVisibility(TextView message, View[] views) {
            // z becomes true at the first VISIBLE view and the scan stops there; an empty array
            // leaves z false, so the message shows.
            boolean z;
            int length = views.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    z = false;
                    break;
                } else if (views[i].getVisibility() == View.VISIBLE) {
                    z = true;
                    break;
                } else {
                    i++;
                }
            }
            // INVISIBLE keeps the hidden message's layout space, so the buttons do not shift.
            message.setVisibility(z ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Starts marked dirty so the base class treats this input as changed from creation.
     */
    public TestingFragment() {
        setTitleResource(R.string.input_pearl_testing_title);
        setAccentColor(R.color.input_testing_title);
        setIconResource(R.drawable.input_test_colorful_46dp);
        setDirty(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View inflate = layoutInflater.inflate(R.layout.fragment_input_testing, viewGroup, false);
        View findViewById = inflate.findViewById(R.id.buttonTestingCombined);
        this.buttonCombined = (ImageButton) findViewById;
        // The numbered ids map in a fixed order: 1 is LH, 2 is FSH, 3 is PdG and 4 is HCG; the
        // textView and imageDot ids follow the same order.
        View findViewById2 = inflate.findViewById(R.id.buttonTesting1);
        this.buttonLH = (ImageButton) findViewById2;
        View findViewById3 = inflate.findViewById(R.id.buttonTesting2);
        this.buttonFSH = (ImageButton) findViewById3;
        View findViewById4 = inflate.findViewById(R.id.buttonTesting3);
        this.buttonPdG = (ImageButton) findViewById4;
        View findViewById5 = inflate.findViewById(R.id.buttonTesting4);
        this.buttonHCG = (ImageButton) findViewById5;
        View findViewById6 = inflate.findViewById(R.id.messageNoMeasurement);
        this.messageNoMeasurement = (TextView) findViewById6;
        View findViewById7 = inflate.findViewById(R.id.textViewCombined);
        this.textCombined = (TextView) findViewById7;
        View findViewById8 = inflate.findViewById(R.id.textView1);
        this.textLH = (TextView) findViewById8;
        View findViewById9 = inflate.findViewById(R.id.textView2);
        this.textFSH = (TextView) findViewById9;
        View findViewById10 = inflate.findViewById(R.id.textView3);
        this.textPdG = (TextView) findViewById10;
        View findViewById11 = inflate.findViewById(R.id.textView4);
        this.textHCG = (TextView) findViewById11;
        View findViewById12 = inflate.findViewById(R.id.imageDot1);
        this.imageDotLH = (ImageView) findViewById12;
        View findViewById13 = inflate.findViewById(R.id.imageDot2);
        this.imageDotFSH = (ImageView) findViewById13;
        View findViewById14 = inflate.findViewById(R.id.imageDot3);
        this.imageDotPdG = (ImageView) findViewById14;
        View findViewById15 = inflate.findViewById(R.id.imageDot4);
        this.imageDotHCG = (ImageView) findViewById15;
        // Request codes 301-305 are the same ones hasResult, showDeleteConfirm and
        // onActivityResult switch on, so a change here must be made in all four places. 304 scans
        // LH and FSH in one session, 305 opens the pregnancy dialog.
        bindAssessmentClick(this, this.buttonCombined, 304, new ActivityConfig[]{new LhAssessment(), new FshAssessment()});
        bindAssessmentClick(this, this.buttonFSH, 301, new ActivityConfig[]{new FshAssessment()});
        bindAssessmentClick(this, this.buttonLH, 302, new ActivityConfig[]{new LhAssessment()});
        bindAssessmentClick(this, this.buttonPdG, 303, new ActivityConfig[]{new PdgAssessment()});
        bindConfirmClick(this, this.buttonHCG, 305);
        // Runs after every view field is assigned; updateRow also sets the dots' initial
        // visibility before they are tinted below.
        updateButtons();
        Context context = requireContext();
        // Each dot is tinted with the color resource of its own test so the dots can be told
        // apart.
        ImageViewCompat.setImageTintList(this.imageDotFSH, ColorStateList.valueOf(ContextCompat.getColor(context,
                R.color.color_fsh)));
        ImageViewCompat.setImageTintList(this.imageDotLH, ColorStateList.valueOf(ContextCompat.getColor(context,
                R.color.color_lh)));
        ImageViewCompat.setImageTintList(this.imageDotPdG, ColorStateList.valueOf(ContextCompat.getColor(context,
                R.color.color_pdg)));
        ImageViewCompat.setImageTintList(this.imageDotHCG,
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_hcg)));
        if (bundle != null) {
            requestUpdate();
        }
        return inflate;
    }

    // Request codes 331-333 confirm deleting the results of 301-303, 335 that of 305.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK. Code 305 passes whatever its result code is, because the
        // chosen button is read from the intent. Any other non-OK result, such as a cancelled scan
        // or a dismissed delete dialog, goes to super and returns before updateDots.
        if (resultCode == -1 || requestCode == 305) {
            switch (requestCode) {
                case 301:
                case 302:
                case 303:
                case 304:
                    // A scanner result without an intent is ignored, but updateDots still runs
                    // after the switch.
                    if (intent != null) {
                        handleCameraResult(intent);
                    }
                    break;
                case 305:
                    // Button index 0 stores true and 1 stores false. Any other index returns
                    // straight away, leaving the data, buttons and dots untouched.
                    int clickedButton = ConfirmationDialog.Companion.getClickedButton(intent);
                    if (clickedButton != 0) {
                        if (clickedButton == 1) {
                            applyPregnancy(false);
                            break;
                        }
                        return;
                    } else {
                        applyPregnancy(true);
                        break;
                    }
                case 331:
                    // All three parts (relative result, camera result, images) are cleared
                    // together, mirroring how handleCameraResult sets them. The showError key
                    // matches the one used when the value was stored.
                    getDataSource().getInputField().setFshResult(null, null, null);
                    getDataSource().showError("fsh");
                    updateButtons();
                    break;
                case 332:
                    getDataSource().getInputField().setLhResult(null, null, null);
                    getDataSource().showError("lh");
                    updateButtons();
                    break;
                case 333:
                    getDataSource().getInputField().setPdgResult(null, null, null);
                    getDataSource().showError("pdg");
                    updateButtons();
                    break;
                case 335:
                    // Null clears the answer, so hasResult(305) turns false and the HCG button
                    // opens the question dialog again.
                    applyPregnancy(null);
                    break;
                default:
                    // Codes not listed here still fall through to updateDots after super handles
                    // them.
                    super.onActivityResult(requestCode, resultCode, intent);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        updateDots();
    }

    /**
     * For each scanned result, the activity type picks the setter: FSH, LH or PdG. Each setter
     * gets the relative pad result, the converted strip result and two images. Other types are
     * skipped and leave key null. With exactly one result, its own key is reported and the field
     * notified. With more than one, per-result reporting is suppressed and a single "multiple"
     * report follows the loop. Example: a combined scan returning LH and FSH has size 2, so both
     * are stored and "multiple" is reported once.
     */
    private final void handleCameraResult(Intent intent) {
        String key;
        ArrayList<CameraScannerActivity.CameraScannerResult> cameraResultList = companion.getCameraResultList(intent);
        if (cameraResultList != null) {
            int size = cameraResultList.size();
            for (CameraScannerActivity.CameraScannerResult cameraScannerResult : cameraResultList) {
                ActivityType activityType = cameraScannerResult.getAssessment().getActivityType();
                PadResult relativeResult = cameraScannerResult.getRelativeResult();
                TestStripResult cameraResult = cameraScannerResult.toCameraResult();
                // The image list always has two entries: the capture image first, then the result
                // image.
                List<MediaRef> images = CollectionsKt.listOf(new MediaRef[]{cameraScannerResult.getCaptureImage(), cameraScannerResult.getResultImage()});
                switch (activityType) {
                    case MeasureFSH:
                        getDataSource().getInputField().setFshResult(relativeResult, cameraResult, images);
                        key = "fsh";
                        break;
                    case MeasureLH:
                        getDataSource().getInputField().setLhResult(relativeResult, cameraResult, images);
                        key = "lh";
                        break;
                    case MeasurePdG:
                        getDataSource().getInputField().setPdgResult(relativeResult, cameraResult, images);
                        key = "pdg";
                        break;
                    default:
                        key = null;
                        break;
                }
                // size counts every entry, recognized or not, so a two-entry list reports
                // "multiple" even if only one type was stored.
                if (size == 1 && key != null) {
                    getDataSource().showError(key);
                    getDataSource().getInputField().notifyChanged();
                }
            }
            if (size > 1) {
                getDataSource().showError("multiple");
                getDataSource().getInputField().notifyChanged();
            }
            // An empty list stores and reports nothing but still refreshes the buttons.
            updateButtons();
        }
    }

    /**
     * The given fragment is the one that starts the scanner or shows the dialog, so the result
     * comes back to its onActivityResult; the callers pass this fragment.
     */
    private final void bindAssessmentClick(Fragment fragment, ImageButton button,
            int requestCode, ActivityConfig[] assessments) {
        button.setOnClickListener(
                view -> onAssessmentClick(this, requestCode, fragment, button, assessments, view));
    }

    /**
     * The intent is built with the button's context, while the camera module setting is read
     * through requireContext. The configs array decides which assessments the scanner runs, such
     * as LH and FSH together for 304.
     */
    private static final void onAssessmentClick(TestingFragment testingFragment, int requestCode, Fragment fragment, ImageButton imageButton, ActivityConfig[] activityConfigArr, View view) {
        if (testingFragment.hasResult(requestCode)) {
            testingFragment.showDeleteConfirm(fragment, requestCode);
        } else {
            fragment.startActivityForResult(AppLinks.Companion.cameraScannerIntent(imageButton.getContext(),
                    activityConfigArr, AppSettings.Companion.getInstance(testingFragment.requireContext()).getCameraModule()), requestCode);
        }
    }

    private final void bindConfirmClick(Fragment fragment, ImageButton button, int requestCode) {
        button.setOnClickListener(
                view -> onConfirmClick(this, requestCode, fragment, view));
    }

    /**
     * Apart from deletion, the only other path shows the question dialog with yes, no and cancel
     * labels under the same request code 305. Its answer comes back through the case-305 branch of
     * onActivityResult.
     */
    private static final void onConfirmClick(TestingFragment testingFragment, int requestCode, Fragment fragment, View view) {
        if (testingFragment.hasResult(requestCode)) {
            testingFragment.showDeleteConfirm(fragment, requestCode);
        } else {
            ConfirmationDialog.Companion.showDialog$default(ConfirmationDialog.Companion, fragment, requestCode, 0,
                    R.string.input_pearl_testing_measure_pregnancy_title, R.string.button_yes,
                    R.string.button_no, R.string.button_cancel, null, 0, null, 896, null);
        }
    }

    /**
     * true and false come from the dialog answers and null from the 335 deletion. The caller runs
     * updateDots afterwards; the answer's dot is also refreshed here through updateButtons.
     */
    private final void applyPregnancy(Boolean pregnancy) {
        getDataSource().getInputField().setPregnancy(pregnancy);
        getDataSource().showError("pregnancy");
        updateButtons();
    }

    /**
     * 301 checks FSH, 302 LH, 303 PdG and 305 the pregnancy answer. Every other code returns
     * false, including 304, so the combined button always opens the scanner and never asks to
     * delete.
     */
    private final boolean hasResult(int requestCode) {
        if (requestCode != 301) {
            if (requestCode != 302) {
                if (requestCode != 303) {
                    return requestCode == 305 && getDataSource().getInputField().getPregnancy() != null;
                }
                if (getDataSource().getInputField().getPdgResult() != null) {
                    return true;
                }
                return false;
            } else if (getDataSource().getInputField().getLhResult() != null) {
                return true;
            } else {
                return false;
            }
        } else if (getDataSource().getInputField().getFshResult() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps a request to its delete code through the last digit. Example: 302 % 10 = 2, and 2 + 330
     * gives 332, the LH deletion case in onActivityResult. Likewise 301 maps to 331, 303 to 333
     * and 305 to 335.
     */
    private final void showDeleteConfirm(Fragment fragment, int requestCode) {
        ConfirmationDialog.Companion.showDialog$default(ConfirmationDialog.Companion, fragment,
                (requestCode % 10) + 330, R.string.input_pearl_testing_delete_confirm_title,
                R.string.input_pearl_testing_delete_confirm_message, 0, 0, 0, null, 0, null, 1008,
                null);
    }

    private final void updateButtons() {
        AppSettings instance = AppSettings.Companion.getInstance(requireContext());
        // Passed to updateRow as isValid, so an empty Hidden PdG row is hidden only when the data
        // is valid or PdG measurement is switched off. With the setting on and invalid data, the
        // row stays visible.
        boolean hideEmptyPdG = getDataSource().isValid() || !instance.isMeasurePdGEnabled();
        // With automatic detection and no LH or FSH result yet, a single combined scan replaces both buttons.
        boolean useCombined;
        if (instance.isCameraAutomaticDetection()) {
            useCombined = (getDataSource().getInputField().getLhVisibility() != VisibilityState.Hidden
                    || !getDataSource().isValid())
                    && getDataSource().getInputField().getLhResult() == null
                    && (getDataSource().getInputField().getFshVisibility() != VisibilityState.Hidden
                    || !getDataSource().isValid())
                    && getDataSource().getInputField().getFshResult() == null;
        } else {
            useCombined = false;
        }
        if (useCombined) {
            // Unused is not Hidden, so the combined row always shows. LH and FSH receive Hidden, a
            // null value and true, which sets both rows and their dots to GONE.
            companion.updateRow(this.buttonCombined, this.textCombined, null,
                    VisibilityState.Unused, null, true);
            companion.updateRow(this.buttonLH, this.textLH, this.imageDotLH,
                    VisibilityState.Hidden, null, true);
            companion.updateRow(this.buttonFSH, this.textFSH, this.imageDotFSH,
                    VisibilityState.Hidden, null, true);
        } else {
            // Hidden with a null value and true always removes the combined row here, and LH and
            // FSH fall back to their own visibility, stored results and validity.
            companion.updateRow(this.buttonCombined, this.textCombined, null,
                    VisibilityState.Hidden, null, true);
            companion.updateRow(this.buttonLH, this.textLH, this.imageDotLH,
                    getDataSource().getInputField().getLhVisibility(),
                    getDataSource().getInputField().getLhResult(), getDataSource().isValid());
            companion.updateRow(this.buttonFSH, this.textFSH, this.imageDotFSH,
                    getDataSource().getInputField().getFshVisibility(),
                    getDataSource().getInputField().getFshResult(), getDataSource().isValid());
        }
        // PdG is never part of the combined scan, so its row is refreshed the same way in both
        // modes.
        companion.updateRow(this.buttonPdG, this.textPdG, this.imageDotPdG,
                getDataSource().getInputField().getPdgVisibility(),
                getDataSource().getInputField().getPdgResult(), hideEmptyPdG);
        // The HCG row uses the pregnancy Boolean as its value, so a "no" answer still counts as
        // stored and keeps the row and dot visible.
        companion.updateRow(this.buttonHCG, this.textHCG, this.imageDotHCG,
                getDataSource().getInputField().getHcgVisibility(),
                getDataSource().getInputField().getPregnancy(), getDataSource().isValid());
        // Order does not matter: any one visible button hides the message.
        View[] views = new View[5];
        views[0] = this.buttonCombined;
        views[1] = this.buttonLH;
        views[2] = this.buttonFSH;
        views[3] = this.buttonPdG;
        views[4] = this.buttonHCG;
        companion.updateMessageVisibility(this.messageNoMeasurement, views);
    }

    /**
     * Sets only the four dots from their stored values and leaves row visibility alone. This still
     * refreshes the dots on paths where updateButtons did not run, such as a scanner result
     * without an intent.
     */
    private final void updateDots() {
        companion.updateDotVisibility(this.imageDotFSH, getDataSource().getInputField().getFshResult());
        companion.updateDotVisibility(this.imageDotLH, getDataSource().getInputField().getLhResult());
        companion.updateDotVisibility(this.imageDotPdG, getDataSource().getInputField().getPdgResult());
        companion.updateDotVisibility(this.imageDotHCG, getDataSource().getInputField().getPregnancy());
    }
}
