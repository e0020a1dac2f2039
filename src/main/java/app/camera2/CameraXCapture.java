/*
 * Drives a CameraX preview into a TextureView and a still capture from an action button. bindViews
 * stores the views, installs the surface-texture listener and waits for the camera provider.
 * bindCamera then builds the Preview and ImageCapture use cases, binds them to the fragment's
 * lifecycle and starts focus and metering at the centre. The preview Surface is handed over only
 * when the texture, the requested resolution and a pending surface completer all exist, so
 * attachSurface is called both from the texture listener and from the surface request. Torch and
 * flash go through getOverride and setFlag on the weakly held camera and capture use case.
 */
package app.camera2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.camera3.CameraProvider;
import app.model.Logger;
import app.photo.PhotoResult;

import com.google.common.util.concurrent.ListenableFuture;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import logging.CrashlyticsLogger;

public final class CameraXCapture implements CameraController {
    private static final Companion Companion = new Companion();

    private final CameraHost host;
    private final Logger logger;
    private WeakReference<ImageCapture> imageCapture;
    /**
     * Null until bindCamera runs and held only weakly; getOverride returns null and setFlag
     * returns false for torch while it is unset or cleared.
     */
    private WeakReference<Camera> camera;

    private final CameraInfo cameraInfo;

    /**
     * Both start as 0x0 and bindViews sets them back to 0x0; only setPictureSize and
     * setPreviewSize change them afterwards.
     */
    private Size pictureSize = new Size(0, 0);
    private Size previewSize = new Size(0, 0);
    /**
     * Resolution of the latest surface request, stored by createSurfaceFuture and used by
     * attachSurface as the texture's buffer size.
     */
    private Size surfaceSize;
    /**
     * Non-null only while the TextureView's texture exists; attachSurface cannot provide a Surface
     * without it.
     */
    private SurfaceTexture surfaceTexture;

    /**
     * Completer of the single pending surface request; attachSurface clears it after providing a
     * Surface, so non-null means a request is still waiting for the texture.
     */
    private CallbackToFutureAdapter.Completer<Surface> surfaceCompleter;
    /**
     * Completes when CameraX releases the last provided Surface; listeners on it release that
     * Surface and, through SurfaceReleaseCallback, a texture whose view was destroyed.
     */
    private ListenableFuture<Void> surfaceReleaseFuture;

