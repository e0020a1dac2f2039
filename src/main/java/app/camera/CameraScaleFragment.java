/*
 * Lets the user zoom and pan the captured preview and then crop the part that sits inside the
 * on-screen frame. The button draws the image view into a bitmap, cuts out the frame rectangle,
 * saves a rotated copy on the camera handler's thread, and then returns to the UI thread to give
 * both bitmaps to the controller. Menu items rotate the shown bitmap by 90 degrees either way or
 * clear the frame. The zoom state is saved under "image_state" and is restored in
 * `onViewStateRestored`, after the view exists.
 */
package app.camera;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.AppSettings;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import com.evvazo.pearl.R;
import com.evvazo.pearl.ui.controls.ZoomPanTouchListener;

import imaging.ImageSaver;

import app.util.Toaster;

import kotlin.Unit;

public final class CameraScaleFragment extends CameraBaseFragment {
    /**
     * A single static helper shared by every instance; the null marker only selects the public
     * constructor.
     */
    public static final ScaleCapture HELPER = new ScaleCapture(null);
    private Button actionButton;
    private ImageView imageView;
    private View viewFrame;
    private View viewHead;

    /**
     * The bitmap now shown, which rotations replace. It stays null when neither a preview nor a
     * last capture is found, and then rotating does nothing.
     */
    private Bitmap currentBitmap;
    private ZoomPanTouchListener zoomController = new ZoomPanTouchListener();

    public CameraScaleFragment() {
        super(R.layout.fragment_camera_scale);
        setAutoStart(true);
    }

    /**
     * In landscape the head strip sits to the left, so the crop starts at the head's right edge;
     * in portrait it sits on top, so the crop starts at the head's bottom. For example, in
     * portrait with a frame of 0..1080 by 0..1500 and the head's bottom at 200, the result is
     * Rect(0, 200, 1080, 1500). `viewHead` and `viewFrame` must already be laid out.
     */
    private Rect computeFrameRect() {
        final Rect r;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            r = new Rect(viewHead.getRight(), viewFrame.getTop(), viewFrame.getRight(), viewFrame.getBottom());
        } else {
            r = new Rect(viewFrame.getLeft(), viewHead.getBottom(), viewFrame.getRight(), viewFrame.getBottom());
        }

