/*
 * Uploads one activity record as a backend document keyed by user, activity and an optional date.
 * execute2 gets the key from getKey and reads the document's current revision. It writes the
 * fields from the subclass's buildParams only if the record is updatable or no revision exists
 * yet, and keeps the revision that comes back. buildProperties gathers the shared user, device and
 * study fields that a subclass can build on.
 */
package app.activity

import android.content.Context
import app.activity2.DeleteDocumentTask
import app.backend.ServerCredentials
import app.model.AppSettings
import app.model.CalendarDate
import app.model.DeviceInfo
import app.model.NumberFormatKt
import app.sync.api.BackendSession
import app.sync.api.fetchRevisionInfo
import app.sync.api.putDocumentFields
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * @see DeleteDocumentTask
 */
abstract class ActivityRecord(
    activity: String,
    @SerializedName("activity_date") val activityDate: CalendarDate? = null,
    @SerializedName("comment") private val comment: String? = null
) : BackendTask(activity) {
    companion object Keys {
        /**
         * A missing date gives an empty string, which buildKey uses to leave the date out.
         * Otherwise the padded year, month and day are joined with hyphens.
         */
        fun formatDate(date: CalendarDate?): String {
            if (date == null) return ""

            val year = NumberFormatKt.padInt(date.year, 4)
            val month = NumberFormatKt.padInt(date.month, 2)
            val day = NumberFormatKt.padInt(date.day, 2)

            return "$year-$month-$day"
        }

        /**
         * Keys take the form user:activity:date, or user:activity when formatDate gives a blank
         * string. For user "u" and activity "steps" with no date the key is "u:steps". Records
         * with the same user, activity and date therefore address one document.
         */
        fun buildKey(activity: String, access: ServerCredentials, date: CalendarDate?): String {
            val keyDate = formatDate(date)

            return if (keyDate.isNotBlank()) {
                "${access.user}:$activity:$keyDate"
            } else {
                "${access.user}:$activity"
            }
        }
    }

    /**
     * execute2 sets this first from the fetched head and then from the write result. Only this
     * class and its subclasses may set it.
     */
    @Expose(serialize = false) @SerializedName("revision") var revision: String? = null; protected set

    @SerializedName("creation_date") private val creationDate = Date()
    /**
     * When false, execute2 writes only if the server reports no revision for the key.
     */
    @Expose(serialize = false) @SerializedName("updatable") var updatable: Boolean = true

    open fun buildRequest(): DeleteDocumentTask {
        return DeleteDocumentTask(activity, activityDate)
    }

    abstract fun buildParams(context: Context, access: ServerCredentials): Map<String, Any?>

    open fun getKey(access: ServerCredentials): String {
        return Keys.buildKey(activity, access, activityDate)
    }

    /**
     * A linked map keeps the properties in insertion order. The date, comment and studies entries
     * are added only when present, non-blank or non-empty. The map is returned mutable so a caller
     * can add its own fields.
     */
    protected fun buildProperties(context: Context, access: ServerCredentials): MutableMap<String, Any?> {
        val rc = linkedMapOf<String, Any?>()
        rc["user"] = access.user
        rc["activity"] = activity
        rc["creationDate"] = creationDate

        if (activityDate != null) {
            rc["date"] = Keys.formatDate(activityDate)
        }

        if (comment != null && comment.isNotBlank()) {
            rc["comment"] = comment
        }

        val deviceInfo = DeviceInfo.companion.getOrCreate(context)
        rc["device"] = deviceInfo.deviceName
        rc["manufacturer"] = deviceInfo.manufacturer
        rc["clientVersion"] = deviceInfo.versionName
        rc["clientApiLevel"] = deviceInfo.sdkVersion
        rc["clientOsVersion"] = deviceInfo.release

        val studies = AppSettings.getInstance(context).studies.getStudies()
        if (studies.isNotEmpty()) rc["studies"] = studies

        return rc
    }

    override suspend fun execute2(context: Context, backend: BackendSession, access: ServerCredentials) {
        val key = getKey(access)

        val head = backend.fetchRevisionInfo(key)
        revision = head.revision

        // A record that is not updatable is written only when the document has no revision yet (a
        // missing document reads back as ""). An existing document is then left as is.
        if (updatable || revision.isNullOrEmpty()) {
            // The returned revision replaces the fetched one, so this object holds the newest
            // revision after the write.
            revision = backend.putDocumentFields(
                key,
                head.revision,
                buildParams(context, access)
            ).revision
        }
    }

    /**
     * Gson skips the initialisers of restored records, and updatable is not stored.
     */
    override fun onDeserialized() {
        super.onDeserialized()
        updatable = true
    }

    public override suspend fun executeFallback(context: Context) {
        throw IllegalStateException("Method execute() without client and serverAccess should never be called on type: ${javaClass.simpleName}")
    }
}
