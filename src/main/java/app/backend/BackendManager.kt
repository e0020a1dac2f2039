package app.backend

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import app.activity.BackendTask
import app.model.AppSettings
import app.model.Logger
import app.sync.api.BackendSession
import internal.DelayEventTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import logging.CrashlyticsLogger

/**
 * Queue manager for all the services of the backend database server.
 *
 * @property context Application context
 * @property registration The fetched/loaded backend credentials
 * @property tenant Path segment of the backend URL, or null for the user of the registration credentials
 * @param integer Setting passed to the [NetworkMonitor]
 *
 */
class BackendManager(
	private val context: Context,
	val registration: Registration,
	private val tenant: String? = null,
	integer: Int? = null
) : NetworkMonitor.AvailabilityListener {
	
	companion object {
		private const val TAG = "BackendManager"
		
		/**
		 * Only the application context is passed in, so no activity is held by the singleton.
		 */
		@SuppressLint("StaticFieldLeak")
		@Volatile
		private var instance: BackendManager? = null

		/** Java callers name the companion in lower case. */
		@JvmField val companion = this
		
		/**
		 * Fetch or create singleton instance for the application
		 *
		 * @param context Reference to particular activity or application
		 * @return Instance for the given context
		 */
		fun getOrCreate(context: Context): BackendManager {
			// The instance is @Volatile and checked again inside the lock, so two racing threads
			// cannot both create an instance.
			return instance ?: synchronized(this) {
				instance ?: create(
					context.applicationContext,
					AppSettings.getInstance(context.applicationContext).isStagingServerMode
				).apply {
					instance = this
				}
			}
		}
		
		/**
		 * Create instance of the manager for the application context, based on dev flag and additionally
		 * provided registration provider
		 *
		 * @param context       Context for the new instance
		 * @param dev_flag      Server mode
		 * @param registration  Credentials
		 * @param bin           Provider name used in the backend URL, or null for the default one
		 * @return New instance of the manager
		 */
		@SuppressLint("StaticFieldLeak")
		fun create(context: Context, dev_flag: Boolean, registration: ServerCredentials? = null, bin: String? = null): BackendManager {
			return when {
				// Explicit credentials take precedence; dev_flag only chooses between staging and
				// production.
				registration != null -> BackendManager(
					context.applicationContext,
					registration,
					bin
				)
				dev_flag -> {
					val creds = ServerRegistration.companion.createStaging(context.applicationContext, Logger.companion.secondaryLogger)
					BackendManager(context.applicationContext, creds, bin)
				}
				else -> {
					val creds = ServerRegistration.companion.createProduction(context.applicationContext, Logger.companion.secondaryLogger)
					BackendManager(context.applicationContext, creds, bin)
				}
			}
		}
		
		/**
		 * Fetch host URL based on the given registration and provider name
		 *
		 * @param creds     Registration credentials
		 * @param tenant    Provider name
		 * @param base      Base URL of a server set in the settings, or null
		 * @return Url of the host to use for the credentials
		 */
		private fun buildUrl(creds: ServerCredentials, tenant: String?, base: String?): String {
			// A null or blank tenant falls back to the credentials' user as the path segment.
			val provider = if (tenant.isNullOrBlank()) creds.user else tenant
			if (base != null) return "${base}db/$provider/"
			
			val server = when {
				creds.serviceUrl.startsWith("evvazo_staging/", true) -> "https://db-staging.service.example/"
				
				creds.serviceUrl.startsWith("evvazo_production/", true) -> "https://db.service.example/"
				
				// The prefix match ignores case; this branch returns at once, so the provider
				// segment is never appended.
				creds.serviceUrl.startsWith("evvazo_simulator/", true) -> return "http://10.0.2.2:5000/db/"
				
				else -> "https://db-alpha.service.example/"
			}
			
			// For example, provider "acme" yields the chosen server followed by "acme/".
			return "$server$provider/"
		}
	}
	
	/**
	 * [NetworkMonitor] instance to monitor network connection.
	 */
	private val networkMonitor = NetworkMonitor(context, integer)
	
	/**
	 * Persistent storage for the queued tasks.
	 */
	private val taskStore = TaskRepository(context)
	
	/**
	 * Connection and session to remote database. Will be initialized when the first remote task
	 * is executed.
	 */
	private var session: BackendSession? = null
	
	/**
	 * Flag indicating that [initialize] was called at least once.
	 */
	private var started = false
	
	/**
	 * List of tasks scheduled for upload.
	 */
	private val taskQueue = mutableListOf<BackendTask>()
	
	/**
	 * The task which is currently being executed, or 'null' if there's none at this time.
	 */
	private var currentTask: BackendTask? = null
	
	/**
	 * Listeners that will be notified of queue task changes.
	 */
	private val callbacks = mutableListOf<ListenerRegistry>()
	
	/**
	 * Listener which is notified of connectivity changes, dispatched from [NetworkMonitor].
	 */
	private val listeners = mutableListOf<NetworkMonitor.AvailabilityListener>()
	
	/**
	 * Main thread [Handler] instance used for dispatching task completion.
	 */
	private val mainHandler = Handler(Looper.getMainLooper())
	
	/**
	 * Constructor for a situation when database backend provider is to be specified
	 *
	 * @param context       Context for the new instance
	 * @param access        Credentials
	 * @param provider      Database backend provider name
	 * @param retries       Setting passed to the [NetworkMonitor]
	 */
	constructor(
		context: Context, access: ServerCredentials,
		provider: String? = null, retries: Int = 1
	) : this(context, FixedRegistration(access), provider, retries)
	
	/**
	 * Initialize the manager, or synchronize the queue if it was already initialized.
	 *
	 * @param reload 'true' if stored queue entries should be loaded, 'false' if it's skipped.
	 * @see [enqueue]
	 */
	@JvmOverloads
	fun initialize(reload: Boolean = true) {
		// Only the first call loads the stored queue; later calls just trigger sync.
		if (!started) {
			started = true
			if (reload) {
				initializeQueue()
			}
		} else {
			sync()
		}
	}
	
	/**
	 * Try to upload queue entries in the background, if there's connection and data to upload.
	 */
	private fun sync(): Boolean {
		if (networkMonitor.hasAvailableNetwork()) {
			Log.i(TAG, "Synchronizing local document store")
			// currentTask is checked again under the lock, so concurrent calls start at most one
			// task; the head stays queued until it completes.
			if (currentTask == null) {
				val task = synchronized(taskQueue) {
					if (currentTask != null || taskQueue.size <= 0) {
						null
					} else {
						taskQueue[0].also {
							currentTask = it
						}
					}
				}
				if (task != null) {
					// execute the task in the background
					GlobalScope.launch(Dispatchers.IO) {
						execute(task)
					}
				}
			}
			// True reports network availability, not that a task was started.
			return true
		} else {
			Log.i(TAG, "Avoiding local document store synchronization - lack of connection")
			showToastIfEnabled(context, "Sync with backend failed.\nNo connection.")
		}
		return false
	}
	
	/**
	 * Try to execute given task.
	 */
	private suspend fun execute(task: BackendTask) {
		// Local tasks skip session setup and never touch the remote server.
		if (!task.isRemote) {
			try {
				Log.d(TAG, "Starting: ${task.title}")
				task.runLocal(context)
				onTaskCompleted(task)
			} catch (err: Throwable) {
				CrashlyticsLogger.companion.logError(TAG, "Unable to execute action (${task.title})", err)
				onTaskFailed(task)
			}
			return
		}
		
		// initiate connection to remote server, if it is missing
		if (session == null) {
			try {
				// This is read before awaitAccess, so credentials are stored only when the
				// registration was not already registered.
				val requiresSelfService = !registration.isRegistered
				val creds = suspendCoroutineUninterceptedOrReturn<ServerCredentials> { RegistrationAwaitKt.awaitAccess(registration, it) }
				if (requiresSelfService) {
					CredentialStore.storeCredentials(context, creds)
					showToastIfEnabled(context, "Backend Registration completed")
				}
				
				// The session is assigned only on success; if registration throws, it stays null
				// and the next remote task tries again.
				session = BackendSession(
					buildUrl(creds, tenant, AppSettings.getInstance(context).serverBaseUrl),
					"",
					creds.user, creds.password
				)
			} catch (err: Throwable) {
				CrashlyticsLogger.companion.logError(TAG, "Unable to complete registration", err)
				showToastIfEnabled(context, "Backend Registration failed")
				// The task stays at the head; clearing the current task lets a later sync retry it.
				onTaskFailed(task)
				return
			}
		}
		
		// launch given task on the connected remote server
		session?.let { session ->
			try {
				Log.d(TAG, "Starting: ${task.title}")
				// A null access throws here and is handled as a task failure.
				task.runRemote(context, session, registration.access!!)
				onTaskCompleted(task)
			} catch (err: Throwable) {
				CrashlyticsLogger.companion.logError(TAG, "Unable to execute action (${task.title})", err)
				onTaskFailed(task)
			}
		}
	}
	
	/**
	 * Process completion of the task and update queue, if needed.
	 *
	 * @param task Uploaded task
	 */
	private fun onTaskCompleted(task: BackendTask) {
		Log.d(TAG, "Completed: ${task.title}")
		showToastIfEnabled(context, "Completed task: ${task.title}")
		val hasTasksInQueue = synchronized(taskQueue) {
			if (taskQueue.size <= 0) {
				false
			} else {
				// The head is removed only if it is this task, but currentTask is cleared either
				// way so the queue can advance.
				if (taskQueue[0] == task) {
					taskQueue.removeAt(0)
					saveQueue()
				}
				currentTask = null
				taskQueue.size > 0
			}
		}
		// Completion is posted before the next task is started.
		postCompleted(task)
		
		// proceed to the next task in the queue
		if (hasTasksInQueue) {
			sync()
		} else {
			postQueueEmpty()
		}
	}
	
	/**
	 * Load stored [taskQueue], and start synchronizing it with the backend
	 */
	private fun initializeQueue() {
		Log.i(TAG, "Initializing task queue")
		val storedTasks = taskStore.loadTasks()
		if (storedTasks.isNotEmpty()) {
			synchronized(taskQueue) {
				// The DelayEventTask sits at index 0, and the stored tasks are inserted right after it,
				// so they run only once it completes.
				taskQueue.add(DelayEventTask(10000L))
				taskQueue.addAll(1, storedTasks)
			}
			sync()
		}
	}
	
	/**
	 * Process failure of the task
	 *
	 * @param task Task that has failed with error
	 */
	private fun onTaskFailed(task: BackendTask) {
		Log.d(TAG, "Failed: ${task.title}")
		showToastIfEnabled(
			context,
			"Failed task: ${task.title}"
		)
		// A failed task stays at the head of the queue and sync is not called here; it runs again
		// on the next enqueue, initialize or network availability change.
		synchronized(taskQueue) {
			currentTask = null
		}
		postFailed(task)
	}
	
	/**
	 * Dispatch task completion on main thread
	 *
	 * @param task Completed task
	 */
	private fun postCompleted(task: BackendTask) {
		mainHandler.post { notifyCompleted(task) }
	}
	
	/**
	 * Notify attached listener about task completion on the main thread
	 *
	 * @param task Completed task
	 */
	private fun notifyCompleted(task: BackendTask) {
		// Each callback's exception is logged separately, so one failing callback does not stop
		// the rest.
		callbacks.forEach { callback ->
			runCatching {
				callback.addListener(task)
			}.onFailure {
				CrashlyticsLogger.companion.logError(TAG, "Failed to notify about task completion", it)
			}
		}
	}
	
	/**
	 * Dispatch task failure on main thread
	 *
	 * @param task Failed task
	 */
	private fun postFailed(task: BackendTask) {
		mainHandler.post { notifyFailed(task) }
	}
	
	/**
	 * Notify attached listener about failed task on the main thread
	 *
	 * @param task Failed task
	 */
	private fun notifyFailed(task: BackendTask) {
		callbacks.forEach { callback ->
			runCatching {
				callback.removeListener(task)
			}.onFailure {
				CrashlyticsLogger.companion.logError(TAG, "Failed to notify about task failure", it)
			}
		}
	}
	
	/**
	 * Dispatch 'task queue empty' event on main thread
	 */
	private fun postQueueEmpty() {
		mainHandler.post { notifyQueueEmpty() }
	}
	
	/**
	 * Notify listeners that no tasks are left in the queue, in case of some cleanup needed.
	 */
	private fun notifyQueueEmpty() {
		callbacks.forEach { callback ->
			runCatching {
				callback.clear()
			}.onFailure {
				CrashlyticsLogger.companion.logError(TAG, "Failed to notify about empty queue", it)
			}
		}
	}
	
	/**
	 * Save task queue to [taskStore].
	 */
	private fun saveQueue() {
		Log.i(TAG, "Saving task queue")
		// Callers hold the taskQueue lock, so the stored queue matches the in-memory one.
		taskStore.saveTasks(taskQueue)
	}
	
	/**
	 * Display message to user about database actions being taken on their device.
	 *
	 * @param context Context to use for rendering text
	 * @param text Message to display
	 * @return Flag indicating that toast was shown
	 */
	private fun showToastIfEnabled(context: Context, text: String): Boolean {
		// Toasts appear only in dev mode; they are posted to the main thread because callers may
		// run in the background.
		if (AppSettings.getInstance(context).isDevMode) {
			mainHandler.post {
				showToast(context, text)
			}
			return true
		}
		return false
	}
	
	/**
	 * Create instance of a toast
	 *
	 * @param context Context to use in the toast
	 * @param message Text to display in the toast
	 */
	private fun showToast(context: Context, message: String) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
	}
	
	/**
	 * Queue the [BackendTask] instance, and immediately attempt to upload items in the queue
	 *
	 * @param task The [BackendTask] instance scheduled for upload
	 * @see [initialize]
	 */
	fun enqueue(task: BackendTask) {
		Log.i(TAG, "Queuing task to execute")
		// Enqueuing before initialize throws, which keeps the stored queue from loading after new
		// tasks are added.
		if (!started) {
			throw RuntimeException("Should be initialized first")
		}
		synchronized(taskQueue) {
			taskQueue.add(task)
			saveQueue()
		}
		sync()
	}
	
	/**
	 * Add all the given items to the end of the queue, and immediately attempt to upload items in the queue
	 *
	 * @param newTasks  The [BackendTask] instances scheduled for upload
	 * @see [initialize]
	 */
	fun enqueueAll(newTasks: Iterable<BackendTask>) {
		Log.i(TAG, "Queuing multiple tasks to execute")
		if (!started) {
			throw RuntimeException("Should be initialized first")
		}
		synchronized(taskQueue) {
			taskQueue.addAll(newTasks)
			saveQueue()
		}
		sync()
	}
	
	/**
	 * Add connectivity monitor that is notified of the remote server status,
	 * and only one instance per type.
	 *
	 * @param listener The [NetworkMonitor.AvailabilityListener] instance that is notified of
	 * the connection state.
	 */
	fun addListener(listener: NetworkMonitor.AvailabilityListener) {
		// This is computed before same-class removal, so replacing a listener in a non-empty list
		// does not restart monitoring.
		val restartMonitoring = listeners.size == 0
		
		// filter out listeners of the same class
		listeners.removeAll { l -> l.javaClass == listener.javaClass }
		// Only one listener per class is kept.
		listeners.add(listener)
		
		// start monitoring of network status only if at least one listener is defined
		if (restartMonitoring) {
			networkMonitor.startMonitoring(this)
		}
	}
	
	/**
	 * Remove given listener of network status
	 *
	 * @param listener Instance to remove
	 * @see [addListener]
	 */
	fun removeListener(listener: NetworkMonitor.AvailabilityListener): Boolean {
		val removed = listeners.remove(listener)
		
		// stop monitoring of network status if no more listeners are defined
		if (removed && listeners.size == 0) {
			// Monitoring stops only when an actual removal empties the list.
			networkMonitor.stopMonitoring()
		}
		return removed
	}
	
	/**
	 * Get notified of network connectivity changes, and launch backend tasks as needed when connection
	 * status changes.
	 *
	 * @param available 'true' if remote server is reachable, 'false' otherwise
	 */
	override fun onAvailabilityChanged(available: Boolean) {
		// Each listener's exception is logged separately; a sync is attempted only when the
		// network becomes available.
		listeners.forEach { listener ->
			runCatching {
				listener.onAvailabilityChanged(available)
			}.onFailure {
				CrashlyticsLogger.companion.logError(TAG, "Failed to update listener", it)
			}
		}
		if (available) {
			Log.i(TAG, "Network status changed")
			sync()
		}
	}
}
