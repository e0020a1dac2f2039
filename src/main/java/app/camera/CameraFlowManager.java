/*
 * Drives a camera capture flow as a state machine over CaptureStep: callback methods check that
 * the current step accepts them, store captured bitmaps, detected strips or results, then move the
 * step forward or back. Forward moves go through advance, backward moves through reset and aborts
 * through clearFrame. Each of these ends by calling onStateChanged, which refreshes the alignment
 * progress, selected strip, detection mode and assessment for the new step, and then reports the
 * step to the optional StepListener. Each alignment result is stored at the list position that
 * matches its step index. Several callbacks throw IllegalStateException when they are called in a
 * step that does not accept them.
 */
package app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import app.activity3.ActivityConfig;
import app.assessment.UnknownAssessment;
import app.camera.CameraBaseFragment.AlignmentIndexInfo;
import app.camera.CameraBaseFragment.CameraController;
import app.camera.CameraBaseFragment.CameraResult;
import app.camera.CameraBaseFragment.CaptureStep;
import app.camera.CameraBaseFragment.StepListener;
import app.evrilix.AutoDetectedStrip;
import app.evrilix.PadResult;
import app.evrilix.TestStripResult;

import com.evvazo.capture.DetectionType;
import com.evvazo.capture.TestStrip;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * The overridden CameraController methods are the callbacks and getters that fragments use. Step
 * changes happen only inside advance, reset, clearFrame or the constructor.
 */
public final class CameraFlowManager implements CameraController {
    private Bitmap capturedImage;
    /**
     * Kept in step-index order: trimResults runs before every append, so a result added on step
     * index i lands at position i whenever the earlier slots are filled.
     */
    private final List<CameraResult> results = new ArrayList();
    /**
     * True when any configured assessment type passes isLhOrFsh. It is fixed at construction and
     * returned by isConnected.
     */
    private boolean specialAssessment;
    private final ActivityConfig defaultAssessmentType;
    /**
     * The strips walked by the alignment steps. A manual capture empties it, an analysed frame
     * replaces it (possibly with an empty list), and the ordinal-8 case in onStateChanged clears
     * it.
     */
    private List<AutoDetectedStrip> detectedStrips;
    private List<? extends ActivityConfig> assessmentTypes;
    private StepListener listener;
    private CaptureStep state;
    private AlignmentIndexInfo progress;
    private Bitmap scaledImage;
    private Bitmap scaledPortrait;
    private ActivityConfig assessmentType;
    private Bitmap testImage;
    private Bitmap detectionImage;
    /**
     * Label such as "2of3" built by drawOverlay, or null when the alignment size is 1 or less;
     * returned by getStatus.
     */
    private String stepLabel;
    /**
     * Detection type of the selected strip, or Manual when no strip is selected; getStrip returns
     * this, not a TestStrip.
     */
    private DetectionType captureMode;
    private final Context appContext;
    private TestStrip strip;
    /**
     * The same list object as results, so getResults exposes later appends and trims rather than a
     * snapshot.
     */
    private final List<CameraResult> resultsView;
    private final boolean autoDetect;
    private final boolean withCaptureIntro;

