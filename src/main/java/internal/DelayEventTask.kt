package internal

import android.content.Context
import app.activity.BackendTask
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.delay

/**
 * Local queue entry that only waits, so the tasks behind it start later. Never persisted.
 */
class DelayEventTask(@SerializedName("delay") private val delayMillis: Long) : BackendTask("internalDelayEvent") {

    override val isRemote: Boolean get() = false

    override fun shouldPersist(): Boolean = false

    override suspend fun executeFallback(context: Context) {
        delay(delayMillis)
    }
}
