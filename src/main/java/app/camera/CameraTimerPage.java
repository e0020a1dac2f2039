/*
 * Runs a fixed countdown and shows which test strip images (LH, FSH, PdG) apply to the
 * controller's assessments. The start/stop button drives the timer. When the timer runs out, the
 * page marks itself completed, hides that button and shows a completion message. The continue
 * button and the skip menu item hand control back to the controller. The absolute end time in
 * timerUntil is the state that lets a countdown survive view recreation and saved-state restore,
 * because it is turned back into a remaining duration whenever the page resumes.
 */
package app.camera;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvazo.pearl.R;

import java.util.List;

import app.activity3.ActivityConfig;
import app.activity3.ActivityType;

public final class CameraTimerPage extends CameraBaseFragment {

    // 14 minutes 59 seconds
    private static long DEFAULT_DURATION_MS = (14L * 60L + 59L) * 1000L;

    private TextView completionText;
    private TextView timerText;
    private Button actionButton;
    private Button continueButton;

    private CountDownTimer timer;
    /**
     * Set when a countdown reaches zero or resumes already expired; once it is true, updateUi
     * shows the completion state whatever the timer field holds.
     */
    private boolean completed;
    /**
     * Wall-clock end of the running countdown in milliseconds, or -1 when no countdown is running.
     */
    private long timerUntil = -1;

    public CameraTimerPage() {
        super(R.layout.fragment_camera_intro2_timer);

        setAutoStart(false);
        setReady(true);
        setStripVisible(false);
        setTitleResId(R.string.camera_timer_title);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        completionText = view.findViewById(R.id.completionText);
        timerText = view.findViewById(R.id.timerText);

        actionButton = view.findViewById(R.id.timerButton);
        actionButton.setOnClickListener(view_arg -> onActionClick(this, view_arg));

        continueButton = view.findViewById(R.id.continueButton);
        continueButton.setOnClickListener(view_arg -> onContinueClick(this, view_arg));

        CameraController controller = getController();
        List<ActivityConfig> assessments = controller == null ? null : controller.getAssessments();
        setStripsVisibility(new ImageView[]{ view.findViewById(R.id.stripImageHorizontal1) }, assessments, ActivityType.MeasureLH);
        setStripsVisibility(new ImageView[]{ view.findViewById(R.id.stripImageHorizontal2) }, assessments, ActivityType.MeasureFSH);
        setStripsVisibility(new ImageView[]{ view.findViewById(R.id.stripImageHorizontal3) }, assessments, ActivityType.MeasurePdG);

        // A saved bundle resumes from its stored end time. Without one, a timerUntil left over
        // from an earlier view of this same fragment instance, which onDestroyView keeps, resumes
        // the countdown for the time still remaining.
        if (savedInstanceState != null)
            restoreTimer(savedInstanceState);
        else if (timerUntil > 0)
            startTimer(timerUntil - System.currentTimeMillis());
        updateUi();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // restoreTimer can run here after onViewCreated has already run it; startTimer cancels
            // any existing timer first, so only one countdown is left running.
            restoreTimer(savedInstanceState);
            attachToController();
        }
    }

    @Override
    public void onDestroyView() {
        // The end time is kept so a recreated view resumes the countdown.
        if (timer != null)
            timer.cancel();
        timer = null;
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.camera_timer_toolbar_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_camera_skip) {
            // Skipping stops the countdown and switches the torch off. The item is consumed, and
            // no UI refresh happens here.
            cancelTimer();
            CameraController controller = getController();
            if (controller != null)
                controller.setTorch(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A running timer's end time is saved; a completed page saves an end time in the past.
        // Removing the key makes restoreTimer read -1 and leave the page idle.
        if (timerUntil > 0)
            outState.putLong("com.evvazo.pearl.timer_until", timerUntil);
        else if (completed)
            outState.putLong("com.evvazo.pearl.timer_until", 1L);
        else
            outState.remove("com.evvazo.pearl.timer_until");
    }

    // Resumes a running timer from the saved end time
    private final void restoreTimer(Bundle arg) {
        // Example: a completed page saved 1, so timerUntil becomes 1 and startTimer gets a large
        // negative duration, which marks the page completed again. A missing key yields -1, and
        // nothing starts.
        timerUntil = arg.getLong("com.evvazo.pearl.timer_until", -1L);
        if (timerUntil > 0)
            startTimer(timerUntil - System.currentTimeMillis());
    }

    private static final void onActionClick(CameraTimerPage this$0, View view) {
        // When completed, a click clears the timer and switches the torch on. Otherwise the button
        // toggles between starting a full countdown and stopping the running one.
        if (this$0.completed) {
            this$0.cancelTimer();
            CameraController controller = this$0.getController();
            if (controller != null)
                controller.setTorch(true);
        } else if (this$0.timer == null) {
            this$0.startTimer(DEFAULT_DURATION_MS);
            this$0.updateUi();
        } else {
            this$0.cancelTimer();
            this$0.updateUi();
            this$0.completed = false;
        }
    }

    private static final void onContinueClick(CameraTimerPage this$0, View view) {
        CameraController controller = this$0.getController();
        if (controller != null)
            controller.finishCapture();
    }

    /**
     * Any earlier timer is cancelled first, which also resets timerUntil. A positive duration then
     * sets a new end time and ticks every 250 ms. Zero or a negative value means the end time has
     * already passed, so the page goes straight to completed.
     */
    private final void startTimer(long duration) {
        cancelTimer();
        if (duration > 0) {
            timerUntil = System.currentTimeMillis() + duration;

            timer = (new CountDownTimer(duration, 250) {
                public void onTick(long millisUntilFinished) {
                    // Round up to whole seconds
                    long seconds = (millisUntilFinished + 999) / 1000;
                    // Example: 61,001 ms left gives (61,001 + 999) / 1000 = 62 seconds, shown as
                    // 01:02; 1 ms left still shows 00:01 rather than 00:00.
                    long minutes = seconds / 60;
                    seconds = seconds % 60;
                    timerText.setText(String.format("%02d:%02d", new Object[]{minutes, seconds}));
                }

                public void onFinish() {
                    // The timer field is not cleared here, which is why updateUi checks completed
                    // before checking timer.
                    CameraTimerPage.this.completed = true;
                    CameraTimerPage.this.updateUi();
                }
            }).start();
        } else {
            completed = true;
        }
        updateUi();
    }

    private final void cancelTimer() {
        timerUntil = -1;
        if (timer != null)
            timer.cancel();
        timer = null;
    }

    private final void updateUi() {
        // The action button disappears once the countdown is done.
        if (completed) {
            completionText.setVisibility(View.VISIBLE);
            timerText.setText("");
            actionButton.setVisibility(View.GONE);
        } else if (timer == null) {
            completionText.setVisibility(View.GONE);
            timerText.setText(R.string.camera_timer_hour_minute);
            actionButton.setText(R.string.camera_timer_action_button_start);
            actionButton.setActivated(false);
        } else {
            completionText.setVisibility(View.GONE);
            timerText.setText("");
            actionButton.setText(R.string.camera_timer_action_button_stop);
            actionButton.setActivated(true);
        }
    }

    public static final class Companion {

        private Companion() {}
    }
}