        return r;
    }

    /**
     * With no camera handler the callback gets null at once, so the caller re-enables its button
     * and shows a toast. Otherwise the crop is drawn and the callback runs on the calling thread
     * before this method returns.
     */
    private void captureSelectedBitmap(Function1<? super Bitmap, Unit> callback) {
        var handler = getCameraHandler();
        if (handler == null) {
            callback.invoke(null);
            return;
        }

        var rc = computeFrameRect();
        HELPER.deliverBitmap(requireActivity(), imageView, rc, handler, callback);
    }

    @Override
    public void onDestroyView() {
        // Clears the listener's reference to the image view before the view hierarchy is torn
        // down.
        zoomController.setImageView(null);
        super.onDestroyView();
    }


    @Override
    @SuppressWarnings({"ConstantConditions", "FallThrough"})
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");

        switch (item.getItemId()) {
            case R.id.action_camera_cancel: {
                final var c = getController();
                if (c != null) c.clearFrame();
                return true;
            }
            // Rotates by -90 degrees; the trailing 4 and null make the third argument take its
            // default. The result replaces `currentBitmap`, so successive rotations add up.
            case R.id.action_camera_rotate_left: {
                logMessage("rotating image left");
                // mask 4: the third argument takes its default value
                currentBitmap = currentBitmap != null ? ImageSaver.Companion.rotateBitmapDefault$default(
                        ImageSaver.Companion, currentBitmap, -90, false, 4, null) : null;
                imageView.setImageBitmap(currentBitmap);
                return true;
            }
            case R.id.action_camera_rotate_right: {
                logMessage("rotating image right");
                currentBitmap = currentBitmap != null ? ImageSaver.Companion.rotateBitmapDefault$default(
                        ImageSaver.Companion, currentBitmap, 90, false, 4, null)
                        : null;
                imageView.setImageBitmap(currentBitmap);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);

        // Only the zoom and pan state is saved; the bitmap itself is not put in the bundle.
        outState.putParcelable("image_state", zoomController.saveState());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        actionButton = view.findViewById(R.id.scaledButton);
        actionButton.setOnClickListener(button -> {
            logMessage("content-rect: " + computeFrameRect());

            // Disabled so that a second tap cannot start another capture; it is re-enabled when
            // the crop fails or after saving finishes.
            actionButton.setEnabled(false);
            captureSelectedBitmap(bitmap -> {
                if (bitmap == null) {
                    actionButton.setEnabled(true);
                    Toaster.show(
                            this, R.string.camera_scale_unable_to_get_selected_image_fragment);
                    return Unit.INSTANCE;
                }

                // In landscape the saved copy is rotated by 90 degrees, and in portrait it is not
                // rotated.
                final int orientationDegrees;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientationDegrees = 90;
                } else {
                    orientationDegrees = 0;
                }

                var handler = getCameraHandler();
                if (handler != null) {
                    handler.post(() -> {
                        // The fragment may have been detached by the time the handler runs this;
                        // then nothing is saved.
                        var ctx = getContext();
                        if (ctx == null) return;
                        var bp = ImageSaver.Companion.saveRotated(
                                ctx,
                                getController() == null ? null : getController().getStatus(),
                                bitmap,
                                orientationDegrees,
                                false);

                        var a = getActivity();
                        if (a != null) {
                            // The UI is touched only on the main thread. `showImages` receives the
                            // unrotated crop along with the result of `saveRotated`.
                            a.runOnUiThread(() -> {
                                actionButton.setEnabled(true);

                                var c = getController();
                                if (c != null) {
                                    c.showImages(bitmap, bp);
                                }
                            });
                        }
                    });
                }

                return Unit.INSTANCE;
            });
        });

        imageView = view.findViewById(R.id.scaledImage);
        zoomController.setImageView(imageView);
        // Opens zoomed in to 1.7x and allows zooming between 0.8x and 9x.
        zoomController.setScale(1.7f);
        zoomController.setMinScale(0.8f);
        zoomController.setMaxScale(9);

        // get image to be scaled

        final var preview = getController() == null ? null : getController().getPreviewBitmap();
        if (preview != null ) {
            logMessage("setting original image (" + preview.getWidth() + "x" + preview.getHeight() + ")...");

            imageView.setImageBitmap(preview);
            currentBitmap = preview;
        } else {
            final var bitmap = ImageSaver.Companion.loadLastCapture(requireContext());
            if (bitmap != null) {
                logMessage("setting restored-state image (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")" +
                        "...");

                imageView.setImageBitmap(bitmap);
                currentBitmap = bitmap;
            }
        }

        viewFrame = view.findViewById(R.id.viewFrame);
        viewHead = view.findViewById(R.id.viewHead);

        // The frame and head colours follow the assessment's activity type. Without an assessment,
        // the layout's own backgrounds stay.
        final var assessment = getController() == null ? null : getController().getAssessment();
        if (assessment != null) {
            viewFrame.setBackgroundResource(STYLES.getStripFrame(assessment.getActivityType()));
            viewHead.setBackgroundColor(
                    STYLES.getStripBackground(assessment.getActivityType(), requireActivity().getApplicationContext()));
        }
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The key must match the one written in `onSaveInstanceState`. A missing bundle or key
        // leaves the zoom values set in `onViewCreated`.
        final var imageState = savedInstanceState == null
                ? null
                : savedInstanceState.getParcelable("image_state");

        if (imageState != null)
            zoomController.restoreState(imageState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Same developer-mode rule as in `CameraGuideFragment`, applied to the scale toolbar menu.
        inflater.inflate(R.menu.camera_scale_toolbar_menu, menu);
        menu.setGroupVisible(
                R.id.menu_developer_advanced, AppSettings.Companion.getInstance(requireContext()).isDevMode());
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Stateless helper that turns a view into a cropped bitmap.
     */
    public static final class ScaleCapture {
        private ScaleCapture() {}

        public ScaleCapture(final DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Renders the whole view at its measured size into an ARGB_8888 bitmap and then cuts out
         * `clipRect`. The rectangle must fit inside the view's width and height, or
         * `Bitmap.createBitmap` throws IllegalArgumentException. For example, a 1080x1920 view
         * clipped to (0, 200, 1080, 1500) gives a 1080x1300 bitmap.
         */
        private Bitmap drawViewToBitmap(View view, Rect clipRect) {
            // Define a bitmap with the same size as the view
            final var bd = Bitmap.Config.ARGB_8888;
            final var w = view.getMeasuredWidth();
            final var h = view.getMeasuredHeight();
            final var result = Bitmap.createBitmap(w, h, bd);

            final var canvas = new Canvas(result);
            final var l = view.getLeft();
            final var t = view.getTop();
            final var r = view.getRight();
            final var b = view.getBottom();

            // Lays the view out again at its current bounds before drawing it.
            view.layout(l, t, r, b);
            view.draw(canvas);

            final var clippedResult = Bitmap.createBitmap(
                    result, clipRect.left, clipRect.top, clipRect.width(), clipRect.height());

            // Frees the full-size bitmap; only the cropped bitmap is returned.
            result.recycle();

            return clippedResult;
        }

        private void deliverBitmap(
                Activity parent, View view, Rect clipRect, Handler bgHandler,
                Function1<? super Bitmap, Unit> callback) {
            // `parent` and `bgHandler` are not used here; the bitmap is produced and handed to
            // `callback` on the calling thread.
            final var capturedBitmap = drawViewToBitmap(view, clipRect);
            callback.invoke(capturedBitmap);
        }
    }
}
