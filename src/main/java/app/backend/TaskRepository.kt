/*
 * Persists the backend task list as JSON in a file under the app's database directory, encrypted
 * through secure storage by default. saveTasks keeps only the tasks that should persist,
 * serializes them with Gson and writes the bytes. loadTasks reads the file, decrypts it if needed
 * and parses it back. Both directions share the date format and enum adapters, but only parsing
 * registers the task adapter, and each direction has its own exclusion strategy built from @Expose
 * flags. Failures are logged and come back as false or an empty list instead of being thrown.
 */
package app.backend

import activities.CaptureKind
import android.content.Context
import android.util.Log
import app.activity.BackendTask
import app.json.adapters.CaptureTypeAdapter
import app.json.adapters.CodeEnumAdapter
import app.json.adapters.IntEnumAdapter
import app.json.adapters.TaskAdapter
import app.measure.PeriodType
import app.securestorage.SecureStorageProvider
import com.evvazo.capture.DetectionType
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.reflect.TypeToken
import java.io.File
import java.nio.charset.StandardCharsets
import logging.CrashlyticsLogger

class TaskRepository(context: Context, private val databaseName: String = "tasks.bin", private val encrypted: Boolean = true) {

    /**
     * Keeping the application context means the repository does not hold on to an activity or
     * service.
     */
    private val context: Context = context.applicationContext
   
    fun loadTasks(): List<BackendTask> {
        return TaskStorage.readTasks(context, context.getDatabasePath(databaseName), encrypted)
    }

    /**
     * Returns false when serialization throws or the write fails, and true once the bytes are
     * written.
     */
    fun saveTasks(tasks: List<BackendTask>): Boolean {
        return try {
            val data = TaskStorage.serializeTasks(tasks)
            TaskStorage.writeTasks(context, data.toByteArray(StandardCharsets.UTF_8), tasks.size, context.getDatabasePath(databaseName), encrypted)
        } catch (e: Throwable) {
            CrashlyticsLogger.companion.logError(TaskStorage.TAG, "Failed to serialize tasks!", e)
            false
        }
    }
    
    private object TaskStorage {

        const val TAG = "BackendTaskRepository"

        fun writeTasks(context: Context, data: ByteArray, count: Int, file: File, encrypted: Boolean): Boolean {
            Log.i(TAG, "Saving backend tasks ($count items)")
            try {
                // A file with no parent path cannot be placed, so this returns false. A missing
                // folder is created so the first save succeeds.
                val fileFolder = file.parentFile ?: return false
                if (!fileFolder.exists()) {
                    fileFolder.mkdirs()
                }
                if (encrypted) {
                    SecureStorageProvider.factory.getOrCreateStorage(context).writeEncrypted(file, data)
                } else {
                    file.writeBytes(data)
                }
                return true
            } catch (e: Throwable) {
                CrashlyticsLogger.companion.logException(TAG, e)
            }
            return false
        }

        /**
         * A missing file, a decryption error and malformed JSON all end in an empty list.
         */
        fun readTasks(context: Context, file: File, encrypted: Boolean): List<BackendTask> {
            Log.i(TAG, "Loading backend tasks")

            if (file.exists()) {
                try {
                    val data = if (encrypted) {
                        SecureStorageProvider.factory.getOrCreateStorage(context).readDecrypted(file)
                    } else {
                        file.readBytes()
                    }
                    val tasks = parseTasks(String(data, StandardCharsets.UTF_8))
                    Log.i(TAG, "Completed loading, got ${tasks.size} tasks")
                    return tasks
                } catch (e: Throwable) {
                    CrashlyticsLogger.companion.logException(TAG, e)
                }
            } else {
                Log.i(TAG, "Finishing loading, found no storage file")
            }
            return emptyList()
        }

        fun parseTasks(content: String): List<BackendTask> {
            val gson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .registerTypeAdapter(CaptureKind::class.java, CodeEnumAdapter())
                .registerTypeAdapter(PeriodType::class.java, IntEnumAdapter())
                .registerTypeAdapter(DetectionType::class.java, CaptureTypeAdapter())
                .registerTypeAdapter(BackendTask::class.java, TaskAdapter())
                .addDeserializationExclusionStrategy(deserializeStrategy).create()
            // Gson returns null for empty content, which is what serializeTasks produces when
            // nothing persists, so the elvis turns that into an empty list.
            return gson.fromJson(content, TaskListTypeToken().type) ?: emptyList()
        }
        
        fun serializeTasks(tasks: List<BackendTask>): String {
            val gson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .registerTypeAdapter(CaptureKind::class.java, CodeEnumAdapter())
                .registerTypeAdapter(PeriodType::class.java, IntEnumAdapter())
                .registerTypeAdapter(DetectionType::class.java, CaptureTypeAdapter())
                .addSerializationExclusionStrategy(serializeStrategy).create()
            // Locks on the list instance itself, so filtering is only shielded from writers that
            // synchronize on the same list.
            synchronized(tasks) {
                // Keep only the tasks that should be persisted
                val persistableTasks = tasks.filter { task ->
                    task.shouldPersist()
                }
                // An empty selection is stored as an empty string rather than "[]".
                return if (persistableTasks.isEmpty()) "" else gson.toJson(persistableTasks)
            }
        }

        /**
         * Subclassing TypeToken captures the generic ArrayList<BackendTask> type so Gson knows the
         * element type.
         */
        private class TaskListTypeToken : TypeToken<ArrayList<BackendTask>>()

    }

    companion object {
        val serializeStrategy = object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes): Boolean {
                val expose = f.getAnnotation(Expose::class.java)
                return if (expose != null) !expose.serialize else false
            }

            override fun shouldSkipClass(clazz: Class<*>): Boolean {
                return false
            }
        }

        val deserializeStrategy = object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes): Boolean {
                val expose = f.getAnnotation(Expose::class.java)
                return if (expose != null) !expose.deserialize else false
            }

            override fun shouldSkipClass(clazz: Class<*>): Boolean {
                return false
            }
        }
    }
}
