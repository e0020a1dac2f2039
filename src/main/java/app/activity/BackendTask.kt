package app.activity

import android.content.Context
import app.backend.ServerCredentials
import app.sync.api.BackendSession
import com.google.gson.annotations.SerializedName

/**
 * One entry of the BackendManager queue, named by its activity (JSON "name", which TaskAdapter
 * reads). Remote tasks run through [runRemote], local ones through [runLocal]. Gson restores
 * queued tasks without running initialisers, so [onDeserialized] puts defaults back.
 */
abstract class BackendTask(@SerializedName("name") val activity: String) {

    @Transient private var busy = false

    open val title: String get() = activity

    open val isRemote: Boolean get() = true

    open fun shouldPersist(): Boolean = true

    open fun onDeserialized() {
        reset()
    }

    fun setBusy(busy: Boolean) {
        this.busy = busy
    }

    open fun reset() {
        setBusy(false)
    }

    suspend fun runLocal(context: Context) {
        setBusy(true)
        try {
            executeFallback(context)
        } finally {
            setBusy(false)
        }
    }

    suspend fun runRemote(context: Context, session: BackendSession, credentials: ServerCredentials) {
        setBusy(true)
        try {
            execute(context, session, credentials)
        } finally {
            setBusy(false)
        }
    }

    open suspend fun execute(context: Context, session: BackendSession, credentials: ServerCredentials) {
        execute2(context, session, credentials)
    }

    open suspend fun execute2(context: Context, session: BackendSession, credentials: ServerCredentials) {
        throw IllegalStateException("No remote action for task: $activity")
    }

    open suspend fun executeFallback(context: Context) {
        throw IllegalStateException("No local action for task: $activity")
    }
}