    static {
        new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Every field gets a non-null default before setAssessmentType runs at the end. A null list
     * becomes a single UnknownAssessment. An empty list leaves defaultAssessmentType null, which
     * setAssessmentType turns into an UnknownAssessment.
     */
    public CameraFlowManager(Context context, List<? extends ActivityConfig> list, CaptureStep initialStep, boolean detect, boolean captureIntro) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.state = CaptureStep.FINDER.getDefaultStep();
        this.detectedStrips = CollectionsKt.emptyList();
        this.progress = AlignmentIndexInfo.FACTORY.empty();
        this.assessmentType = new UnknownAssessment();
        this.strip = TestStrip.companion.getUnknownStrip();
        this.captureMode = DetectionType.Manual;
        this.resultsView = this.results;
        Context context2 = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context2, "context.applicationContext");
        this.appContext = context2;
        // Stops at the first assessment whose activity type passes isLhOrFsh; an empty list leaves
        // the flag false.
        boolean z = false;
        this.assessmentTypes = list == null ? CollectionsKt.listOf(new UnknownAssessment()) : list;
        this.defaultAssessmentType = (ActivityConfig) CollectionsKt.firstOrNull(getAssessments());
        Collection collection = getAssessments();
        if ((collection instanceof Collection) && collection.isEmpty()) {
            z = false;
        } else {
            Iterator it = collection.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (ActivityConfig.companion.isLhOrFsh(((ActivityConfig) it.next()).getActivityType())) {
                        z = true;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        this.specialAssessment = z;
        this.autoDetect = detect;
        this.withCaptureIntro = captureIntro;
        // A non-null initialStep replaces the FINDER default step set above.
        if (initialStep != null) {
            this.state = initialStep;
        }
        setAssessmentType(this.defaultAssessmentType);
    }

    /**
     * Defaulting constructor. Mask bit 4 drops initialStep to null, bit 8 forces detect to true
     * and bit 0x10 forces captureIntro to true. For example, mask 0x18 keeps the given initialStep
     * but makes both flags true.
     */
    public CameraFlowManager(Context context, List list, CaptureStep initialStep, boolean detect, boolean captureIntro, int mask, DefaultConstructorMarker marker) {
        this(context, list, (mask & 4) != 0 ? null : initialStep, (mask & 8) != 0 ? true : detect, (mask & 0x10) != 0 ? true : captureIntro);
    }

    /**
     * Mask bit 1 replaces steps with 1, so the callbacks' advance$default(this, 0, 1, null) always
     * moves exactly one step.
     */
    static void advance$default(CameraFlowManager cameraFlowManager, int i, int i2, Object obj) {
        if ((i2 & 1) != 0) {
            i = 1;
        }
        cameraFlowManager.advance(i);
    }

    /**
     * Applies the forward transition steps times in a row, then runs onStateChanged and notifies
     * the listener once, for the final step only. Cancel maps to itself, and unlisted steps (Done,
     * Align6Fragment) go to Done.
     */
    private final void advance(int steps) {
        int i = steps;
        while (i > 0) {
            switch (getCaptureStep()) {
                case Cancel:
                    this.state = CaptureStep.Cancel;
                    break;
                case Intro1DipFragment:
                    this.state = CaptureStep.Intro2TimerFragment;
                    break;
                case Intro2TimerFragment:
                    this.state = CaptureStep.Intro3TestingFragment;
                    break;
                case Intro3TestingFragment:
                    // The Intro4 to Intro7 screens appear only when withCaptureIntro was set;
                    // otherwise Intro3 jumps straight to capture.
                    this.state = this.withCaptureIntro ? CaptureStep.Intro4CaptureFragment : CaptureStep.CaptureFragment;
                    break;
                case Intro4CaptureFragment:
                    this.state = CaptureStep.Intro5DistanceFragment;
                    break;
                case Intro5DistanceFragment:
                    this.state = CaptureStep.Intro6LightFragment;
                    break;
                case Intro6LightFragment:
                    this.state = CaptureStep.Intro7ErrorsFragment;
                    break;
                case Intro7ErrorsFragment:
                    this.state = CaptureStep.CaptureFragment;
                    break;
                case CaptureFragment:
                    // With no detected strips (a manual capture) the flow needs ScaleFragment;
                    // with strips it shows DetectionFragment instead.
                    this.state = getDetectedCount() == 0 ? CaptureStep.ScaleFragment : CaptureStep.DetectionFragment;
                    break;
                case ScaleFragment:
                case DetectionFragment:
                    this.state = CaptureStep.Align1Fragment;
                    break;
                case Align1Fragment:
                    // AlignN continues only while more than N strips were detected. With 2 strips,
                    // Align1 goes to Align2 (2 > 1), and Align2 ends at Done (2 > 2 fails).
                    this.state = getDetectedCount() > 1 ? CaptureStep.Align2Fragment : CaptureStep.Done;
                    break;
                case Align2Fragment:
                    this.state = getDetectedCount() > 2 ? CaptureStep.Align3Fragment : CaptureStep.Done;
                    break;
                case Align3Fragment:
                    this.state = getDetectedCount() > 3 ? CaptureStep.Align4Fragment : CaptureStep.Done;
                    break;
                case Align4Fragment:
                    this.state = getDetectedCount() > 4 ? CaptureStep.Align5Fragment : CaptureStep.Done;
                    break;
                case Align5Fragment:
                    this.state = getDetectedCount() > 5 ? CaptureStep.Align6Fragment : CaptureStep.Done;
                    break;
                default:
                    this.state = CaptureStep.Done;
                    break;
            }
            i--;
        }
        onStateChanged();
        StepListener stepListener = this.listener;
        if (stepListener != null) {
            stepListener.onStepFinished(getCaptureStep());
        }
    }

    private final void onStateChanged() {
        // switches on the ordinal of the current step
        switch (getCaptureStep().ordinal()) {
            // For the step with ordinal 8, all detection state is cleared: progress becomes done,
            // the mode becomes Manual, strips and detection/test images are dropped, and the
            // default assessment is restored.
            case 8:
                this.progress = AlignmentIndexInfo.FACTORY.done();
                this.captureMode = DetectionType.Manual;
                this.detectedStrips = CollectionsKt.emptyList();
                this.detectionImage = null;
                this.testImage = null;
                setAssessmentType(this.defaultAssessmentType);
                return;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // Each of these steps selects the detected strip at its own index, which also sets
                // the progress, label, images and assessment.
                selectDetectedStrip(getCaptureStep().getIndex());
                return;
            default:
                return;
        }
    }

    /**
     * The index is zero-based, while the progress count is one-based: index 1 with 3 strips yields
     * AlignmentIndexInfo(2, 3, true). An index at or past the detected count falls back to done
     * progress, Manual mode and the default assessment.
     */
    private final void selectDetectedStrip(int index) {
        ActivityConfig activityConfig;
        if (getDetectedCount() > index) {
            activityConfig = ActivityConfig.companion.createForType(((AutoDetectedStrip) getMeasurements().get(index)).getActivityType());
            // Progress must be set before drawOverlay, because drawOverlay builds stepLabel from
            // getAlignmentInfo(). The strip's own image is passed as both the landscape and the
            // portrait bitmap.
            this.progress = new AlignmentIndexInfo(index + 1, getDetectedCount(), true);
            setAssessmentType(activityConfig);
            AutoDetectedStrip strip = (AutoDetectedStrip) getMeasurements().get(index);
            drawOverlay(strip.getImage(), strip.getImage());
            this.captureMode = strip.getDetectionType();
            this.detectionImage = strip.getFullStripImage();
            this.testImage = strip.getDebugImage();
            return;
        }
        this.progress = AlignmentIndexInfo.FACTORY.done();
        this.captureMode = DetectionType.Manual;
        setAssessmentType(this.defaultAssessmentType);
    }

    /**
     * Loads the TestStrip bundle named by the assessment. A null assessment logs, falls back to
     * the unknown strip and an UnknownAssessment, so assessmentType is never left null.
     */
    private final void setAssessmentType(ActivityConfig assessment) {
        if (assessment != null) {
            this.strip = TestStrip.companion.createFromBundle(this.appContext, assessment.getTestStripName());
        } else {
            Log.d("CameraFlowManager", "Started capturing process with unknown assessment activity type");
            this.strip = TestStrip.companion.getUnknownStrip();
            assessment = new UnknownAssessment();
        }
        this.assessmentType = assessment;
    }

    public final void setListener(StepListener listener) {
        this.listener = listener;
    }

    @Override
    public ActivityConfig getAssessment() {
        return this.assessmentType;
    }

    @Override
    public List<ActivityConfig> getAssessments() {
        return (List<ActivityConfig>) this.assessmentTypes;
    }

    @Override
    public CaptureStep getCaptureStep() {
        return this.state;
    }

    @Override
    public DetectionType getStrip() {
        return this.captureMode;
    }

    @Override
    public List<CameraResult> getResults() {
        return this.resultsView;
    }

    @Override
    public AlignmentIndexInfo getAlignmentInfo() {
        return this.progress;
    }

    @Override
    public TestStrip getTestStrip() {
        return this.strip;
    }

    @Override
    public boolean isConnected() {
        return this.specialAssessment;
    }

    @Override
    public String getStatus() {
        return this.stepLabel;
    }

    /**
     * Accepted only on Intro3TestingFragment. It moves one step, to Intro4CaptureFragment or
     * CaptureFragment depending on withCaptureIntro.
     */
    @Override
    public void startCamera() {
        Log.i("CameraFlowManager", "Handling onCameraTimer()");
        if (getCaptureStep() == CaptureStep.Intro3TestingFragment) {
            advance$default(this, 0, 1, null);
            return;
        }
        throw new IllegalStateException("onCameraTimer() can only be called, when Intro3TestingFragment is active");
    }

    /**
     * Accepted on Intro2TimerFragment or Intro3TestingFragment and moves one step forward; the
     * enable flag is only logged.
     */
    @Override
    public void setTorch(boolean enable) {
        Log.i("CameraFlowManager", "Handling onCameraSkipTimer(), waiting completed: " + enable);
        if (getCaptureStep() == CaptureStep.Intro2TimerFragment || getCaptureStep() == CaptureStep.Intro3TestingFragment) {
            advance$default(this, 0, 1, null);
            return;
        }
        throw new IllegalStateException("onCameraSkipTimer() can only be called, when Intro2TimerFragment or Intro3TestingFragment is active, current: " + getCaptureStep().getCode());
    }

    /**
     * Steps back one screen and then refreshes state and notifies the listener as advance does. It
     * ignores withCaptureIntro: both Intro2TimerFragment and CaptureFragment return to
     * Intro1DipFragment, and going back from Intro1 or Cancel yields Cancel.
     */
    @Override
    public void reset() {
        Log.i("CameraFlowManager", "Handling onCameraBack()");
        switch (getCaptureStep()) {
            case Cancel:
            case Intro1DipFragment:
                this.state = CaptureStep.Cancel;
                break;
            case Intro2TimerFragment:
            case CaptureFragment:
                this.state = CaptureStep.Intro1DipFragment;
                break;
            case Intro3TestingFragment:
                this.state = CaptureStep.Intro2TimerFragment;
                break;
            case Intro4CaptureFragment:
                this.state = CaptureStep.Intro3TestingFragment;
                break;
            case Intro5DistanceFragment:
                this.state = CaptureStep.Intro4CaptureFragment;
                break;
            case Intro6LightFragment:
                this.state = CaptureStep.Intro5DistanceFragment;
                break;
            case Intro7ErrorsFragment:
                this.state = CaptureStep.Intro6LightFragment;
                break;
            case ScaleFragment:
            case DetectionFragment:
                this.state = CaptureStep.CaptureFragment;
                break;
            case Align1Fragment:
                // Returns to whichever screen advance came from: ScaleFragment after a manual
                // capture, DetectionFragment when strips exist.
                this.state = getDetectedCount() == 0 ? CaptureStep.ScaleFragment : CaptureStep.DetectionFragment;
                break;
            case Align2Fragment:
                this.state = CaptureStep.Align1Fragment;
                break;
            case Align3Fragment:
                this.state = CaptureStep.Align2Fragment;
                break;
            case Align4Fragment:
                this.state = CaptureStep.Align3Fragment;
                break;
            case Align5Fragment:
                this.state = CaptureStep.Align4Fragment;
                break;
            case Align6Fragment:
                this.state = CaptureStep.Align5Fragment;
                break;
            default:
                this.state = CaptureStep.Done;
                break;
        }
        onStateChanged();
        StepListener stepListener = this.listener;
        if (stepListener != null) {
            stepListener.onStepFinished(getCaptureStep());
        }
    }

    /**
     * Manual capture. Emptying detectedStrips before advancing makes advance choose ScaleFragment,
     * and it also drops detection images left from an earlier automatic capture.
     */
    @Override
    public void setBitmap(Bitmap image) {
        Intrinsics.checkNotNullParameter(image, "image");
        Log.i("CameraFlowManager", "Handling onCameraCaptured() for bitmap with size: " + image.getAllocationByteCount());
        if (getCaptureStep() == CaptureStep.CaptureFragment) {
            this.capturedImage = image;
            this.detectedStrips = CollectionsKt.emptyList();
            this.detectionImage = null;
            this.testImage = null;
            advance$default(this, 0, 1, null);
            return;
        }
        throw new IllegalStateException("onCameraCaptured() can only be called, when CaptureFragment is active");
    }

    @Override
    public boolean analyseFrame(Bitmap image, List<AutoDetectedStrip> detected) {
        Intrinsics.checkNotNullParameter(image, "image");
        Intrinsics.checkNotNullParameter(detected, "detected");
        Log.i("CameraFlowManager", "Handling onCameraCaptured() for auto-detected strips: " + detected.size());
        if (getCaptureStep() == CaptureStep.CaptureFragment) {
            for (AutoDetectedStrip strip2 : detected) {
                Log.i("CameraFlowManager", " * detected: " + strip2.getActivityType().name() + "; " + strip2.getImage().getAllocationByteCount());
            }
            this.capturedImage = image;
            this.detectionImage = null;
            this.testImage = null;
            if (this.autoDetect) {
                // Sorts by reliability, descending, and then sorts stably by area, descending. The
                // largest strip comes first, and among equal areas the more reliable one stays
                // ahead.
                Iterable sortedStrips = CollectionsKt.sortedWith(CollectionsKt.sortedWith(detected, new ScoreComparator<>()), new AreaComparator<>());
                Iterable assessments = getAssessments();
                Collection destination = new ArrayList();
                // For each assessment in list order, keeps the first sorted strip with the same
                // activity type. An assessment without a match adds nothing, and two assessments
                // of the same type pick the same strip twice.
                for (Object assessment : assessments) {
                    Object obj;
                    Iterator it = sortedStrips.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            obj = it.next();
                            boolean matches = ((AutoDetectedStrip) obj).getActivityType() == ((ActivityConfig) assessment).getActivityType();
                            if (matches) {
                                break;
                            }
                        } else {
                            obj = null;
                            break;
                        }
                    }
                    AutoDetectedStrip autoDetectedStrip = (AutoDetectedStrip) obj;
                    if (autoDetectedStrip != null) {
                        destination.add(autoDetectedStrip);
                    }
                }
                // At most FINDER.getStepCount() strips are kept, which bounds how many alignment
                // steps can follow.
                this.detectedStrips = CollectionsKt.take(destination, CaptureStep.FINDER.getStepCount());
            } else {
                this.detectedStrips = CollectionsKt.take(detected, CaptureStep.FINDER.getStepCount());
            }
            // With no strips it returns false and stays on CaptureFragment, although capturedImage
            // has already been replaced.
            if (getMeasurements().isEmpty()) {
                return false;
            }
            advance$default(this, 0, 1, null);
            return true;
        }
        throw new IllegalStateException("onCameraCaptured() can only be called, when CaptureFragment is active");
    }

    @Override
    public List<AutoDetectedStrip> getMeasurements() {
        return this.detectedStrips;
    }

    public final int getDetectedCount() {
        return getMeasurements().size();
    }

    @Override
    public void drawOverlay(Bitmap image, Bitmap imagePortrait) {
        Intrinsics.checkNotNullParameter(image, "image");
        Intrinsics.checkNotNullParameter(imagePortrait, "imagePortrait");
        this.scaledImage = image;
        this.scaledPortrait = imagePortrait;
        // For example, current 2 with size 3 gives "2of3"; a size of 1 or less gives null.
        AlignmentIndexInfo alignment = getAlignmentInfo();
        int size = alignment.getSize();
        this.stepLabel = size > 1 ? alignment.getCurrent() + "of" + size : null;
    }

    /**
     * Accepted only on ScaleFragment: it stores the scaled bitmaps and label, then advances to
     * Align1Fragment.
     */
    @Override
    public void showImages(Bitmap image, Bitmap imagePortrait) {
        Intrinsics.checkNotNullParameter(image, "image");
        Intrinsics.checkNotNullParameter(imagePortrait, "imagePortrait");
        Log.i("CameraFlowManager", "Handling onCameraScaled() for bitmap with size: " + imagePortrait.getAllocationByteCount());
        if (getCaptureStep() == CaptureStep.ScaleFragment) {
            drawOverlay(image, imagePortrait);
            advance$default(this, 0, 1, null);
            return;
        }
        throw new IllegalStateException("onCameraScaled() can only be called, when ScaleFragment is active");
    }

    /**
     * Only forwards the current step and the fragment to the listener; the step does not change.
     */
    @Override
    public void attachFragment(CameraBaseFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        StepListener stepListener = this.listener;
        if (stepListener != null) {
            stepListener.onStepEntered(getCaptureStep(), fragment);
        }
    }

    /**
     * Confirms the detection: it requires DetectionFragment and at least one strip, then advances
     * to Align1Fragment.
     */
    @Override
    public void stopCamera() {
        Log.i("CameraFlowManager", "Handling onCameraDetectionConfirmed() for auto-detected strips: " + getDetectedCount());
        if (getCaptureStep() == CaptureStep.DetectionFragment) {
            if (!getMeasurements().isEmpty()) {
                advance$default(this, 0, 1, null);
                return;
            }
            throw new IllegalStateException("onCameraDetectionConfirmed() can only be called, when there are any detected-strips");
        }
        throw new IllegalStateException("onCameraDetectionConfirmed() can only be called, when DetectionFragment is active");
    }

    /**
     * A negative step index marks a non-alignment step. When the current alignment allows
     * skipping, an unknown result fills this step's slot, and the listener receives it before
     * advance moves on.
     */
    @Override
    public void captureNext() {
        Log.i("CameraFlowManager", "Handling onCameraAlignedSkip()");
        if (getCaptureStep().getIndex() < 0) {
            throw new IllegalStateException("onCameraAlignedSkip() can only be called, when AlignXxxFragment is active");
        } else if (getAlignmentInfo().canSkip()) {
            CameraResult result = CameraResult.FACTORY.createUnknown(getAlignmentInfo());
            // trimResults first drops the entries from this step's index onward, so re-skipping a
            // step after going back replaces its old entry.
            trimResults();
            this.results.add(result);
            StepListener stepListener = this.listener;
            if (stepListener != null) {
                stepListener.onResult(getCaptureStep(), result);
            }
            advance$default(this, 0, 1, null);
        } else {
            throw new IllegalStateException("onCameraAlignedSkip() is called, when active item doesn't allow skip");
        }
    }

    @Override
    public void showResult(TestStripResult result, PadResult relativeResult) {
        Intrinsics.checkNotNullParameter(result, "result");
        Intrinsics.checkNotNullParameter(relativeResult, "relativeResult");
        Log.i("CameraFlowManager", "Handling onCameraAligned()");
        if (getCaptureStep().getIndex() >= 0) {
            CameraResult data = new CameraResult(getAssessment(), result, relativeResult, getAlignmentInfo());
            // For example, on index 2 with 4 stored results, the list is trimmed to 2, and this
            // add makes the new result the third entry.
            trimResults();
            this.results.add(data);
            StepListener stepListener = this.listener;
            if (stepListener != null) {
                stepListener.onResult(getCaptureStep(), data);
            }
            advance$default(this, 0, 1, null);
            return;
        }
        throw new IllegalStateException("onCameraAligned() can only be called, when AlignXxxFragment is active");
    }

    /**
     * A generic "next": it is ignored on Cancel and CaptureFragment. On any other step it advances
     * one step without the step checks that the specific callbacks make.
     */
    @Override
    public void finishCapture() {
        Log.i("CameraFlowManager", "Handling onCameraNext()");
        if (!(getCaptureStep() == CaptureStep.Cancel || getCaptureStep() == CaptureStep.CaptureFragment)) {
            // advance already tells the listener about the new step.
            advance$default(this, 0, 1, null);
        }
    }

    /**
     * Abort: jumps to Cancel from any other step, refreshes state and notifies the listener. A
     * repeated call while already on Cancel does nothing.
     */
    @Override
    public void clearFrame() {
        Log.i("CameraFlowManager", "Handling onCameraAbort()");
        if (getCaptureStep() != CaptureStep.Cancel) {
            this.state = CaptureStep.Cancel;
            onStateChanged();
            StepListener stepListener = this.listener;
            if (stepListener != null) {
                stepListener.onStepFinished(getCaptureStep());
            }
        }
    }

    @Override
    public Bitmap getPrimaryBitmap() {
        return this.scaledPortrait;
    }

    @Override
    public Bitmap getPreviewBitmap() {
        return this.capturedImage;
    }

    @Override
    public Bitmap getBitmap() {
        return this.scaledImage;
    }

    @Override
    public Bitmap getSecondaryBitmap() {
        return this.detectionImage;
    }

    @Override
    public Bitmap getResultBitmap() {
        return this.testImage;
    }

    /**
     * Forwards width and height to the listener's onProgress together with the current step;
     * nothing is stored.
     */
    @Override
    public void setSize(int width, int height) {
        StepListener stepListener = this.listener;
        if (stepListener != null) {
            stepListener.onProgress(getCaptureStep(), width, height);
        }
    }

    /**
     * Uses the current step's index to pick a detected strip and returns its control or test
     * alignment point for "control" or "test". Any other identifier, an empty strip list or a
     * negative index returns null.
     */
    @Override
    public Point findPoint(String identifier) {
        Intrinsics.checkNotNullParameter(identifier, "identifier");
        Log.i("CameraFlowManager", "Handling alignPadLocationFor() for " + identifier);
        if (!getMeasurements().isEmpty() && getCaptureStep().getIndex() >= 0) {
            AutoDetectedStrip strip = (AutoDetectedStrip) getMeasurements().get(getCaptureStep().getIndex());
            if (Intrinsics.areEqual(identifier, "control")) {
                Point alignControlLocation = strip.getAlignControlLocation();
                return alignControlLocation;
            } else if (Intrinsics.areEqual(identifier, "test")) {
                Point alignTestLocation = strip.getAlignTestLocation();
                return alignTestLocation;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * True once any stored result is not an unknown activity; an empty list gives false.
     */
    @Override
    public boolean isRunning() {
        boolean z;
        Collection resultList = this.results;
        if ((resultList instanceof Collection) && resultList.isEmpty()) {
            z = false;
        } else {
            Iterator it = resultList.iterator();
            while (true) {
                if (it.hasNext()) {
                    boolean p = !((CameraResult) it.next()).isUnknownActivity();
                    if (p) {
                        z = true;
                        break;
                    }
                } else {
                    z = false;
                    break;
                }
            }
        }
        return z;
    }

    /**
     * An index of 0 or below clears the list. A higher index removes entries from the end until
     * the size equals the index, so re-recording a step replaces its entry and every later one.
     */
    private final void trimResults() {
        int idx = getCaptureStep().getIndex();
        if (idx <= 0) {
            this.results.clear();
            return;
        }
        while (this.results.size() > 0 && this.results.size() > idx) {
            this.results.remove(this.results.size() - 1);
        }
    }
}
