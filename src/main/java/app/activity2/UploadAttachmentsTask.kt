/*
 * Runs the base record's execute and then uploads each attached photo, decrypted, to the
 * activity's document. Each upload sends the revision returned by the one before it, so the
 * revision is chained through the loop. A local file is deleted once it is uploaded or once it
 * fails to decrypt, while a missing file is only logged. buildParams adds the test-strip result to
 * the base properties. That result includes one map per pad, in which non-finite numbers are
 * replaced and flagged.
 */
package app.activity2

import android.content.Context
import activities.CaptureKind
import activities.PhotoItem
import app.activity.ActivityRecord
import app.backend.ServerCredentials
import app.evrilix.PadResult
import app.evrilix.TestStripResult
import app.model.CalendarDate
import app.securestorage.SecureStorageProvider
import app.sync.api.BackendSession
import app.sync.api.putAttachment
import com.google.gson.annotations.SerializedName
import imaging.ChromaticityPoint
import imaging.CiColor
import imaging.SampleRegion
import logging.CrashlyticsLogger
import java.io.File

open class UploadAttachmentsTask(
  activity: String,
  activityDate: CalendarDate,
  @field:SerializedName("result") private val result: TestStripResult,
  @field:SerializedName("attachments") val attachments: List<PhotoItem>?,
  revision: String?
) : ActivityRecord(
  activity, activityDate, revision
) {

  /**
   * A kind whose label is "x" gives the attachment key "xImage".
   */
  private fun imageKey(kind: CaptureKind): String {
    return kind.label + "Image"
  }

  override suspend fun execute(context: Context, session: BackendSession, access: ServerCredentials) {
    super.execute(context, session, access)

    // A null list means nothing is uploaded after the base execute.
    val attachmentsList = attachments ?: return
    attachmentsList.forEach { attachment ->
      val file = File(attachment.name)
      if (file.isFile && file.exists()) {
        // The same key is rebuilt on every pass, so all attachments go onto one document.
        val documentName = ActivityRecord.buildKey(activity, access, activityDate)
        val bytes = decryptFile(context, file, attachment.mimeType)
        if (bytes != null) {
          // The revision must be non-null here, or the !! throws.
          val response = session.putAttachment(
            name = documentName,
            revision = revision!!,
            imageKey = imageKey(attachment.kind),
            mimeType = attachment.mimeType,
            payload = bytes
          )
          // Keeps the new revision so the next attachment's put uses it.
          revision = response.revision
          CrashlyticsLogger.companion.logInfo(
            "CMeasurementTask",
            "Uploaded attachment image: '" + attachment.name + "' for '" + documentName + "::" + revision + "' (local copy deleted)"
          )
          file.delete()
        } else {
          CrashlyticsLogger.companion.logWarning(
            "CMeasurementTask",
            "Failed to upload non-decrypted attachment image: '" + attachment.name + "' (local copy deleted!)"
          )
          // A file that could not be decrypted is deleted without being uploaded.
          file.delete()
        }
      } else {
        CrashlyticsLogger.companion.logWarning("CMeasurementTask", "Failed to upload non-existing attachment image: '" + attachment.name + "'")
      }
    }
  }

  override fun buildParams(context: Context, access: ServerCredentials): MutableMap<String, Any?> {
    val params = buildProperties(context, access)
    params.put("name", result.name)
    // Each pad becomes a map built by buildPadMap.
    params.put(
      "pads",
      result.results.map { pad -> buildPadMap(pad) }
    )
    params.put("detection", result.detectionType.label)
    // "relative" is added only when the result has a relative pad.
    result.relativeResult?.let { relative ->
      params.put("relative", buildPadMap(relative))
    }
    // "resultString" is the test result's mean as text and is left out when there is no test
    // result.
    result.testResult?.let { value ->
      params.put("resultString", value.value.mean.toString())
    }
    params.put("version", result.version)
    return params
  }

  companion object {

    /**
     * Catches any Throwable from storage or decryption, logs it with the given tag and returns
     * null. That null makes execute delete the file instead of uploading it.
     */
    private fun decryptFile(context: Context, file: File, tag: String): ByteArray? {
      return try {
        SecureStorageProvider.factory.getOrCreateStorage(context).readDecrypted(file)
      } catch (t: Throwable) {
        CrashlyticsLogger.companion.logError("CMeasurementTask", "Unable to decrypt image: " + file.name + " (" + tag + ")", t)
        null
      }
    }

    /**
     * Collects a pad's values, colour, chromaticity and sample area for the request.
     */
    private fun buildPadMap(pad: PadResult): MutableMap<String, Any?> {
      val map = mutableMapOf<String, Any?>()
      map["name"] = pad.name
      map["mean"] = sanitizeDouble(pad.value.mean)
      map["variance"] = sanitizeDouble(pad.value.variance)
      map["error"] = sanitizeDouble(pad.error)
      map["rgb"] = pad.rgb.rgbArray()
      map["xy"] = pad.color.xyArray()
      map["area"] = pad.area.areaMap()

      // Checks the raw values, not the sanitized ones, so a pad whose mean is NaN is stored as
      // -1234.0 and also gets the warning.
      if (isNotFinite(pad.value.mean) || isNotFinite(pad.value.variance) || isNotFinite(pad.error)) {
        map["warning"] = "error::detected NaN in value"
      }

      return map
    }

    // NaN and infinities become the -1234.0 sentinel; positive infinity becomes 1234.0.
    private fun sanitizeDouble(value: Double): Double {
      return when {
        java.lang.Double.isNaN(value) -> -1234.0
        value == Double.NEGATIVE_INFINITY -> -1234.0
        value == Double.POSITIVE_INFINITY -> Math.abs(-1234.0)
        java.lang.Double.isInfinite(value) -> -1234.0
        else -> value
      }
    }

    private fun isNotFinite(value: Double): Boolean {
      return value.isNaN() || value.isInfinite()
    }

    private fun CiColor.rgbArray(): Array<Double> {
      // Scales each 0–255 channel to a fraction, so 255 gives 1.0 and 51 gives 0.2.
      return arrayOf(red.toDouble() / 255.0, green.toDouble() / 255.0, blue.toDouble() / 255.0)
    }

    private fun ChromaticityPoint.xyArray(): Array<Double> {
      return arrayOf(x.toDouble(), y.toDouble())
    }

    private fun SampleRegion.areaMap(): MutableMap<String, Any?> {
      val map = mutableMapOf<String, Any?>()
      map["left"] = left
      map["top"] = top
      map["width"] = width
      map["height"] = height
      return map
    }
  }
}