    private WeakReference<Preview> preview;
    private TextureView previewTexture;
    private Button actionButton;
    private ListenableFuture<CameraProvider> cameraProviderFuture;

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Intrinsics.checkNotNullParameter(surface, "surface");
            Log.i("CameraCaptureCameraX", "Surface available");
            // Storing the texture before calling attachSurface lets a surface request that arrived
            // earlier be completed now.
            surfaceTexture = surface;
            CameraXCapture.this.attachSurface();
        }

        @SuppressLint("RestrictedApi")
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Intrinsics.checkNotNullParameter(surface, "surface");
            Log.i("CameraCaptureCameraX", "Surface destroyed");
            surfaceTexture = null;
            // When a Surface was provided and CameraX may still hold it (no pending completer,
            // release future set), returning false stops the view from releasing the texture, and
            // SurfaceReleaseCallback releases it once that future completes. Otherwise true lets
            // the view release it at once.
            ListenableFuture<Void> future = surfaceReleaseFuture;
            if (surfaceCompleter == null && future != null) {
                Futures.addCallback(future, new SurfaceReleaseCallback(surface), ContextCompat.getMainExecutor(previewTexture.getContext()));
                return false;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Intrinsics.checkNotNullParameter(surface, "surface");
            Log.i("CameraCaptureCameraX", "Surface size changed (" + width + "x" + height + ")");
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            Intrinsics.checkNotNullParameter(surface, "surface");
            Log.i("CameraCaptureCameraX", "Surface updated");
        }
    };

    public CameraXCapture(CameraHost host, Logger logger, CameraInfo cameraInfo) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(logger, "logger");
        Intrinsics.checkNotNullParameter(cameraInfo, "cameraInfo");

        this.host = host;
        this.logger = logger;
        this.cameraInfo = cameraInfo;
    }

    @SuppressLint("RestrictedApi")
    private void bindCamera(final Context context, final Fragment fragment, CameraProvider cameraProvider) {
        DisplayMetrics metrics = new DisplayMetrics();

        // The real metrics give the full display size, so on a 1080x2340 screen both use cases
        // target 1080x2340 at the host's surface rotation.
        this.previewTexture.getDisplay().getRealMetrics(metrics);
        Size size = new Size(
            metrics.widthPixels,
            metrics.heightPixels
        );

        final Preview newPreview = new Preview.Builder()
            .setTargetName("Preview")
            .setTargetResolution(size)
            .setTargetRotation(this.host.getSurfaceRotation())
            .build();

        newPreview.setSurfaceProvider(request -> {
            // The surface goes back to CameraX once our future yields it; CameraX's release of it
            // completes the release future.
            CallbackToFutureAdapter.Completer<Void>[] released = new CallbackToFutureAdapter.Completer[1];
            // The one-element array lets the lambda keep the release completer, which the
            // provideSurface result callback then sets.
            ListenableFuture<Void> releaseFuture = CallbackToFutureAdapter.getFuture(c -> released[0] = c);
            ListenableFuture<Surface> surface = createSurfaceFuture(this, context, request.getResolution(), releaseFuture);
            // Runs on the main thread once the surface future settles; if it was cancelled or
            // failed, get throws and the request is declined with willNotProvideSurface.
            surface.addListener(() -> {
                try {
                    request.provideSurface(surface.get(), ContextCompat.getMainExecutor(context), result -> released[0].set(null));
                } catch (Exception e) {
                    request.willNotProvideSurface();
                }
            }, ContextCompat.getMainExecutor(context));
        });
        this.preview = new WeakReference<>(newPreview);

        // Flash starts in auto mode; setFlag later switches it only between on and off.
        final ImageCapture imageCapture = new ImageCapture.Builder()
            .setTargetResolution(size)
            .setTargetRotation(this.host.getSurfaceRotation())
            .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
            .build();

        this.imageCapture = new WeakReference<>(imageCapture);

        // The listener captures this capture use case, so each bind replaces it with one for the
        // new use case.
        this.actionButton.setOnClickListener(view -> takePicture(this, imageCapture, context, view));

        final CameraSelector cameraSelector = new CameraSelector.Builder()
            .requireLensFacing(this.getLensFacing())
            .build();

        // Binding both use cases to the fragment ties their start and stop to its lifecycle; the
        // returned camera is kept only weakly.
        Camera camera = cameraProvider.bindToLifecycle(fragment, cameraSelector, newPreview, imageCapture);
        this.camera = new WeakReference<>(camera);

        CameraControl cameraControl = camera.getCameraControl();

        // The metering point is the view's centre, e.g. (540, 1170) on a 1080x2340 view. The
        // action runs autofocus, auto exposure and auto white balance there and cancels itself
        // after 5 seconds.
        MeteringPointFactory factory = new SurfaceOrientedMeteringPointFactory(
            this.previewTexture.getWidth(),
            this.previewTexture.getHeight()
        );

        MeteringPoint point = factory.createPoint(
            this.previewTexture.getWidth() / 2.0f,
            this.previewTexture.getHeight() / 2.0f
        );

        FocusMeteringAction action = new FocusMeteringAction.Builder(
            point,
            FocusMeteringAction.FLAG_AF | FocusMeteringAction.FLAG_AE | FocusMeteringAction.FLAG_AWB
        )
            .setAutoCancelDuration(5L, TimeUnit.SECONDS)
            .build();

        cameraControl.startFocusAndMetering(action);

        // The button is enabled only after binding succeeds; takePicture disables it while a
        // capture is running.
        this.actionButton.setEnabled(true);
    }

    /**
     * Records the request's resolution and release future on owner, then returns a future that
     * attachSurface completes once the texture is available, which may be immediately.
     */
    private static ListenableFuture<Surface> createSurfaceFuture(final CameraXCapture owner, final Context context, Size resolution, ListenableFuture<Void> surfaceReleaseFuture) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(resolution, "resolution");
        Intrinsics.checkNotNullParameter(surfaceReleaseFuture, "surfaceReleaseFuture");

        owner.surfaceSize = resolution;
        owner.surfaceReleaseFuture = surfaceReleaseFuture;

        return CallbackToFutureAdapter.getFuture((completer) -> {
            Intrinsics.checkNotNullParameter(completer, "completer");

            CallbackToFutureAdapter.Completer<Surface> oldCompleter = owner.surfaceCompleter;
            // Only one request stays pending: an older completer is cancelled, and a
            // cancellation listener clears the shared fields only while its completer is current.
            if (oldCompleter != null) {
                oldCompleter.setCancelled();
            }

            completer.addCancellationListener(() -> {
                if (owner.surfaceCompleter == completer) {
                    owner.surfaceCompleter = null;
                    owner.surfaceReleaseFuture = null;
                }
            }, ContextCompat.getMainExecutor(context));

            // The completer is stored before attachSurface runs, so an already present texture
            // completes the request at once.
            owner.surfaceCompleter = completer;
            owner.attachSurface();

            return Unit.INSTANCE;
        });
    }

    /**
     * Disables the button and captures one image on a new single-thread executor. It decodes the
     * first plane into a rotated Bitmap and hands it to the host on the background handler; every
     * outcome re-enables the button.
     */
    private static void takePicture(
        final CameraXCapture owner,
        final ImageCapture imageCapture,
        final Context context,
        final View view
    ) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(imageCapture, "$imageCapture");
        Intrinsics.checkNotNullParameter(context, "$context");

        owner.actionButton.setEnabled(false);
        // Adds the host's and the camera state's sensor orientations plus 270 and keeps the result
        // in 0..359. For example, 90 and 0 give (90 + 0 + 270) % 360 = 0, and 90 and 90 give 90.
        final int rotation = (owner.host.getSensorOrientation() + owner.getState().getSensorOrientation() + 270) % 360;

        owner.host.prepareCapture();
        imageCapture.takePicture(Executors.newSingleThreadExecutor(), new ImageCapture.OnImageCapturedCallback() {
            @Override
            public void onCaptureSuccess(ImageProxy image) {
                Intrinsics.checkNotNullParameter(image, "image");

                try {
                    ImageProxy.PlaneProxy plane = image.getPlanes()[0];

                    if (plane == null) {
                        return;
                    }

                    // Copies the first plane's whole buffer capacity into a byte array for
                    // decoding.
                    final byte[] bytes = new byte[plane.getBuffer().capacity()];

                    plane.getBuffer().get(bytes);
                    Bitmap bitmap = CameraCaptureFactory.Factory.decodeImage(context, bytes, rotation, owner.logger);

                    if (bitmap != null) {

                        // Posting to the background handler keeps the host call off the capture
                        // executor; the finally block re-enables the button even if submitBitmap
                        // throws.
                        owner.host.getBackgroundHandler().post(() -> {
                            try {
                                owner.host.submitBitmap(bitmap);
                            } catch (Throwable throwable) {
                                CrashlyticsLogger.Companion.logError("CameraCaptureCameraX", "onTakePictureCaptureSuccess handler failed", throwable);
                            } finally {

                                owner.actionButton.setEnabled(true);
                            }
                        });

                    } else {

                        // A null Bitmap means decoding produced nothing, which is reported to the
                        // host as an empty result.
                        owner.host.getBackgroundHandler().post(() -> {
                            owner.actionButton.setEnabled(true);
                            owner.host.reportError(PhotoResult.EMPTY);
                        });
                    }

                } catch (Throwable throwable) {

                    CrashlyticsLogger.Companion.logError("CameraCaptureCameraX", "Failed to capture picture", throwable);
                    owner.actionButton.setEnabled(true);
                } finally {

                    // The finally block hands the image to the base callback on every path, the
                    // early return included.
                    super.onCaptureSuccess(image);
                }
            }

            @Override
            public void onError(ImageCaptureException exception) {
                // Builds one message from the error code and text, shows it to the host, and logs
                // it only when a cause exists. It then re-enables the clicked button.
                int imageCaptureError = exception.getImageCaptureError();
                String message = String.valueOf(exception.getMessage());
                Throwable throwable = exception.getCause();

                String errorMessage = "Failed to capture image (err: " + imageCaptureError + "): " + message;
                owner.host.showMessage(errorMessage);

                if (throwable != null) {

                    CrashlyticsLogger.Companion.logError("CameraCaptureCameraX", errorMessage, throwable);
                }

                view.setEnabled(true);
            }
        });
    }

    /**
     * Every facing other than Back, External included, selects the front lens.
     */
    private int getLensFacing() {
        return (this.getState().getFacing() == CameraFacing.Back)
            ? CameraSelector.LENS_FACING_BACK
            : CameraSelector.LENS_FACING_FRONT;
    }

    /**
     * Resets both sizes, listens for the texture and binds the camera on the main thread once the
     * provider future completes.
     */
    @Override
    public void bindViews(final Context context, final Fragment fragment, TextureView previewTexture, Button actionButton) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(previewTexture, "previewTexture");
        Intrinsics.checkNotNullParameter(actionButton, "actionButton");

        this.previewTexture = previewTexture;
        this.actionButton = actionButton;

        this.setPictureSize(new Size(0, 0));
        this.setPreviewSize(new Size(0, 0));

        previewTexture.setSurfaceTextureListener(this.surfaceTextureListener);

        // The listener runs on the main executor because bindCamera touches the views.
        this.cameraProviderFuture = CameraProvider.getInstanceAsync(context);
        this.cameraProviderFuture.addListener(
            () -> bindCameraWhenReady(this, context, fragment),
            ContextCompat.getMainExecutor(context)
        );
    }

    private static void bindCameraWhenReady(final CameraXCapture owner, final Context context, final Fragment fragment) {
        try {
            Intrinsics.checkNotNullParameter(owner, "this$0");
            Intrinsics.checkNotNullParameter(context, "$context");
            Intrinsics.checkNotNullParameter(fragment, "$fragment");

            // The listener runs only after the future is done, so get returns at once or throws
            // the stored failure.
            CameraProvider cameraProvider = (CameraProvider) owner.cameraProviderFuture.get();

            Intrinsics.checkNotNullExpressionValue(cameraProvider, "cameraProvider");
            owner.bindCamera(context, fragment, cameraProvider);

        } catch (Throwable throwable) {
            // Failures, checked ones included, leave the listener unchanged rather than wrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public CameraInfo getState() {
        return this.cameraInfo;
    }

    @Override
    public String getName() {
        return "CameraX";
    }

    /**
     * No analysis options are exposed, and applyOptions ignores whatever it is given.
     */
    @Override
    public ImageAnalyzer getOptions() {
        return null;
    }

    @Override
    public Size getPreviewSize() {
        return this.pictureSize;
    }

    @Override
    public Size getThumbnailSize() {
        return this.previewSize;
    }

    /**
     * Only torch is answered. It gives null without a bound camera or flash unit, otherwise
     * whether the torch state equals 1; every other name gives null.
     */
    @Override
    public Boolean getOverride(String name) {
        Intrinsics.checkNotNullParameter(name, "name");

        if (Intrinsics.areEqual(name, "torch")) {
            Camera camera = this.camera != null ? this.camera.get() : null;
            Integer state;

            if (camera == null) {
                return null;
            }

            androidx.camera.core.CameraInfo cameraInfo = camera.getCameraInfo();
            if (!cameraInfo.hasFlashUnit()) {
                return null;
            }

            return ((state = cameraInfo.getTorchState().getValue()) != null && state == 1);
        }

        return null;
    }

    /**
     * Torch: enabling while the state is not 1 turns it on, and any other call turns it off, so
     * enabling while it is already on switches it off. Flash: enabling from off sets on and
     * anything else sets off, so enabling from the initial auto mode gives off. Returns false when
     * the camera is missing or the flag is unknown.
     */
    @Override
    public boolean setFlag(String flag, boolean enable) {
        Intrinsics.checkNotNullParameter(flag, "flag");

        if (Intrinsics.areEqual(flag, "torch")) {

            final Camera camera = this.camera != null ? this.camera.get() : null;
            if (camera == null) {
                return false;
            }

            if (enable) {
                Integer state = camera.getCameraInfo().getTorchState().getValue();
                if (state == null || state != 1) {
                    camera.getCameraControl().enableTorch(true);
                    return true;
                }
            }

            camera.getCameraControl().enableTorch(false);
            return true;

        } else if (Intrinsics.areEqual(flag, "flash")) {

            final ImageCapture imageCapture = this.imageCapture.get();
            if (imageCapture == null) {
                return false;
            }

            if (enable && imageCapture.getFlashMode() == ImageCapture.FLASH_MODE_OFF) {
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_ON);
            } else {
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
            }
            return true;
        }

        return false;
    }

    public void setPreviewSize(Size size) {
        Intrinsics.checkNotNullParameter(size, "<set-?>");

        this.previewSize = size;
    }

    public void setPictureSize(Size size) {
        Intrinsics.checkNotNullParameter(size, "<set-?>");

        this.pictureSize = size;
    }

    @Override
    public void applyOptions(ImageAnalyzer options) {
    }

    /**
     * Clearing the weak references makes later flash requests in setFlag return false; the camera
     * reference is kept.
     */
    @Override
    public void onViewDestroyed() {
        this.preview.clear();
        this.imageCapture.clear();
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityResume() {
    }

    /**
     * Completes the pending surface request only when the request size, the texture and the
     * completer are all present, whichever of the texture listener or createSurfaceFuture supplies
     * the last one.
     */
    private void attachSurface() {
        Size size = this.surfaceSize;
        SurfaceTexture texture = this.surfaceTexture;
        CallbackToFutureAdapter.Completer<Surface> completer = this.surfaceCompleter;

        if (size != null && texture != null && completer != null) {
            // Sizes the texture's buffers to the resolution CameraX requested, e.g. 1920x1080.
            texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
            Surface surface = new Surface(texture);
            final ListenableFuture future = this.surfaceReleaseFuture;

            // Once CameraX releases this Surface, the cleanup releases it too. It clears the
            // shared release future only if no newer request has replaced it.
            Runnable cleanup = () -> {
                surface.release();
                if (this.surfaceReleaseFuture == future) {
                    this.surfaceReleaseFuture = null;
                }
            };

            future.addListener(cleanup, ContextCompat.getMainExecutor(this.previewTexture.getContext()));
            completer.set(surface);
            // Clearing the completer stops a second Surface from being provided for the same
            // request and tells onSurfaceTextureDestroyed to defer the texture release.
            this.surfaceCompleter = null;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
