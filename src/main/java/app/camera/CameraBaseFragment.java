/*
 * Base class for the pages of a test-strip camera capture flow. It inflates the layout id given to
 * its constructor and, on attach, takes a CameraController either from the host context or from a
 * ControllerProvider host. It owns two background HandlerThreads for camera and frame work, which
 * are started on attach and resume and stopped and joined on pause and detach. Subclasses set
 * flags, title and toolbar colors through protected setters, usually in their constructor, because
 * onCreate and onAttach read them. A shared, locked log buffer feeds an on-screen debug view while
 * developer camera logs are enabled.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evvazo.capture.DetectionType;
import com.evvazo.capture.TestStrip;
import com.evvazo.pearl.R;

import java.util.List;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;
import app.evrilix.AutoDetectedStrip;
import app.evrilix.PadResult;
import app.evrilix.TestStripResult;
import app.model.AppSettings;
import logging.CrashlyticsLogger;

public class CameraBaseFragment extends Fragment
{
    /**
     * Capture pages in flow order. code is a number for lookup through StepFinder.fromCode. index
     * is the zero-based position among the six alignment steps and is -1 for every other step.
     */
    public enum CaptureStep
    {
        Cancel(0, -1),
        Intro1DipFragment(1, -1),
        Intro2TimerFragment(2, -1),
        Intro3TestingFragment(3, -1),
        Intro4CaptureFragment(4, -1),
        Intro5DistanceFragment(5, -1),
        Intro6LightFragment(6, -1),
        Intro7ErrorsFragment(7, -1),
        CaptureFragment(30, -1),
        ScaleFragment(31, -1),
        DetectionFragment(32, -1),
        Align1Fragment(50, 0),
        Align2Fragment(51, 1),
        Align3Fragment(52, 2),
        Align4Fragment(53, 3),
        Align5Fragment(54, 4),
        Align6Fragment(55, 5),
        Done(100, -1);

        private static final CaptureStep DEFAULT_STEP = Intro1DipFragment;

        private final int code;
        private final int index;

        public int getIndex()
        {
            return index;
        }

        public int getCode()
        {
            return code;
        }

        public static final class StepFinder
        {
            /**
             * Scans all constants for a matching code. A null code, or a code no step has such as
             * 33 (between DetectionFragment's 32 and Align1Fragment's 50), returns null rather
             * than the default step.
             */
            public CaptureStep fromCode(Integer code)
            {
                if (code == null) return null;

                // Unboxed once so the loop compares primitive ints rather than Integer references.
                int value = code;
                for (CaptureStep step : values())
                {
                    if (step.code == value) return step;
                }
                return null;
            }

            public CaptureStep getDefaultStep()
            {
                return DEFAULT_STEP;
            }

            public int getStepCount()
            {
                // Derived from the alignment indices: 5 - 0 + 1 = 6, so renumbering Align1Fragment
                // or Align6Fragment changes the count.
                return Align6Fragment.index - Align1Fragment.index + 1;
            }
        }

        public static final StepFinder FINDER = new StepFinder();

        CaptureStep(int code, int index)
        {
            this.code = code;
            this.index = index;
        }
    }

    private final int layoutId;
    /**
     * When this is true by the time onCreate runs, the page requests an options menu, so
     * subclasses must set it in their constructor.
     */
    private boolean autoStart;
    private boolean ready;
    private boolean stripVisible = true;
    private boolean hasOverlay = true;
    /**
     * Style and color resource ids sent to the controller's setSize during onAttach; setting them
     * after attachment has no effect on the controller.
     */
    private int toolbarTheme = R.style.ToolbarDefaultTheme;
    private int accentColor = R.color.colorAccent;
    private int titleResId;
    /**
     * Posts to the main looper; created in onCreate, so it is null before that callback.
     */
    protected Handler mainHandler;
    /**
     * Reloaded from app settings on every attach and flipped by toggleLogging; it gates only the
     * on-screen buffer, not the crash-log call.
     */
    private boolean logEnabled = true;

    private CameraController controller;
    private Handler cameraHandler;
    private Handler frameHandler;
    private HandlerThread cameraThread;
    private HandlerThread frameThread;
    private TextView debugView;
    /**
     * Accumulates every enabled log line for the debug view; guarded by logLock because appends
     * and the UI-thread read can happen on different threads.
     */
    private StringBuilder logBuffer = new StringBuilder();
    private final Object logLock = new Object();

    public CameraBaseFragment(int layoutId)
    {
        this.layoutId = layoutId;
        Log.d("CameraBaseFragment", "Creating new camera-capture page: " + this.getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requireContext throws when the fragment is not attached; by onCreate it is attached, so
        // the handler can always be built here.
        setMainHandler(new Handler(requireContext().getMainLooper()));

        if (autoStart)
        {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        // The host either is the controller or provides one; in any other case controller stays
        // null, and the null checks in this class skip the controller calls.
        if (context instanceof CameraController)
        {
            this.controller = (CameraController) context;
        }
        else if (context instanceof ControllerProvider)
        {
            this.controller = ((ControllerProvider) context).getController();
        }
        else
        {
            this.controller = null;
        }

        logEnabled = AppSettings.Companion.getInstance(context).isDevCameraLogsEnabled();

        if (this.controller != null)
        {
            // Pushes this page's toolbar theme and accent color to the controller on every attach.
            this.controller.setSize(toolbarTheme, accentColor);
        }

        // Threads start on attach and again on resume; startBackgroundThreads skips a thread whose
        // handler already exists, so the second call only recreates threads that onPause stopped.
        startBackgroundThreads();
        super.onAttach(context);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        startBackgroundThreads();
    }

    @Override
    public void onPause()
    {
        // Threads are stopped and joined before super.onPause, so no queued camera or frame work
        // runs after the pause; onResume recreates them.
        stopBackgroundThreads();
        super.onPause();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.controller = null;
        // After onPause this finds both thread fields null and does nothing.
        stopBackgroundThreads();
    }

    public final boolean isStripVisible()
    {
        return stripVisible;
    }

    protected final void setStripVisible(boolean stripVisible)
    {
        this.stripVisible = stripVisible;
    }

    public final boolean isReady2()
    {
        return ready;
    }

    protected final void setReady(boolean ready)
    {
        this.ready = ready;
    }

    public final boolean isAutoStart()
    {
        return autoStart;
    }

    protected final void setAutoStart(boolean autoStart)
    {
        this.autoStart = autoStart;
    }

    protected final CameraController getController()
    {
        return controller;
    }

    protected final boolean isCameraReady()
    {
        // True only when a controller is attached and reports a connection.
        return controller != null && controller.isConnected();
    }

    protected final Handler getMainHandler2()
    {
        return mainHandler;
    }

    protected final void setMainHandler(@NonNull Handler mainHandler)
    {
        this.mainHandler = mainHandler;
    }

    protected final Handler getFrameHandler()
    {
        return frameHandler;
    }

    protected final Handler getCameraHandler()
    {
        return cameraHandler;
    }

    protected final void setAccentColor(int accentColor)
    {
        this.accentColor = accentColor;
    }

    protected final void setToolbarTheme(int toolbarTheme)
    {
        this.toolbarTheme = toolbarTheme;
    }

    public final int getTitleResId()
    {
        return titleResId;
    }

    protected final void setTitleResId(int titleResId)
    {
        this.titleResId = titleResId;
    }

    public final boolean hasOverlay()
    {
        return this.hasOverlay;
    }

    protected final void setHasOverlay(boolean hasOverlay)
    {
        this.hasOverlay = hasOverlay;
    }

    /**
     * When logs are enabled, appends the line and refreshes debugView with the whole buffer on the
     * UI thread; the text reaches the crash logger whether or not logging is enabled.
     */
    protected final void logMessage(String text)
    {
        if (logEnabled)
        {
            synchronized (logLock)
            {
                logBuffer.append(text).append('\n');
            }

            // With no activity, the line still stays in the buffer and appears with the next
            // refresh.
            Activity activity = getActivity();

            if (activity != null)
            {
                activity.runOnUiThread(() ->
                {
                    if (debugView != null)
                    {
                        String logText;
                        // The snapshot is taken under the lock, so a concurrent append cannot
                        // change the builder while toString copies it.
                        synchronized (logLock)
                        {
                            logText = logBuffer.toString();
                        }
                        debugView.setText(logText);
                    }
                });
            }
        }

        CrashlyticsLogger.Companion.logInfo("CameraBaseFragment", text);
    }

    /**
     * The tag only decides whether anything is logged: an empty tag drops the message, and a
     * non-empty tag is not added to the text.
     */
    protected final void logTagged(String tag, String text)
    {
        if (tag.length() > 0)
        {
            logMessage(text);
        }
    }

    protected final void toggleLogging()
    {
        // Flips the flag and persists the new value in one expression, then empties the buffer and
        // view in either state.
        AppSettings.Companion.getInstance(requireContext()).setDevCameraLogs(logEnabled = !logEnabled);
        clearLog();
    }

    protected final void clearLog()
    {
        synchronized (logLock)
        {
            // Swapped for a new builder under the same lock that guards appends and reads.
            logBuffer = new StringBuilder();
        }
        // debugView is null before onViewCreated, or when the layout has no view with that id.
        if (debugView != null)
        {
            debugView.setText("");
        }
    }

    protected final void attachToController()
    {
        if (this.controller != null)
        {
            this.controller.attachFragment(this);
        }
    }

    protected final void updateStripVisibility(@NonNull ImageView stripImageView, @Nullable List<? extends ActivityConfig> assessments, @NonNull ActivityType activityType)
    {
        // Visible only when some assessment in the list has the given type; a null or empty list,
        // or no match, gives GONE, so the image takes no layout space. For example, [MeasureLH]
        // checked against MeasureFSH hides it.
        boolean isActivityToCheck = false;
        if (assessments != null && !assessments.isEmpty())
        {
            for (ActivityConfig assessment : assessments)
            {
                if (assessment.getActivityType() == activityType)
                {
                    isActivityToCheck = true;
                    break;
                }
            }
        }

        stripImageView.setVisibility(isActivityToCheck ? View.VISIBLE : View.GONE);
    }

    protected final void setStripsVisibility(@NonNull ImageView[] stripImageViews, @Nullable List<? extends ActivityConfig> assessments, @NonNull ActivityType activityType)
    {
        boolean isActivityToCheck = false;
        if (assessments != null && !assessments.isEmpty())
        {
            for (ActivityConfig assessment : assessments)
            {
                if (assessment.getActivityType() == activityType)
                {
                    isActivityToCheck = true;
                    break;
                }
            }
        }

        // Same match as updateStripVisibility, with one result applied to every view in the array.
        int visible = isActivityToCheck ? View.VISIBLE : View.GONE;

        for (ImageView imageView : stripImageViews)
        {
            imageView.setVisibility(visible);
        }
    }

    protected final boolean updateStripImages(
        @NonNull ImageView[] stripImageViews,
        @Nullable List<? extends ActivityConfig> assessments,
        @NonNull ActivityType activityType,
        @NonNull Context context,
        int resId)
    {
        boolean isActivityToCheck = false;
        if (assessments != null && !assessments.isEmpty())
        {
            for (ActivityConfig assessment : assessments)
            {
                if (assessment.getActivityType() == activityType)
                {
                    isActivityToCheck = true;
                    break;
                }
            }
        }

        // Unlike the two methods above, a non-match uses INVISIBLE, which keeps the strips' layout
        // space.
        int visible = isActivityToCheck ? View.VISIBLE : View.INVISIBLE;
        // The drawable is loaded once and shared by all views; on a non-match it is null, so the
        // views keep their current images.
        Drawable drawable = isActivityToCheck ? ContextCompat.getDrawable(context, resId) : null;

        for (ImageView imageView : stripImageViews)
        {
            imageView.setVisibility(visible);
            if (drawable != null)
            {
                imageView.setImageDrawable(drawable);
            }
        }

        // Returns the match result so the caller can apply further styling for the matched case.
        return isActivityToCheck;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Looked up here because logMessage and clearLog write to it; both tolerate it being null.
        debugView = view.findViewById(R.id.debugView);
    }

    /**
     * Contract for the host, or the controller it provides, that runs the capture; this class
     * itself calls only setSize, isConnected and attachFragment.
     */
    public interface CameraController
    {
        void setSize(int toolbarTheme, int accentColor);

        @NonNull
        ActivityConfig getAssessment();

        @Nullable
        Bitmap getBitmap();

        void setBitmap(@Nullable Bitmap bitmap);

        @Nullable
        Bitmap getPreviewBitmap();

        void captureNext();

        void finishCapture();

        void setTorch(boolean enabled);

        boolean isRunning();

        boolean isConnected();

        String getStatus();

        @NonNull
        List<ActivityConfig> getAssessments();

        @NonNull
        List<CameraResult> getResults();

        void reset();

        void stopCamera();

        void attachFragment(CameraBaseFragment fragment);

        @NonNull
        DetectionType getStrip();

        @NonNull
        TestStrip getTestStrip();

        void startCamera();

        @NonNull
        AlignmentIndexInfo getAlignmentInfo();

        @NonNull
        CaptureStep getCaptureStep();

        @Nullable
        Point findPoint(String id);

        @Nullable
        Bitmap getPrimaryBitmap();

        @Nullable
        Bitmap getSecondaryBitmap();

        @Nullable
        Bitmap getResultBitmap();

        @Nullable
        List<AutoDetectedStrip> getMeasurements();

        boolean analyseFrame(@NonNull Bitmap captured, List<AutoDetectedStrip> newPads);

        void clearFrame();

        void showImages(Bitmap image1, Bitmap image2);

        void drawOverlay(Bitmap image1, Bitmap image2);

        void showResult(TestStripResult testResult, PadResult relatice);
    }

    /**
     * For hosts that hold a controller rather than implement one; a null return leaves the
     * fragment without a controller.
     */
    public interface ControllerProvider
    {
        @Nullable
        CameraController getController();
    }

    /**
     * Immutable alignment progress: current out of size, plus whether skipping is allowed.
     * Equality covers all three fields.
     */
    public static final class AlignmentIndexInfo
    {
        public static final AlignmentIndexInfoFactory FACTORY = new AlignmentIndexInfoFactory();

        private final int current;
        private final int size;
        private final boolean canSkip;

        public int getCurrent()
        {
            return current;
        }

        public int getSize()
        {
            return size;
        }

        public boolean canSkip()
        {
            return canSkip;
        }

        public static final class AlignmentIndexInfoFactory
        {

            public AlignmentIndexInfo done()
            {
                return getDone();
            }

            public AlignmentIndexInfo empty()
            {
                return getEmpty();
            }
        }

        /**
         * Complete when current equals size. EMPTY (0, 0) and DONE (1, 1) both count as complete,
         * while (2, 6) does not.
         */
        public boolean isComplete()
        {
            return current == size;
        }

        public static AlignmentIndexInfo getDone()
        {
            return DONE;
        }

        public static AlignmentIndexInfo getEmpty()
        {
            return EMPTY;
        }

        /**
         * Shared instances; since equals compares values, a constructor-built (1, 1, false) equals
         * DONE too.
         */
        private static final AlignmentIndexInfo EMPTY = new AlignmentIndexInfo(0, 0, false);
        private static final AlignmentIndexInfo DONE = new AlignmentIndexInfo(1, 1, false);

        public AlignmentIndexInfo(int current, int size, boolean canSkip)
        {
            this.current = current;
            this.size = size;
            this.canSkip = canSkip;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (!(o instanceof AlignmentIndexInfo)) return false;
            AlignmentIndexInfo that = (AlignmentIndexInfo) o;
            return this.current == that.current && this.size == that.size && this.canSkip == that.canSkip;
        }

        @Override
        public int hashCode()
        {
            // Combines the same fields that equals compares: (1, 6, true) gives (31*1+6)*31+1 =
            // 1148.
            int result = current;
            result = 31 * result + size;
            result = 31 * result + (canSkip ? 1 : 0);
            return result;
        }

        @Override
        public String toString()
        {
            return "AlignmentIndexInfo(current=" + current + ", size=" + size + ", canSkip=" + canSkip + ")";
        }
    }

    /**
     * One capture's outcome: the assessment it belongs to, the strip result, the relative pad
     * result and the alignment position.
     */
    public static final class CameraResult
    {
        public static final CameraResultFactory FACTORY = new CameraResultFactory();

        @NonNull
        private final ActivityConfig assessment;
        @NonNull
        private final TestStripResult result;
        @NonNull
        private final PadResult relativeResult;
        @NonNull
        private final AlignmentIndexInfo alignmentIndex;

        private final boolean unknownActivity;

        public CameraResult(@NonNull ActivityConfig assessment,
                            @NonNull TestStripResult result,
                            @NonNull PadResult relativeResult,
                            @NonNull AlignmentIndexInfo alignmentIndex)
        {
            this.assessment = assessment;
            this.result = result;
            this.relativeResult = relativeResult;
            this.alignmentIndex = alignmentIndex;
            // Computed once at construction; assessment is final, so the flag cannot go out of
            // date.
            this.unknownActivity = assessment.getActivityType() == ActivityType.UnknownActivity;
        }

        public static final class CameraResultFactory
        {
            /**
             * Placeholder for an unknown activity type, with empty strip and pad results but the
             * caller's alignment position.
             */
            public CameraResult createUnknown(@NonNull AlignmentIndexInfo alignmentIndex)
            {
                return new CameraResult(ActivityConfig.companion.createForType(ActivityType.UnknownActivity),
                    TestStripResult.Companion.getEmpty(),
                    PadResult.Companion.getEmpty(),
                    alignmentIndex);
            }
        }

        @NonNull
        public ActivityConfig getAssessment()
        {
            return assessment;
        }

        @NonNull
        public PadResult getRelativeResult()
        {
            return relativeResult;
        }

        @NonNull
        public TestStripResult getResult()
        {
            return result;
        }

        public boolean isUnknownActivity()
        {
            return unknownActivity;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (!(o instanceof CameraResult)) return false;

            CameraResult that = (CameraResult) o;

            // unknownActivity is left out of equals and hashCode because it is derived from
            // assessment.
            if (!assessment.equals(that.assessment)) return false;
            if (!result.equals(that.result)) return false;
            if (!relativeResult.equals(that.relativeResult)) return false;
            return alignmentIndex.equals(that.alignmentIndex);
        }

        @Override
        public int hashCode()
        {
            int result1 = assessment.hashCode();
            result1 = 31 * result1 + result.hashCode();
            result1 = 31 * result1 + relativeResult.hashCode();
            result1 = 31 * result1 + alignmentIndex.hashCode();
            return result1;
        }

        @Override
        public String toString()
        {
            return "CameraResult(" +
                "assessment=" + assessment +
                ", result=" + result +
                ", relativeResult=" + relativeResult +
                ", alignmentIndex=" + alignmentIndex +
                ')';
        }
    }

    /**
     * Callbacks set on the flow manager built by StripStyles.createController.
     */
    public interface StepListener
    {
        void onStepEntered(CaptureStep step, CameraBaseFragment fragment);

        void onProgress(CaptureStep step, int currentIndex, int size);

        void onStepFinished(CaptureStep step);

        void onResult(CaptureStep step, CameraResult result);
    }

    /**
     * Maps the LH, FSH and PdG activity types to their own strip color and frame, with gray for
     * every other type, and builds the flow controller.
     */
    public static final class StripStyles
    {
        @ColorInt
        public int getStripBackground(ActivityType activityType, Context context)
        {
            // Types other than the three cases fall out of the switch to the gray default.
            switch (activityType)
            {
                case MeasureLH:
                    return ContextCompat.getColor(context, R.color.input_lh);
                case MeasureFSH:
                    return ContextCompat.getColor(context, R.color.input_fsh);
                case MeasurePdG:
                    return ContextCompat.getColor(context, R.color.input_pdg);
            }
            return ContextCompat.getColor(context, R.color.input_toggle_gray);
        }

        @DrawableRes
        public int getStripFrame(ActivityType activityType)
        {
            switch (activityType)
            {
                case MeasureLH:
                    return R.drawable.strip_frame_lh;
                case MeasureFSH:
                    return R.drawable.strip_frame_fsh;
                case MeasurePdG:
                    return R.drawable.strip_frame_pdg;
            }
            return R.drawable.strip_frame_gray;
        }

        public CameraController createController(Context context,
                                                 List<? extends ActivityConfig> assessments,
                                                 StepListener listener,
                                                 CaptureStep startStep,
                                                 boolean stopAtTwo)
        {
            // Passes false for the argument before stopAtTwo and sets the listener before
            // returning, so the listener is in place before any caller can use the controller.
            CameraFlowManager manager = new CameraFlowManager(context, assessments, startStep, false, stopAtTwo);
            manager.setListener(listener);
            return manager;
        }
    }

    public static final StripStyles STYLES = new StripStyles();

    /**
     * Creates each thread only when its handler is null, so repeated calls keep one thread of each
     * kind.
     */
    private void startBackgroundThreads()
    {
        Log.d("CameraBaseFragment", "Starting background thread");
        if (cameraHandler == null)
        {
            cameraThread = new HandlerThread("CameraHandler");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }

        if (frameHandler == null)
        {
            frameThread = new HandlerThread("CameraFrameHandler");
            frameThread.start();
            frameHandler = new Handler(frameThread.getLooper());
        }
        Log.d("CameraBaseFragment", "Background thread started");
    }

    private void stopBackgroundThreads()
    {
        Log.d("CameraBaseFragment", "Stopping background threads");

        // A local copy lets the fields be cleared first, so the handler getters return null before
        // the thread is torn down.
        HandlerThread cameraThread = this.cameraThread;

        if (cameraThread != null)
        {
            this.cameraThread = null;
            cameraHandler = null;

            // quitSafely lets messages already due run before the looper exits, and join blocks
            // the calling lifecycle thread until it does; an interrupt is logged and the wait is
            // abandoned.
            cameraThread.quitSafely();
            try
            {
                cameraThread.join();
            }
            catch (InterruptedException e)
            {
                CrashlyticsLogger.Companion.logException("CameraBaseFragment", e);
            }
        }

        HandlerThread frameThread = this.frameThread;

        if (frameThread != null)
        {
            this.frameThread = null;
            frameHandler = null;

            frameThread.quitSafely();
            try
            {
                frameThread.join();
            }
            catch (InterruptedException e)
            {
                CrashlyticsLogger.Companion.logException("CameraBaseFragment", e);
            }
        }
    }
}
