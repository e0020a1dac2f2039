/*
 * Builds the camera controller for a configured camera module, describes the device's cameras as
 * CameraInfo, and turns captured images into saved bitmaps. create picks a controller from the
 * module and an optional CameraInfo. findBackCamera and listCameras supply that CameraInfo by
 * reading each camera's characteristics through CameraManager. CAPTURE_IMAGE_MAX_PIXELS is shared:
 * it limits which output sizes selectSize accepts, and processImage also passes it to ImageSaver.
 * decodeImage turns raw bytes into a bitmap and hands it to processImage, which logs the work and
 * saves the image.
 */
package app.camera2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.Build
import android.util.Log
import android.util.Range
import android.util.Size
import logging.CrashlyticsLogger
import app.model.CameraType as CameraModule
import app.model.Logger
import app.util.SizeComparator
import imaging.ImageSaver
import java.util.Locale

class CameraCaptureFactory {
    companion object Factory {
        /**
         * selectSize keeps a size only while width × height × 6 stays below this value, and saving
         * receives it as a limit too.
         */
        private const val CAPTURE_IMAGE_MAX_PIXELS = 16777216

        fun create(
            host: CameraHost,
            logger: Logger,
            cameraModule: CameraModule,
            cameraInfo: CameraInfo? = null
        ): CameraController {
            // Any failure while building falls to the catch and yields a DisabledCameraController.
            // This includes the NullPointerException from cameraInfo!! when a module that needs
            // camera info gets null.
            try {
                val captureManager = when (cameraModule) {
                    CameraModule.AlwaysDisabled -> DisabledCameraController(host, logger)
                    CameraModule.BuildInCamera2 -> CameraCaptureManager(host, logger, cameraInfo!!)
                    CameraModule.CameraX -> CameraXCapture(host, logger, cameraInfo!!)
                    CameraModule.FakeCameraWhite -> FakeCameraController(host, logger, Color.WHITE, "Static White")
                    CameraModule.FakeCameraBlue -> FakeCameraController(host, logger, Color.BLUE, "Static Blue")
                    CameraModule.FakeCameraGray -> FakeCameraController(host, logger, Color.LTGRAY, "Static Gray")
                    CameraModule.FakeCameraBlack -> FakeCameraController(host, logger, Color.BLACK, "Static Black")
                    // Auto mode degrades instead of failing. No camera info gives a disabled
                    // controller, a Camera2-capable camera gets CameraCaptureManager, and any
                    // other camera gets CameraV1Manager.
                    CameraModule.BuildInAuto -> if (cameraInfo == null) {
                        DisabledCameraController(host, logger)
                    } else {
                        if (cameraInfo.isCamera2Capable()) {
                            CameraCaptureManager(host, logger, cameraInfo)
                        } else {
                            CameraV1Manager(host, logger, cameraInfo)
                        }
                    }
                }

                logger.warn("Creating manager: '${captureManager.name}'")
    
                return captureManager
            } catch (ex: Throwable) {
                CrashlyticsLogger.companion.logError("CameraCaptureFactory", "Unable to instantiate CameraCaptureManager", ex)

                logger.warn("Unable to instantiate requested camera manager, fallback to always-disabled.")

                return DisabledCameraController(host, logger)
            }
        }

        fun findBackCamera(context: Context): CameraInfo? {
            try {
                val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

                // The result is the first back-facing camera in the system's id order. It is null
                // when there is none or when reading the cameras throws.
                val cameras = listCameras(cameraManager, CameraFacing.Back)

                if (cameras.isEmpty()) {
                    Log.i("CameraCaptureFactory", "Unable to find camera")
                    return null
                }

                return cameras[0]
            } catch (ex: Throwable) {
                CrashlyticsLogger.companion.logError("CameraCaptureFactory", "Error while loading camera info", ex)

                return null
            }
        }

        fun listCameras(manager: CameraManager, cameraFacing: CameraFacing?): Array<CameraInfo> {
            val rc = mutableListOf<CameraInfo>()
            val maxImageSize = CameraController.Companion.maxSize

            for (cameraId in manager.cameraIdList) {
                try {
                    val cameraCharacteristics = manager.getCameraCharacteristics(cameraId)
                    val cameraFacingValue = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)
                    
                    // Cameras that report no facing, or a facing other than back, front or
                    // external, are skipped before CameraFacing converts the value. When
                    // cameraFacing is null, cameras of every facing are listed.
                    if (cameraFacingValue == null ||
                        (cameraFacingValue != CameraMetadata.LENS_FACING_BACK &&
                            cameraFacingValue != CameraMetadata.LENS_FACING_FRONT &&
                            cameraFacingValue != CameraMetadata.LENS_FACING_EXTERNAL
                        )
                    ) {
                        continue
                    }

                    val facing = CameraFacing.factory.fromFacing(cameraFacingValue)

                    if (cameraFacing != null && facing != cameraFacing) {
                        continue
                    }
                    
                    val map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    val outputFormats = map?.outputFormats

                    // Without a stream configuration map there are no output sizes to choose from,
                    // so the camera is left out.
                    if (map == null || outputFormats == null) {
                        continue
                    }
            
                    val sizesJpg = map.getOutputSizes(ImageFormat.JPEG)
                    val imageSizeJpg = CameraCaptureFactory.selectSize(sizesJpg, maxImageSize)

                    // A camera is listed only if both a JPEG and a YUV_420_888 size pass
                    // selectSize against the same target size.
                    if (imageSizeJpg == null) {
                        Log.i("CameraCaptureManager", "Can't calculate max JPEG image size to capture")
                        continue
                    }
            
                    val sizesYuv = map.getOutputSizes(ImageFormat.YUV_420_888)
                    val imageSizeYuv = CameraCaptureFactory.selectSize(sizesYuv, maxImageSize)

                    if (imageSizeYuv == null) {
                        Log.i("CameraCaptureManager", "Can't calculate max YUV_420_888 image size to capture")
                        continue
                    }
            
                    var fpsRange: Range<Int>? = null
            
                    // Picks the range with the highest upper bound. The strict comparison keeps
                    // the first range on ties, and fpsRange stays null when none are reported.
                    for (range in cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                        ?: arrayOf()) {
                        if (fpsRange == null || range.upper > fpsRange.upper) {
                            fpsRange = range
                        }
                    }

                    // Lowercasing with Locale.US keeps the model match below independent of the
                    // device's default locale.
                    val modelLow = Build.MODEL?.lowercase(Locale.US) ?: ""

                    //region Photo capture settings
                    val samsungFix = modelLow.contains("sm-g93")
                    val croppingSizes = map.getOutputSizes(SurfaceTexture::class.java)

                    // Missing characteristics fall back to 0, false or an empty rect, and the
                    // camera is still listed.
                    val availableHardwareLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                        ?: 0
                    val availableTorch = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ?: false

                    val availableAutoFocusModes: IntArray? =
                        cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)
                    val autoFocusContinuous = (availableAutoFocusModes?.contains(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE) ?: false)
                    val autoFocusMacro = (availableAutoFocusModes?.contains(CameraMetadata.CONTROL_AF_MODE_MACRO) ?: false)

                    val availableAutoExposureModes: IntArray? =
                        cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES)
                    val autoExposureOn = (availableAutoExposureModes?.contains(CameraMetadata.CONTROL_AE_MODE_ON) ?: false)

                    val availableNoiceReductions: IntArray? =
                        cameraCharacteristics.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES)
                    val availableEdgeModes: IntArray? =
                        cameraCharacteristics.get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES)

                    // Both flags can be true only for models matched by samsungFix. Even then,
                    // each one also needs the camera to offer noise reduction OFF or edge mode OFF
                    // respectively.
                    val noiseReductionOn = (samsungFix && (availableNoiceReductions?.contains(CameraMetadata.NOISE_REDUCTION_MODE_OFF) ?: false))
                    val edgeModesOff = (samsungFix && (availableEdgeModes?.contains(CameraMetadata.EDGE_MODE_OFF) ?: false))

                    val sensorSize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) ?: Rect(0, 0, 0, 0)
                    // Rebases the active array to the origin and keeps only its size. For example,
                    // (8, 16, 4008, 3016) becomes (0, 0, 4000, 3000).
                    val sensorSizeAdjusted = Rect(0, 0, sensorSize.right - sensorSize.left, sensorSize.bottom - sensorSize.top)
                    val sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
                    val controlMaxRegionsAf = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) ?: 0
                    val controlMaxRegionsAe = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) ?: 0

                    //endregion

                    rc.add(CameraInfo(
                        cameraId,
                        availableHardwareLevel,
                        facing,
                        fpsRange,
                        maxImageSize,
                        outputFormats,
                        croppingSizes,
                        sizesJpg,
                        imageSizeJpg,
                        sizesYuv,
                        imageSizeYuv,
                        sensorSizeAdjusted,
                        sensorOrientation,
                        controlMaxRegionsAf,
                        controlMaxRegionsAe,
                        availableTorch,
                        autoFocusContinuous,
                        autoFocusMacro,
                        autoExposureOn,
                        noiseReductionOn,
                        edgeModesOff
                    ))
                } catch (ex: Throwable) {
                    // An error on one camera is logged and only that camera is omitted. The loop
                    // continues with the next id.
                    CrashlyticsLogger.companion.logException("CameraCaptureManager", ex)
                }
            }
        
            return rc.toTypedArray()
        }

        private fun selectSize(sizes: Array<Size>, size: Size): Size? {
            // A single offered size is returned without the pixel check, so it can exceed the
            // limit.
            if (sizes.size == 1) {
                return sizes[0]
            }

            // Restrict by megapixels
            val sizes2 = sizes.filter { it.width * it.height * 6 < CAPTURE_IMAGE_MAX_PIXELS }

            // Worked case: 1920×1080 gives 2,073,600 × 6 = 12,441,600, which is below the limit,
            // so it stays. 2560×1440 gives 22,118,400 and is dropped. The minimum of the remaining
            // sizes under SizeComparator(size) wins, and null is returned when nothing remains,
            // including for empty input.
            return sizes2.minWithOrNull(SizeComparator(size))
        }

        fun processImage(context: Context, bitmap: Bitmap?, rotationAngle: Int, logger: Logger): Bitmap? {
            if (bitmap == null) {
                logger.warn("skipped empty image...")
                return null
            }
            
            // The check only changes the log text: an angle of 0 or 360 logs "saving", and 90 logs
            // "rotating and saving". ImageSaver receives the angle either way.
            val message = if (rotationAngle % 360 == 0) "saving image (" else "rotating and saving image ("
            logger.warn("$message${bitmap.width}x${bitmap.height})...")
            
            // The bitmap that saveCapture returns, not the input bitmap, is the one logged and
            // returned.
            val result = ImageSaver.companion.saveCapture(context, bitmap, rotationAngle, true, CAPTURE_IMAGE_MAX_PIXELS)

            logger.warn("final image is ${result.width}x${result.height}")

            return result
        }

        fun decodeImage(context: Context, data: ByteArray, rotationAngle: Int, logger: Logger): Bitmap? {
            val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, null)

            // Bytes that decodeByteArray cannot turn into a bitmap are still passed raw to
            // saveCaptureData, and then null is returned.
            if (bitmap == null) {
                logger.warn("saving empty image...")
                ImageSaver.companion.saveCaptureData(context, data, null, false)
                return null
            }

            return processImage(context, bitmap, rotationAngle, logger)
        }
    }
}
