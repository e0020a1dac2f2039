/*
 * Drives a Camera2 preview and still capture for a host fragment. bindViews wires the TextureView
 * and button and starts the open sequence: openCamera picks sizes and creates the ImageReaders,
 * the device callback builds the capture session, and the session callback starts the repeating
 * preview through updatePreview. The action button, or an analyzer asking for an automatic
 * capture, stops the preview and sends one still request into a JPEG reader; its bytes are decoded
 * on host.backgroundHandler and the result is posted to the host on host.mainHandler. Feature
 * flags, metering areas and focus state live in fields and are written into every request by
 * setup3A. Closing the camera with resumed set makes onClosed reopen it, and
 * actionButton.isEnabled serves as the busy latch between a capture and its outcome.
 */
package app.camera2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.media.ImageReader
import android.os.Build
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.model.Logger
import imaging.ImageBytesKt
import java.util.Collections
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import logging.CrashlyticsLogger
import app.photo.PhotoResult
import callbacks.SourceSizeListener
import util.CompareSizesByArea

/**
 * Holds at most one CameraDevice, one capture session and three ImageReaders at a time.
 * closeCamera releases all of them and nulls the fields, so later calls see an idle manager rather
 * than stale handles.
 */
class CameraCaptureManager(
  private val host: CameraHost,
  private val logger: Logger,
  private val cameraInfo: CameraInfo,
) : CameraController, FocusController {
  /**
   * Set by updateAfModeFlags only when the camera supports AF or AE regions and the last preview
   * builder used AF_MODE_AUTO or AF_MODE_MACRO. When it is false, setFocusListener answers false
   * at once instead of sending a focus trigger.
   */
  private var autoFocusActive: Boolean = false
  private var frameProcessor: ImageAnalyzer? = null
  /**
   * Null means no regions. setup3A then leaves CONTROL_AF_REGIONS / CONTROL_AE_REGIONS in the
   * builder as they were.
   */
  private var meteringAreasAf: Array<MeteringRectangle>? = null
  private var meteringAreasAe: Array<MeteringRectangle>? = null
  /**
   * Changed only by setFlag. Torch and macro are written into the preview request, flash reaches
   * only still requests, and frame-capture decides in openCamera whether the frame readers are
   * created.
   */
  private var macroEnabled: Boolean = false
  private var torchEnabled: Boolean = false
  private var flashEnabled: Boolean = false
  private var frameCaptureEnabled: Boolean = false

  private lateinit var context: Context
  private lateinit var previewTexture: TextureView
  private lateinit var actionButton: Button
  /**
   * The JPEG target for button-triggered stills. It is recreated on every openCamera and is the
   * session output only when the frame readers are absent.
   */
  private var imageReader: ImageReader? = null
  /**
   * Preview-sized frames for the analyzer. Like frameFinalReader, it exists only when frame
   * capture is on and an analyzer is set at open time.
   */
  private var frameReader: ImageReader? = null
  /**
   * The JPEG target for stills triggered by the analyzer through onFrameProcessed.
   */
  private var frameFinalReader: ImageReader? = null
  /**
   * Set in openCamera to (host.sensorOrientation + cameraInfo.sensorOrientation + 270) % 360. For
   * example, 0 + 90 + 270 = 360 gives 0. The value is passed to the analyzer and the decoder.
   */
  private var sensorOrientation: Int = 0
  /**
   * Written only by openCamera. configureTransform and createPreviewSession read it, so neither
   * may run before the first openCamera.
   */
  private lateinit var previewDimensions: Size
  private var previewSize: Size = Size(0, 0)
  override fun getPreviewSize(): Size = previewSize
  /**
   * Holds the selected JPEG size after openCamera and is reported by getThumbnailSize. bindViews
   * resets it to 0x0.
   */
  var pictureSize: Size = Size(0, 0)
  /**
   * A one-shot reopen request: onClosed clears it and calls onActivityResume. onActivityPause and
   * onViewDestroyed clear it so that a close after them stays closed.
   */
  private var resumed: Boolean = false
  /**
   * Created in createPreviewSession before the session is requested. The methods that read it
   * check captureSession first, and that field is set only after this builder exists.
   */
  private lateinit var previewRequestBuilder: CaptureRequest.Builder
  private var cameraDevice: CameraDevice? = null
  private var captureSession: CameraCaptureSession? = null

  override fun getState(): CameraInfo = cameraInfo

  override fun getName(): String = "CameraAPI V2"

  @Suppress("UNCHECKED_CAST", "RedundantNullableReturnType")
  override fun getOverride(name: String): Boolean? = when (name) {
    "flash" -> when {
      !cameraInfo.isFlashSupported -> null
      else -> flashEnabled
    }

    "torch" -> when {
      !cameraInfo.isFlashSupported -> null
      else -> torchEnabled
    }

    "macro" -> when {
      !cameraInfo.isFocusMacroSupported -> null
      else -> macroEnabled
    }

    "frame-capture" -> frameCaptureEnabled
    else -> null
  }

  override fun getThumbnailSize(): Size = pictureSize

  /**
   * Installed only by onActivityResume when the texture is not yet available; the camera is then
   * opened from onSurfaceTextureAvailable.
   */
  private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
      // Uses previewDimensions from the last openCamera with the new view size.
      configureTransform(width, height)
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
      Log.i("CameraCaptureManagerV2", "Surface available")
      openCamera(width, height)
    }

    // The camera drawing into the SurfaceTexture is closed, and returning true lets the
    // TextureView release it. The camera is opened again once a surface is available.
    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
      closeCamera()
      return true
    }
  }

  private val cameraStateCallback = object : CameraDevice.StateCallback() {
    override fun onOpened(camera: CameraDevice) {
      Log.i("CameraCaptureManagerV2", "Camera opened notification, setting up preview")
      cameraDevice = camera
      createPreviewSession()
    }

    // The field is cleared only if it still holds this device, so a late close of an older device
    // cannot drop a newer one. A pending resumed flag turns the close into a reopen.
    override fun onClosed(camera: CameraDevice) {
      Log.i("CameraCaptureManagerV2", "Camera closed notification")
      if (cameraDevice === camera) cameraDevice = null
      if (resumed) {
        resumed = false
        Log.i("CameraCaptureManagerV2", "Reopening camera after close")
        logger.warn("Reopening camera")
        onActivityResume()
      }
    }

    override fun onError(camera: CameraDevice, error: Int) {
      Log.e("CameraCaptureManagerV2", "Camera error notification, error: $error")
      // fromError = true skips closing the session and only drops the reference; the device and
      // readers are still closed.
      closeCamera(true)
    }

    override fun onDisconnected(camera: CameraDevice) {
      Log.i("CameraCaptureManagerV2", "Camera disconnected notification")
      // Closing the device leads to onClosed, which reopens the camera only if resumed is set.
      camera.close()
    }
  }

  private val sessionStateCallback = object : CameraCaptureSession.StateCallback() {
    override fun onConfigured(session: CameraCaptureSession) {
      // A session configured after the camera was closed is ignored. Otherwise it becomes the
      // current session and the repeating preview starts.
      if (cameraDevice != null) {
        captureSession = session
        updatePreview(false)
      }
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
      Log.e("CameraCaptureManagerV2", "Failed to configure camera session")
      host.reportError(PhotoResult.CAMERA_FAILED)
    }
  }

  /**
   * Returns false for unknown names and unsupported hardware. For flash, torch and frame-capture,
   * on = true toggles the current value, so two calls with ("torch", true) end with the torch off;
   * on = false always turns it off. Macro is set directly. Torch and macro fall through to
   * updatePreview, frame-capture reopens the camera, and flash returns without touching the
   * preview.
   */
  override fun setFlag(name: String, on: Boolean): Boolean {
    Log.d("CameraCaptureManagerV2", "Setting feature: \"$name\" as \"$on\"")
    when (name) {
      "flash" -> {
        if (!cameraInfo.isFlashSupported) {
          return false
        }
        if (on) {
          flashEnabled = !flashEnabled
        } else {
          flashEnabled = false
        }
        // Flash is only applied to still captures, the preview stays as it is
        return true
      }

      "torch" -> {
        if (!cameraInfo.isFlashSupported) {
          return false
        }
        if (on) {
          torchEnabled = !torchEnabled
        } else {
          // The torch is already off, so there is no preview to rebuild.
          if (!torchEnabled) {
            return true
          }
          torchEnabled = false
        }
      }

      "macro" -> {
        if (!cameraInfo.isFocusMacroSupported) {
          return false
        }
        // An unchanged macro value skips the preview rebuild.
        if (macroEnabled == on) {
          return true
        }
        macroEnabled = on
      }

      "frame-capture" -> {
        if (on) {
          frameCaptureEnabled = !frameCaptureEnabled
        } else {
          if (!frameCaptureEnabled) {
            return true
          }
          frameCaptureEnabled = false
        }

        // The frame readers are created only in openCamera, so changing this flag needs a close
        // and reopen. This happens only while a session exists.
        retryPreviewIfResumed()
        return true
      }

      else -> {
        return false
      }
    }

    updatePreview()
    return true
  }

  @Suppress("TooGenericExceptionCaught")
  override fun setFocusAreas(areas: List<FocusController.MeteringArea>): Boolean = try {
    val session = captureSession

    if (session == null) {
      false
    } else {
      val activeArea = getCropRegion()

      var anyAf = false
      var anyAe = false

      // For example, maxAutoFocusRegions = 1 with two areas leaves meteringAreasAf null and anyAf
      // false, while AE may still accept both if its limit is two or more.
      if (areas.isNotEmpty() && cameraInfo.maxAutoFocusRegions >= areas.size) {
        meteringAreasAf = areas.map { r ->
          toMeteringRectangle(activeArea, r)
        }.toTypedArray()
        anyAf = true
      } else {
        meteringAreasAf = null
      }

      if (areas.isNotEmpty() && cameraInfo.maxAutoExposureRegions >= areas.size) {
        meteringAreasAe = areas.map { r ->
          toMeteringRectangle(activeArea, r)
        }.toTypedArray()
        anyAe = true
      } else {
        meteringAreasAe = null
      }

      if (anyAf || anyAe) {
        updatePreview(false)
      }

      anyAf
    }
  } catch (e: Throwable) {
    CrashlyticsLogger.companion.logError("CameraCaptureManagerV2", "Failed to setup focus and metering areas", e)
    false
  }

  private fun toMeteringRectangle(activeArea: Rect, area: FocusController.MeteringArea): MeteringRectangle {
    val rect = scaleToActiveArea(activeArea, area.rect)
    return MeteringRectangle(rect, area.weight)
  }

  /**
   * Maps an area given in the -1000..1000 coordinate space onto the active sensor area,
   * clamped to its bounds.
   */
  private fun scaleToActiveArea(activeArea: Rect, area: Rect): Rect {
    // Maps -1000..1000 to 0..1. For example, left = -500 gives 500 / 2000.0 = 0.25.
    val left = (area.left + 1000) / 2000.0
    val top = (area.top + 1000) / 2000.0
    val right = (area.right + 1000) / 2000.0
    val bottom = (area.bottom + 1000) / 2000.0

    // Scales by width - 1 so that 1000 lands on the last pixel. With activeArea left 0 and width
    // 4000, right = 1000 gives 3999, and left 0.25 gives 999.75, truncated to 999.
    val scaledLeft = (activeArea.left + left * (activeArea.width() - 1)).toInt()
    val scaledRight = (activeArea.left + right * (activeArea.width() - 1)).toInt()
    val scaledTop = (activeArea.top + top * (activeArea.height() - 1)).toInt()
    val scaledBottom = (activeArea.top + bottom * (activeArea.height() - 1)).toInt()

    // Clamps each edge into the active area, which matters for inputs outside -1000..1000.
    return Rect(
      min(max(scaledLeft, activeArea.left), activeArea.right),
      min(max(scaledTop, activeArea.top), activeArea.bottom),
      min(max(scaledRight, activeArea.left), activeArea.right),
      min(max(scaledBottom, activeArea.top), activeArea.bottom),
    )
  }

  /**
   * previewTexture must be assigned before onActivityResume, which reads it right away. Sizes are
   * reset so that callers see 0x0 until openCamera picks new ones.
   */
  override fun bindViews(context: Context, fragment: Fragment, previewTexture: TextureView, actionButton: Button) {
    this.context = context.applicationContext
    this.previewTexture = previewTexture
    this.actionButton = actionButton

    previewSize = Size(0, 0)
    pictureSize = Size(0, 0)

    actionButton.setOnClickListener { v -> onActionButtonClicked(v) }
    onActivityResume()
  }

  override fun onActivityPause() {
    Log.i("CameraCaptureManagerV2", "onActivityPause()")
    // resumed is cleared before closing so that onClosed does not reopen the camera.
    resumed = false
    closeCamera()
  }

  /**
   * Called by the host and by onClosed when a reopen is pending. It opens the camera now if the
   * texture exists, otherwise it waits for the surface listener.
   */
  override fun onActivityResume() {
    Log.i("CameraCaptureManagerV2", "onActivityResume()")

    if (previewTexture.isAvailable) {
      openCamera(previewTexture.width, previewTexture.height)
    } else {
      // TODO: We might need to wait.
      previewTexture.surfaceTextureListener = surfaceTextureListener
    }
  }

  override fun onViewDestroyed() {
    // Only cancels a pending reopen; the camera is not closed here.
    resumed = false
  }

  @Suppress("TooGenericExceptionCaught")
  private fun takePicture(fromFrameCapture: Boolean) {
    if (!actionButton.isEnabled) return
    actionButton.isEnabled = false

    host.prepareCapture()
    if (!captureStillPicture(fromFrameCapture)) {
      actionButton.isEnabled = true
      updatePreview(false)
    }
  }

  /**
   * Only logs; the image itself arrives through the ImageReader listener.
   */
  class PhotoCaptureCallback : CameraCaptureSession.CaptureCallback() {
    override fun onCaptureCompleted(
      session: CameraCaptureSession,
      request: CaptureRequest,
      result: TotalCaptureResult,
    ) {
      Log.d("CameraCaptureManagerV2", "Captured image!")
    }
  }

  @Suppress("TooGenericExceptionCaught")
  private fun captureStillPicture(fromFrameCapture: Boolean): Boolean {
    try {
      val camera = cameraDevice
      if (camera == null) {
        return false
      } else {
        // An analyzer-triggered capture goes to the frame-final JPEG reader, a button capture goes
        // to the main JPEG reader.
        val captureBuffer = if (fromFrameCapture) {
          frameFinalReader
        } else {
          imageReader
        }?.surface

        if (captureBuffer == null) {
          return false
        } else {
          // Stop the preview and give the camera some time before capturing
          stopRepeatingSession(captureSession, true, true)

          // setup3A receives afStarted = false and the real flashEnabled, so this request can
          // carry FLASH_MODE_SINGLE, which the preview never does.
          val captureRequest = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
          captureRequest.addTarget(captureBuffer)
          captureRequest.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE)

          // Use state tracked locally rather than what was left in the preview builder
          setup3A(
            captureRequest,
            cameraInfo,
            meteringAreasAf,
            meteringAreasAe,
            false,
            macroEnabled,
            torchEnabled,
            flashEnabled,
          )

          val captureCallback = PhotoCaptureCallback()
          // From Android P the callback runs on the main executor; older versions use the
          // handler-based capture on the background handler.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            captureSession?.captureSingleRequest(
              captureRequest.build(),
              ContextCompat.getMainExecutor(context),
              captureCallback,
            )
          } else {
            captureSession?.capture(captureRequest.build(), captureCallback, host.backgroundHandler)
          }
        }
      }
    } catch (e: Throwable) {
      CrashlyticsLogger.companion.logError("CameraCaptureManagerV2", "Unable to start image capturing", e)
      host.reportError(PhotoResult.CAPTURE_START_FAILED)
      return false
    }
    return true
  }

  /**
   * openCamera and createPreviewSession consult the analyzer only at open and session time, so
   * setting it does not recreate the readers by itself.
   */
  override fun getOptions(): ImageAnalyzer? = frameProcessor

  override fun applyOptions(options: ImageAnalyzer?) {
    frameProcessor = options
  }

  @Suppress("TooGenericExceptionCaught")
  private fun closeCamera(fromError: Boolean = false) {
    Log.i("CameraCaptureManagerV2", "Closing camera")

    try {
      updateAfModeFlags(null)
    } catch (e: InterruptedException) {
      CrashlyticsLogger.companion.logError("CameraCaptureManagerV2", "Impossible to release resources", e)
    } catch (e: Throwable) {
      CrashlyticsLogger.companion.logError("CameraCaptureManagerV2", "Failed to clear up camera state", e)
    }

    try {
      if (!fromError) {
        captureSession?.close()
      }
    } catch (e: Throwable) {
      CrashlyticsLogger.companion.logError("CameraCaptureManagerV2", "Failed to close active session", e)
    } finally {
      captureSession = null
    }

    try {
      cameraDevice?.close()
    } catch (e: Throwable) {
      CrashlyticsLogger.companion.logError("CameraCaptureManagerV2", "Failed to close active camera", e)
    } finally {
      cameraDevice = null
    }

    try {
      imageReader?.close()
    } catch (e: Throwable) {
      CrashlyticsLogger.companion.logError("CameraCaptureManagerV2", "Failed to close image reader", e)
    } finally {
      imageReader = null
    }

    try {
      frameReader?.close()
    } catch (e: Throwable) {
      CrashlyticsLogger.companion.logError("CameraCaptureManagerV2", "Failed to close camera-frame reader", e)
    } finally {
      frameReader = null
    }

    try {
      frameFinalReader?.close()
    } catch (e: Throwable) {
      CrashlyticsLogger.companion.logError("CameraCaptureManagerV2", "Failed to close camera-frame-final-image reader", e)
    } finally {
      frameFinalReader = null
    }
  }

  /**
   * Maps the camera buffer onto the texture view size with [TextureView.setTransform].
   * Nothing is applied for the natural display rotation.
   */
  private fun configureTransform(viewWidth: Int, viewHeight: Int) {
    val rotation = host.surfaceRotation

    val matrix = Matrix()
    val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
    // Width and height are swapped because in ROTATION_90/270 the buffer is turned against the
    // view.
    val bufferRect = RectF(
      0f, 0f,
      previewDimensions.height.toFloat(),
      previewDimensions.width.toFloat(),
    )

    val centerX = viewRect.centerX()
    val centerY = viewRect.centerY()

    if (Surface.ROTATION_90 != rotation && Surface.ROTATION_270 != rotation) {
      if (Surface.ROTATION_180 == rotation) {
        matrix.postRotate(180f, centerX, centerY)
      } else {
        return
      }
    } else {
      bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
      matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)

      // The larger ratio fills the view. For example, a 1920x1080 view with a 1280x720 preview
      // gives max(1080/720, 1920/1280) = 1.5.
      val scale = max(
        viewHeight.toFloat() / previewDimensions.height,
        viewWidth.toFloat() / previewDimensions.width,
      )
      Log.i(
        "CameraCaptureManagerV2",
        "Calculated camera2preview scale: $scale (view: $viewWidth" +
          "x" + viewHeight + ", " + "preview: " + previewDimensions.width + "x" +
          "" + previewDimensions.height + ")",
      )

      matrix.postScale(scale, scale, centerX, centerY)
      // ROTATION_90 (1) gives 90 * (1 - 2) = -90 degrees, and ROTATION_270 (3) gives +90.
      matrix.postRotate((90 * (rotation - 2)).toFloat(), centerX, centerY)
    }

    previewTexture.setTransform(matrix)
  }

  @Suppress("MissingPermission")
  private fun openCamera(width: Int, height: Int) {
    Log.i("CameraCaptureManagerV2", "Opening camera")

    updateAfModeFlags(null)

    try {
      val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

      val sizePairs: SizePair = computeSizePairForHost(host, cameraInfo, width, height)
      // The JPEG size comes from cameraInfo and does not depend on the view size.
      val pictureSize = cameraInfo.selectedImageSize

      logger.warn("preview size: ${sizePairs.max}")
      logger.warn("JPEG image size: $pictureSize")

      // Set up ImageReader with the chosen picture size
      imageReader?.close()
      frameReader?.close()
      frameFinalReader?.close()

      // maxImages = 1 holds only one JPEG at a time; the listener must close it before the next
      // capture can be delivered.
      val reader = ImageReader.newInstance(
        pictureSize.width,
        pictureSize.height,
        ImageFormat.JPEG,
        1,
      )
      reader.setOnImageAvailableListener(imageListener, host.backgroundHandler)
      imageReader = reader

      // The preview size is picked to match the JPEG aspect ratio within the bounds from
      // sizePairs.
      val size = chooseSize(cameraInfo.previewSizes, sizePairs, pictureSize)
      previewDimensions = size
      previewSize = size
      this.pictureSize = pictureSize

      if (previewTexture is SourceSizeListener) {
        var previewWidth: Int
        var previewHeight: Int
        // The aspect ratio is given in landscape order for Landscape and swapped otherwise.
        if (host.cameraSettings == Orientation.Landscape) {
          previewWidth = previewDimensions.width
          previewHeight = previewDimensions.height
        } else {
          previewWidth = previewDimensions.height
          previewHeight = previewDimensions.width
        }

        (previewTexture as SourceSizeListener).setAspectRatio(previewWidth, previewHeight)
      }

      val options = getOptions()
      if (frameCaptureEnabled && options != null) {
        // Prepare frame capture
        var format = options.priority
        if (format == ImageFormat.UNKNOWN) {
          format = ImageFormat.YUV_420_888
        }
        // Two buffers let one frame be analyzed while the next arrives. onFrameAvailable takes
        // only the latest frame, and its listener runs on host.uiHandler.
        val intermediateFrameReader = ImageReader.newInstance(
          previewDimensions.width, previewDimensions.height,
          format, 2,
        )
        intermediateFrameReader.setOnImageAvailableListener(frameListener, host.uiHandler)
        frameReader = intermediateFrameReader

        val finalFrameReader = ImageReader.newInstance(
          pictureSize.width, pictureSize.height,
          ImageFormat.JPEG, 1,
        )
        finalFrameReader.setOnImageAvailableListener(finalFrameListener, host.backgroundHandler)
        frameFinalReader = finalFrameReader
      } else {
        Log.i("CameraCaptureManagerV2", "Skipped creation of FrameReader and FrameFinalReader")
        frameReader = null
        frameFinalReader = null
      }

      if (frameReader == null && options != null && frameCaptureEnabled) {
        logger.warn("!! Unable to create new frame reader!")
      }

      host.closeCamera()

      sensorOrientation = (host.sensorOrientation + cameraInfo.sensorOrientation + 270) % 360
      configureTransform(width, height)

      manager.openCamera(cameraInfo.id, cameraStateCallback, null)
    } catch (e: SecurityException) {
      CrashlyticsLogger.companion.logException("CameraCaptureManagerV2", e)
      host.reportError(PhotoResult.CAMERA_FAILED)
    } catch (e: CameraAccessException) {
      CrashlyticsLogger.companion.logException("CameraCaptureManagerV2", e)
      host.reportError(PhotoResult.CAMERA_FAILED)
    } catch (e: Throwable) {
      CrashlyticsLogger.companion.logException("CameraCaptureManagerV2", e)
      host.reportError(PhotoResult.CAMERA_FAILED)
    }
  }

  @Suppress("TooGenericExceptionCaught")
  private fun createPreviewSession() {
    Log.i("CameraCaptureManagerV2", "Creating camera preview")

    try {
      val texture = previewTexture.surfaceTexture
      if (!previewTexture.isAvailable || texture == null) {
        Log.i("CameraCaptureManagerV2", "Preview texture not available yet!!")
        logger.warn("!! creating preview without valid texture")
        return
      }

      val reader = imageReader
      if (reader == null) {
        Log.i("CameraCaptureManagerV2", "ImageReader not available yet!!")
        logger.warn("!! invalid image-reader")
        return
      }

      val readerBuffer = reader.surface
      if (readerBuffer == null) {
        Log.i("CameraCaptureManagerV2", "ImageReader::surface not available yet!!")
        logger.warn("!! invalid surface of image-reader")
        return
      }

      val frameReader = frameReader
      if (frameReader == null && frameCaptureEnabled && options != null) {
        Log.i("CameraCaptureManagerV2", "FrameReader not available yet!!")
        logger.warn("!! invalid frame reader")
        return
      }

      val finalFrameReader = frameFinalReader
      if (finalFrameReader == null && frameCaptureEnabled && options != null) {
        Log.i("CameraCaptureManagerV2", "FrameFinalReader not available yet!!")
        logger.warn("!! invalid frame-final reader")
        return
      }

      val frameBuffer = frameReader?.surface
      if (frameBuffer == null && frameCaptureEnabled && options != null) {
        Log.i("CameraCaptureManagerV2", "FrameReader::surface not available yet!!")
        logger.warn("!! invalid surface of frame-reader")
        return
      }

      val finalFrameBuffer = finalFrameReader?.surface
      if (finalFrameBuffer == null && frameCaptureEnabled && options != null) {
        Log.i("CameraCaptureManagerV2", "FrameFinalReader::surface not available yet!!")
        logger.warn("!! invalid surface of frame-final-reader")
        return
      }

      // We configure the size of default buffer to be the size of camera preview we want
      texture.setDefaultBufferSize(previewDimensions.width, previewDimensions.height)
      Log.i("CameraCaptureManagerV2", "Setup preview with resolution: $previewDimensions")
      logger.warn("surface: $previewDimensions")

      // This is the output Surface we need to start preview
      val views = arrayOf(
        Surface(texture),
        frameBuffer,
        finalFrameBuffer,
        readerBuffer.takeIf { frameBuffer == null && finalFrameBuffer == null },
      ).filterNotNull()

      // We setup a CaptureRequest.Builder with the output Surface
      previewRequestBuilder = cameraDevice
        ?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        ?.also {
          // views.first() is always the texture surface. The repeating preview also feeds the
          // frame reader, while the JPEG readers are targeted only by still requests.
          it.addTarget(views.first())

          if (frameBuffer != null) {
            it.addTarget(frameBuffer)
          }

          it.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW)
        }!!

      // Here, we create a CameraCaptureSession for camera preview
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val sessionConfiguration = SessionConfiguration(
          SessionConfiguration.SESSION_REGULAR,
          views.map(::OutputConfiguration),
          ContextCompat.getMainExecutor(context),
          sessionStateCallback,
        )
        cameraDevice!!.createCaptureSession(sessionConfiguration)
      } else {
        // Use the old API for older devices
        @Suppress("DEPRECATION")
        cameraDevice!!.createCaptureSession(views, sessionStateCallback, null)
      }

      // In the session callback, we can start to request preview frame stream!
    } catch (e: CameraAccessException) {
      // Access errors are only logged here, with no error reported to the host.
      CrashlyticsLogger.companion.logException("CameraCaptureManagerV2", e)
    } catch (e: Throwable) {
      CrashlyticsLogger.companion.logException("CameraCaptureManagerV2", e)

      host.reportError(PhotoResult.CAMERA_FAILED)
    }
  }

  @Suppress("TooGenericExceptionCaught")
  private fun onFrameAvailable(reader: ImageReader) {
    val image = reader.acquireLatestImage()
    image?.apply {
      // For intermediate frames we only care whether the analyzer asks for an automatic capture
      var autoCaptureRequested = false

      try {
        autoCaptureRequested = options?.processFrame(this, sensorOrientation) ?: false
      } catch (e: Throwable) {
        logger.warn("Failed to process a frame")
        CrashlyticsLogger.companion.logError("CameraCaptureManagerV2", "Failed to process a frame", e)
      } finally {
        image.close()
      }

      if (autoCaptureRequested) {
        // The analyzer requested an automatic capture of the final image
        host.mainHandler.post {
          onFrameProcessed()
        }
      }
    }
  }

  private fun onFrameProcessed() {
    takePicture(true)
  }

  @Suppress("TooGenericExceptionCaught")
  private fun onFinalImageAvailable(reader: ImageReader) {
    Log.i("CameraCaptureManagerV2", "Received captured image for automatic detection")
    if (!host.isReady) {
      reader.acquireLatestImage()?.close()
      host.mainHandler.post { actionButton.isEnabled = true }
      host.reportError(PhotoResult.NOT_READY)
    } else {
      val image = reader.acquireLatestImage()
      image?.apply {
        // For the final frame we care whether the analyzer accepted it
        var captureAccepted = false
        try {
          captureAccepted = options?.acceptFrame(image, sensorOrientation) ?: false
        } catch (e: Throwable) {
          logger.warn("Failed to process a final captured image")
          CrashlyticsLogger.companion.logError("CameraCaptureManagerV2", "Failed to process captured final image", e)
        } finally {
          image.close()
        }

        // Restore the preview if the analyzer did not accept the image
        if (!captureAccepted) {
          host.mainHandler.post {
            onFinalImageProcessed()
          }
        }

        return
      }

      host.mainHandler.post {
        onFinalImageProcessed()
      }
      host.reportError(PhotoResult.CAPTURE_FAILED)
    }
  }

  private fun onFinalImageProcessed() {
    actionButton.isEnabled = true
    updatePreview(false)
  }

  /**
   * Falls back to the full sensor rect when the preview request sets no crop region.
   */
  private fun getCropRegion(): Rect = previewRequestBuilder
    .get(CaptureRequest.SCALER_CROP_REGION)
    ?: cameraInfo.sensorRect

  /**
   * Kept as fields so that every openCamera attaches the same listener instances to its new
   * readers.
   */
  private val imageListener = ImageReader.OnImageAvailableListener { reader -> onPictureAvailable(reader) }
  private val frameListener = ImageReader.OnImageAvailableListener { reader -> onFrameAvailable(reader) }
  private val finalFrameListener = ImageReader.OnImageAvailableListener { reader -> onFinalImageAvailable(reader) }

  /**
   * use closes the image after its bytes are copied. A null image or zero bytes leads to
   * onPictureError on the main thread, which restarts the preview and reports CAPTURE_FAILED.
   */
  private fun onPictureAvailable(reader: ImageReader) {
    Log.i("CameraCaptureManagerV2", "Received captured image")
    if (!host.isReady) {
      reader.acquireLatestImage()?.close()
      host.mainHandler.post { actionButton.isEnabled = true }
      host.reportError(PhotoResult.NOT_READY)
    } else {
      val bytes = reader
        .acquireLatestImage()
        .use { it?.let { ImageBytesKt.toBytes(it) } }
        ?: ByteArray(0)

      if (bytes.isNotEmpty()) {
        // Decoding runs on host.backgroundHandler, and its outcome is posted back to the main thread.
        host.backgroundHandler.post {
          decodePicture(bytes)
        }
      } else {
        host.mainHandler.post { onPictureError() }
      }
    }
  }

  private fun onActionButtonClicked(view: View) = takePicture(false)

  @Suppress("TooGenericExceptionCaught")
  private fun decodePicture(bytes: ByteArray) {
    try {
      val decoded = CameraCaptureFactory.decodeImage(context, bytes, sensorOrientation, logger)

      if (decoded == null) {
        host.mainHandler.post {
          onDecodeFailed()
        }
      } else {
        host.mainHandler.post {
          onPictureDelivered(decoded)
        }
      }
    } catch (e: Throwable) {
      CrashlyticsLogger.companion.logException("CameraCaptureManagerV2", e)

      host.mainHandler.post { onPictureError() }
    }
  }

  private fun onDecodeFailed() {
    actionButton.isEnabled = true
    host.reportError(PhotoResult.DECODE_FAILED)
  }

  @Suppress("TooGenericExceptionCaught")
  private fun onPictureDelivered(image: Bitmap) {
    try {
      host.submitBitmap(image)
    } catch (e: Throwable) {
      CrashlyticsLogger.companion.logError("CameraCaptureManagerV2", "onCameraCaptured handler failed", e)
    } finally {
      actionButton.isEnabled = true
    }
  }

  private fun onPictureError() {
    updatePreview(false)
    actionButton.isEnabled = true
    host.reportError(PhotoResult.CAPTURE_FAILED)
  }

  /**
   * Only acts when a session exists. It sets resumed, closes everything, and onClosed then calls
   * onActivityResume, which runs openCamera with the current flags.
   */
  private fun retryPreviewIfResumed() {
    // Closing the camera with "resumed" set reopens it once it is closed
    if (captureSession != null) {
      resumed = true
      closeCamera()
    }
  }

  private val autoFocusCallback = AutoFocusCallback()

  @Suppress("TooGenericExceptionCaught")
  private fun updatePreview(autoFocus: Boolean = false) {
    Log.i("CameraCaptureManagerV2", "Updating camera preview")

    val camera = cameraDevice
    if (camera == null) {
      Log.e("CameraCaptureManagerV2", "Updating preview for invalid camera")
    } else {
      val draftSession = captureSession
      if (draftSession == null) {
        Log.e("CameraCaptureManagerV2", "Updating preview for invalid session")
      } else {
        try {
          setup3A(
            previewRequestBuilder,
            cameraInfo,
            meteringAreasAf,
            meteringAreasAe,
            autoFocus,
            macroEnabled,
            torchEnabled,
            // Flash is only applied to still captures
            false,
          )
          stopRepeatingSession(draftSession)

          updateAfModeFlags(previewRequestBuilder)

          draftSession.setRepeatingRequest(
            previewRequestBuilder.build(),
            autoFocusCallback,
            null,
          )

          // Success re-enables the button, which ends a capture cycle that stopped the preview.
          host.mainHandler.post { onPreviewUpdated() }
        } catch (e: CameraAccessException) {
          CrashlyticsLogger.companion.logException("CameraCaptureManagerV2", e)
        } catch (e: Throwable) {
          CrashlyticsLogger.companion.logError("CameraCaptureManagerV2", "Failed to start camera preview", e)
          resumed = true
          closeCamera()

          host.mainHandler.post { onPreviewUpdateFailed() }
        }
      }
    }
  }

  private fun onPreviewUpdated() {
    actionButton.isEnabled = true
  }

  private fun onPreviewUpdateFailed() {
    retryPreviewIfResumed()
  }

  /**
   * Passing null clears the flag. For example, a preview in CONTINUOUS_PICTURE mode leaves it
   * false, while updatePreview(true) sets AUTO and makes it true whenever AF or AE regions are
   * supported.
   */
  private fun updateAfModeFlags(session: CaptureRequest.Builder?) {
    autoFocusActive = false

    if (session != null) {
      val mode = session.get(CaptureRequest.CONTROL_AF_MODE)
      // TODO: Do we need to check the auto-exposure flags as well?
      if (
        (cameraInfo.maxAutoFocusRegions > 0 || cameraInfo.maxAutoExposureRegions > 0) &&
        (mode == CaptureRequest.CONTROL_AF_MODE_AUTO ||
          mode == CaptureRequest.CONTROL_AF_MODE_MACRO)
      ) {
        autoFocusActive = true
      }
    }
  }

  override fun resetFocus() {
    updatePreview(true)
  }

  /**
   * Attached both to the repeating preview and to the trigger capture. After start, the listener
   * is told once whether focus locked, then reset so that later frames are ignored.
   */
  class AutoFocusCallback : CameraCaptureSession.CaptureCallback() {
    private var lastAfState = -1
    private var listening = false
    private var listener: FocusController.FocusListener? = null

    fun reset() {
      listener = null
      listening = false
      lastAfState = -1
    }

    fun start(focusListener: FocusController.FocusListener) {
      listener = focusListener
      listening = true
      lastAfState = -1
    }

    @Suppress("TooGenericExceptionCaught")
    private fun handleAfState(request: CaptureRequest, result: CaptureResult) {
      val afState = result.get(CaptureResult.CONTROL_AF_STATE)

      if (listening) {
        // With no AF state in the result, a pending listener is told focus failed.
        if (afState == null) {
          // Fallback to stop whatever we were doing
          listener?.onFocusChanged(false)
          reset()
        } else if (afState != lastAfState) {
          // Only changes from the last seen state are inspected. start and reset set it to -1, so
          // the first state after them always counts.
          when (afState) {
            CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED,
            CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED,
            -> {
              listener?.onFocusChanged(afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)
              reset()
            }

            else -> {}
          }
        }
      }
    }

    private fun trackAfState(request: CaptureRequest, result: CaptureResult) {
      result.get(CaptureResult.CONTROL_AF_STATE)?.also {
        if (it != lastAfState) {
          Log.d("CameraCaptureManagerV2", "CONTROL_AF_STATE changed from $lastAfState to $it")
          lastAfState = it
        }
      }
    }

    override fun onCaptureCompleted(
      session: CameraCaptureSession,
      request: CaptureRequest,
      result: TotalCaptureResult,
    ) {
      // handleAfState must run before trackAfState so that it compares against the previous state
      // rather than the current one.
      handleAfState(request, result)
      trackAfState(request, result)
      super.onCaptureCompleted(session, request, result)
    }

    override fun onCaptureProgressed(
      session: CameraCaptureSession,
      request: CaptureRequest,
      partialResult: CaptureResult,
    ) {
      handleAfState(request, partialResult)
      trackAfState(request, partialResult)
      super.onCaptureProgressed(session, request, partialResult)
    }
  }

  override fun isFocusing(): Boolean = autoFocusActive

  /**
   * Needs a device, a session and autoFocusActive, which reflects the AF mode of the previous
   * preview update; otherwise it reports false immediately. updatePreview(true) switches the
   * preview to AF_MODE_AUTO, then one capture carries TRIGGER_START with results on the main
   * handler. The next setup3A resets the trigger to IDLE. On failure, the preview is restored
   * without AF.
   */
  override fun setFocusListener(listener: FocusController.FocusListener) {
    Log.d("CameraCaptureManagerV2", "Starting auto-focus")

    val camera = cameraDevice
    val session = captureSession
    if (camera == null || session == null) {
      // We should not use the listener
      listener.onFocusChanged(false)
    } else {
      if (!isFocusing()) {
        // We should not use the listener
        listener.onFocusChanged(false)
      } else {
        try {
          updatePreview(true)

          previewRequestBuilder.set(
            CaptureRequest.CONTROL_AF_TRIGGER,
            CaptureRequest.CONTROL_AF_TRIGGER_START,
          )
          autoFocusCallback.start(listener)

          session.capture(
            previewRequestBuilder.build(),
            autoFocusCallback,
            host.mainHandler,
          )
        } catch (e: Throwable) {
          CrashlyticsLogger.companion.logError("CameraCaptureManagerV2", "Failed to start auto-focus", e)
          updatePreview(false)
        }
      }
    }
  }

  /**
   * max is the host preview size, swapped when the axes differ; rotated is the view size, swapped
   * the same way. chooseSize uses rotated as the lower bound and max as the upper bound.
   */
  private class SizePair(val max: Size, val rotated: Size)

  @Suppress("TooGenericExceptionCaught")
  override fun cancelFocus() {
    Log.d("CameraCaptureManagerV2", "Aborting auto-focus")

    autoFocusCallback.reset()

    val session = captureSession
    if (session == null) {
      // We might not be running anyway
    } else {
      try {
        session.abortCaptures()

        previewRequestBuilder.set(
          CaptureRequest.CONTROL_AF_TRIGGER,
          CaptureRequest.CONTROL_AF_TRIGGER_CANCEL,
        )
        session.capture(
          previewRequestBuilder.build(),
          null,
          host.backgroundHandler,
        )

        updatePreview(false)
      } catch (e: Throwable) {
        CrashlyticsLogger.companion.logError("CameraCaptureManagerV2", "Unable to cancel auto-focus requests", e)
      }
    }
  }

  companion object {
    /**
     * Returns true when the display and sensor axes differ. For example, ROTATION_0 with sensor 90
     * gives true, ROTATION_90 with sensor 90 gives false, and an unknown rotation gives false.
     */
    private fun isValidRotation(displayRotation: Int, sensorOrientation: Int): Boolean {
      val swappedDimensions: Boolean
      when (displayRotation) {
        Surface.ROTATION_0, Surface.ROTATION_180 -> {
          swappedDimensions = (sensorOrientation == 90 || sensorOrientation == 270)
        }

        Surface.ROTATION_90, Surface.ROTATION_270 -> {
          swappedDimensions = (sensorOrientation == 0 || sensorOrientation == 180)
        }

        else -> {
          Log.e("CameraCaptureManagerV2", "Display rotation is invalid: $displayRotation")
          swappedDimensions = false
        }
      }

      return swappedDimensions
    }

    /**
     * For example, a source of 1920x1080 and a view of 1080x2000 with swapping give max 1080x1920
     * and rotated 2000x1080.
     */
    private fun computeSizePair(sourceSize: Size, swapDimensions: Boolean, width: Int, height: Int): SizePair {
      var previewWidth = sourceSize.width
      var previewHeight = sourceSize.height

      // Swap width and height sizes when needed
      var maxWidth = width
      var maxHeight = height
      if (swapDimensions) {
        previewWidth = sourceSize.height
        previewHeight = sourceSize.width
        maxWidth = height
        maxHeight = width
      }

      if (previewWidth > Int.MAX_VALUE) {
        previewWidth = Int.MAX_VALUE
      }

      if (previewHeight > Int.MAX_VALUE) {
        previewHeight = Int.MAX_VALUE
      }

      return SizePair(
        Size(previewWidth, previewHeight),
        Size(maxWidth, maxHeight),
      )
    }

    private fun computeSizePairForHost(host: CameraHost, camera: CameraInfo, width: Int, height: Int): SizePair {
      val swappedDimensions = isValidRotation(host.surfaceRotation, camera.sensorOrientation)

      return computeSizePair(host.previewSize, swappedDimensions, width, height)
    }

    /**
     * Returns the same preview size that openCamera would choose, without opening the camera.
     */
    fun getPictureSize(host: CameraHost, cameraInfo: CameraInfo, width: Int, height: Int): Size {
      val sizePairs: SizePair = computeSizePairForHost(host, cameraInfo, width, height)
      return chooseSize(cameraInfo.previewSizes, sizePairs, cameraInfo.selectedImageSize)
    }

    /**
     * Keeps the choices within maxSize whose height/width ratio is within 0.25 of the target. For
     * example, a 4000x3000 target gives 0.75: 1920x1080 (0.5625) passes, 1000x1000 (1.0) fails
     * because 0.25 is not below 0.25. It returns the smallest choice reaching minSize, else the
     * largest smaller one, else the first choice.
     */
    private fun chooseBestPreviewSize(
      choices: Array<Size>,
      minSize: Size,
      maxSize: Size,
      aspectRatio: Size,
    ): Size {
      // Collect the supported resolutions that are at least as big as the preview Surface
      val bigEnough = ArrayList<Size>()
      val notBigEnough = ArrayList<Size>()
      val w = aspectRatio.width
      val h = aspectRatio.height
      val ratio = h / w.toFloat() // This is the ratio we expect (picture-size)

      choices.forEach { option ->
        val cRatio = option.height.toFloat() / option.width
        if (option.width <= maxSize.width &&
          option.height <= maxSize.height &&
          abs(cRatio - ratio) < 0.25f
        ) {
          // Only sizes within the maximum and with a compatible aspect-ratio are used
          if (option.width >= minSize.width && option.height >= minSize.height) {
            bigEnough.add(option)
          } else {
            notBigEnough.add(option)
          }
        }
      }

      // Pick the smallest of those big enough. If there is no one big enough, pick the
      // largest of those not big enough.
      return when {
        bigEnough.size > 0 -> Collections.min(bigEnough, CompareSizesByArea())
        notBigEnough.size > 0 -> Collections.max(notBigEnough, CompareSizesByArea())
        else -> {
          Log.e("CameraCaptureManagerV2", "Couldn't find any suitable preview size")
          choices[0]
        }
      }
    }

    private fun chooseSize(source: Array<Size>, sizePair: SizePair, size: Size): Size {
      val sizes = sizePair.rotated
      return chooseBestPreviewSize(source, sizes, sizePair.max, size)
    }

    @Suppress("TooGenericExceptionCaught")
    private fun stopRepeatingSession(session: CameraCaptureSession?, threadSleep: Boolean = false, force: Boolean = false) {
      if (session != null) {
        try {
          if (force == false) {
            session.stopRepeating()
          }

          session.abortCaptures()
        } catch (e: Throwable) {
          CrashlyticsLogger.companion.logError("CameraCaptureManagerV2", "Failed to stopRepeating() on current session", e)
        }

        if (threadSleep) {
          Log.i("CameraCaptureManagerV2", "Sleeping to give camera some time...")
          Thread.sleep(200)
        }
      }
    }

    /**
     * Writes the full 3A state on every call, so a request does not depend on what an earlier call
     * left, apart from the regions, which are written only when non-null and within limits. Torch
     * takes precedence over flash. afStarted forces AUTO; otherwise macro applies if enabled and
     * supported, else continuous picture if supported, else AUTO.
     */
    private fun setup3A(
      camera: CaptureRequest.Builder,
      cameraInfo: CameraInfo,
      meteringAreasAf: Array<MeteringRectangle>?,
      meteringAreasAe: Array<MeteringRectangle>?,
      afStarted: Boolean,
      macroEnabled: Boolean,
      torchEnabled: Boolean,
      flashEnabled: Boolean,
    ) {
      Log.i("CameraCaptureManagerV2", "3A setup")

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        camera.set(
          CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
          CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE,
        )
      }

      camera.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)

      // Set flash (or torch)
      if (cameraInfo.isFlashSupported) {
        if (torchEnabled) {
          camera.set(
            CaptureRequest.FLASH_MODE,
            CaptureRequest.FLASH_MODE_TORCH,
          )
        } else if (!flashEnabled) {
          camera.set(
            CaptureRequest.FLASH_MODE,
            CaptureRequest.FLASH_MODE_OFF,
          )
        } else {
          camera.set(
            CaptureRequest.FLASH_MODE,
            CaptureRequest.FLASH_MODE_SINGLE,
          )
        }
      }

      val afMode = when {
        !afStarted && macroEnabled && cameraInfo.isFocusMacroSupported -> {
          CaptureRequest.CONTROL_AF_MODE_MACRO
        }

        !afStarted && cameraInfo.isFocusContinuousSupported -> {
          CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
        }

        else -> CaptureRequest.CONTROL_AF_MODE_AUTO
      }

      camera.set(CaptureRequest.CONTROL_AF_MODE, afMode)

      if (meteringAreasAf != null &&
        cameraInfo.maxAutoFocusRegions >= meteringAreasAf.size
      ) {
        camera.set(CaptureRequest.CONTROL_AF_REGIONS, meteringAreasAf)
      }

      // Resetting the trigger to IDLE here stops a START or CANCEL left in the shared builder by
      // the focus methods from repeating.
      camera.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE)

      // Make sure exposure is enabled
      if (cameraInfo.isExposureOnSupported) {
        camera.set(
          CaptureRequest.CONTROL_AE_MODE,
          CaptureRequest.CONTROL_AE_MODE_ON,
        )
      }

      if (meteringAreasAe != null &&
        cameraInfo.maxAutoExposureRegions >= meteringAreasAe.size
      ) {
        camera.set(CaptureRequest.CONTROL_AE_REGIONS, meteringAreasAe)
      }

      camera.set(CaptureRequest.CONTROL_AE_LOCK, false)
      // The range is applied only when its upper bound is at least 10; a null range counts as 0
      // and is skipped.
      if ((cameraInfo.fpsRange?.upper ?: 0) >= 10) {
        camera.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, cameraInfo.fpsRange)
      }

      // Ensure auto-white-balance is in "auto" mode
      camera.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO)
      camera.set(CaptureRequest.CONTROL_AWB_LOCK, false)

      // Turn noise reduction off (if supported)
      if (cameraInfo.isNoiseReductionSupported) {
        camera.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_OFF)
      }

      // Edge enhancement is turned off when supported, alongside the noise reduction above.
      if (cameraInfo.isEdgeModeSupported) {
        camera.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_OFF)
      }
    }
  }
}
