/*
 * Exposes the app's default SharedPreferences as typed properties behind one process-wide
 * AppSettings, and relays changes of selected keys to registered listeners. getInstance builds the
 * instance from the application context, and the constructor gives PromotionRegistry, StudyList
 * and FixList that same preferences store. Every getter here reads preferences afresh, and every
 * setter writes through an editor with apply, so AppSettings caches no values itself. Listeners
 * live in the companion and share one OnSharedPreferenceChangeListener. It is registered when the
 * first listener arrives and unregistered when the last one leaves.
 */
package app.model

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import androidx.preference.PreferenceManager
import app.measure.PredictionMethod
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.StringTokenizer

class AppSettings private constructor(context: Context) {
    companion object {
        /**
         * The first locale of the system configuration, not of the app's resources, decides the
         * formats below.
         */
        val defaultLocale: Locale = ConfigurationCompat.getLocales(Resources.getSystem()
            .configuration)[0]
        val formatLocale = resolveLocale(defaultLocale)
        val weekdayFormat = SimpleDateFormat("EEE", formatLocale)
        /**
         * Fixed to Locale.US, so the digits of this short format do not follow the device locale.
         */
        val dayMonthFormat = SimpleDateFormat("d.MM", Locale.US)
        /**
         * German and Polish put the day before the month name; every other language gets the month
         * name first.
         */
        val longDateFormat = SimpleDateFormat(resolveDatePattern(defaultLocale), formatLocale)
        val datePattern = "dd-MM-yyyy"
        @SuppressLint("StaticFieldLeak") @Volatile private var instance: AppSettings? = null

        fun getInstance(context: Context): AppSettings {
            if (instance != null) return instance!!
            synchronized(this) {
                var instance = instance
                if (instance == null) {
                    // Only the application context is passed in, so the static instance holds no
                    // Activity.
                    instance = AppSettings(context.applicationContext)
                    this.instance = instance
                }
                return instance
            }
        }

        /**
         * Kept in the companion and shared by the single instance; addListener keeps at most one
         * listener per concrete class. prefsListener must stay referenced from a field because
         * SharedPreferences holds change listeners only weakly.
         */
        private val listeners = mutableListOf<Listener>()

        // Forwards changes of the watched preferences to all registered listeners
        private val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, s ->
            when (s) {
                "time_testing" -> {
                    // Each branch re-reads the changed key and passes the singleton along with the
                    // new value; keys not listed here are ignored.
                    val at = AlarmTime.fromPrefs(prefs, s)
                    listeners.forEach { it.onScheduleChanged(instance!!, ReminderType.Measurement, at) }
                }
                "time_menstruation" -> {
                    val at = AlarmTime.fromPrefs(prefs, s)
                    listeners.forEach { it.onScheduleChanged(instance!!, ReminderType.MenstruationStart, at) }
                }
                "time_menstruation_late" -> {
                    val at = AlarmTime.fromPrefs(prefs, s)
                    listeners.forEach { it.onScheduleChanged(instance!!, ReminderType.TestPregnancy, at) }
                }
                "time_fertility" -> {
                    val at = AlarmTime.fromPrefs(prefs, s)
                    listeners.forEach { it.onScheduleChanged(instance!!, ReminderType.Fertility, at) }
                }
                "dateofbirth" -> {
                    val date = CalendarDate.fromPreferences(prefs, s)
                    listeners.forEach { it.onRecordChanged(instance!!, date) }
                }
                "android_app_secure_window" -> {
                    val on = prefs.getBoolean(s, false)
                    listeners.forEach { it.onSwitchChanged(instance!!, on) }
                }
                "android_app_dev_mode" -> {
                    val on = prefs.getBoolean(s, false)
                    listeners.forEach { it.onFlagChanged(instance!!, on) }
                }
                "std.userToken" -> {
                    // Reads null once the key is removed, which the userToken setter does for
                    // blank values.
                    val token = prefs.getString("std.userToken", null)
                    listeners.forEach { it.onNameChanged(instance!!, token) }
                }
                "std.deviceToken" -> {
                    val token = prefs.getString("std.deviceToken", null)
                    listeners.forEach { it.onDataChanged(instance!!, token) }
                }
                "std.currentProductCode" -> {
                    val code = prefs.getString("std.currentProductCode", null)
                    listeners.forEach { it.onValueChanged(instance!!, code) }
                }
            }
        }

        /**
         * Returns the locale unchanged, so formatLocale equals defaultLocale.
         */
        private fun resolveLocale(locale: Locale): Locale {
            return locale
        }

        private fun resolveDatePattern(locale: Locale): String {
            return when (locale.language) {
                "pl", "de" -> "d MMMM yyyy"
                else -> "MMMM d, yyyy"
            }
        }
    }

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
    private val context: Context = context.applicationContext
    /**
     * This hands over the object while studies and fixes are still unset; PromotionRegistry's
     * constructor only stores it, and getAllPromotions uses it later.
     */
    val promotions = PromotionRegistry(this.context, this)
    val studies = StudyList(prefs)
    /**
     * FixList reads its list once, here, and serves later reads from memory.
     */
    private val fixes = FixList(prefs)

    val deviceToken: String?
        get() = prefs.getString("std.deviceToken", null)

    var intervals: Array<Int>
        get() {
            // Stored as integers joined by "|": "3|5|7" reads as [3, 5, 7], and a missing key
            // reads as an empty array. A non-numeric token makes toInt throw
            // NumberFormatException.
            val raw = prefs.getString("std.intervalPdG", "")
            val tokenizer = StringTokenizer(raw, "|")
            val list = mutableListOf<Int>()
            while (tokenizer.hasMoreTokens()) list.add(tokenizer.nextToken().toInt())

            return list.toTypedArray()
        }
        set(value) {
            val editor = prefs.edit()
            // [3, 5, 7] is written as "3|5|7"; an empty array writes "", which reads back as
            // empty.
            editor.putString("std.intervalPdG", value.joinToString("|"))
            editor.apply()
        }

    val testingTime: AlarmTime get() = AlarmTime.fromPrefs(prefs, "time_testing")
    /**
     * Reads preferences again through testingTime on every access; testingSetting returns the same
     * value.
     */
    val isTestingEnabled get() = testingTime.isArmed()
    val testingSetting get() = testingTime

    val menstruationTime: AlarmTime get() = AlarmTime.fromPrefs(prefs, "time_menstruation")
    val isMenstruationEnabled get() = menstruationTime.isArmed()
    val menstruationSetting get() = menstruationTime

    val isSecureWindow get() = prefs.getBoolean("android_app_secure_window", false)

    /**
     * True when the stored string is "0" or when the key is absent.
     */
    val isPadLayout get() = prefs.getString("ui_pad_layout", "0") == "0"

    val isStagingServerMode get() = prefs.getBoolean("android_app_staging_server_mode", false)

    /** Base URL of a document server of one's own (registration at <base>backend/, database at <base>db/<user>/), or null. */
    val serverBaseUrl: String? get() = prefs.getString("android_app_server_url", null)?.trim()?.takeIf { it.isNotEmpty() }?.let { if (it.endsWith("/")) it else "$it/" }

    val lateMenstruationTime: AlarmTime get() = AlarmTime.fromPrefs(prefs, "time_menstruation_late")
    val isLateMenstruationEnabled get() = lateMenstruationTime.isArmed()
    val lateMenstruationSetting get() = lateMenstruationTime

    val fertilityTime: AlarmTime get() = AlarmTime.fromPrefs(prefs, "time_fertility")
    val isFertilityEnabled get() = fertilityTime.isArmed()
    val fertilitySetting get() = fertilityTime

    var isUserNotificationTestEnabled: Boolean
        get() = prefs.getBoolean("std.userNotificationTestEnabled", false)
        set(value) = prefs.edit().putBoolean("std.userNotificationTestEnabled", value).apply()

    val isUploadDisabled get() = prefs.getBoolean("std.uploadDisabled", false)

    /**
     * Null, empty or blank values remove the key instead of being stored, so the getter then
     * returns null.
     */
    var userToken: String?
        get() = prefs.getString("std.userToken", null)
        set(value) = (if (!value.isNullOrBlank()) prefs.edit().putString("std.userToken", value) else prefs.edit().remove("std.userToken")).apply()

    val isWizardCompleted get() = prefs.getBoolean("wizard.completed", false)

    var isFirstTimeUser: Boolean
        get() = prefs.getBoolean("std.isFirstTimeUser", true)
        set(value) = prefs.edit().putBoolean("std.isFirstTimeUser", value).apply()

    val cameraModule get() = CameraType.companion.fromId(prefs.getString("ui_camera_module", "0") ?: "0")

    var isCameraAutomaticDetection: Boolean
        get() = prefs.getBoolean("ui_camera_automatic_detection", true)
        set(value) = prefs.edit().putBoolean("ui_camera_automatic_detection", value).apply()

    var isCameraCaptureGuidance: Boolean
        get() = prefs.getBoolean("ui_camera_capture_guidance", true)
        set(value) = prefs.edit().putBoolean("ui_camera_capture_guidance", value).apply()

    var isCameraFlash: Boolean
        get() = prefs.getBoolean("ui_camera_flash", false)
        set(value) = prefs.edit().putBoolean("ui_camera_flash", value).apply()
        
    /**
     * Reads false whenever dev mode is off, whatever the stored flag says. With dev mode on, an
     * unset flag counts as on.
     */
    val isDevCameraLogsEnabled: Boolean get() = isDevMode && prefs.getBoolean("android_app_dev_camera_logs", true)

    var isCameraTorch: Boolean
        get() = prefs.getBoolean("ui_camera_torch", false)
        set(value) = prefs.edit().putBoolean("ui_camera_torch", value).apply()

    var currentProductCode: String?
        get() = prefs.getString("std.currentProductCode", null)
        /**
         * Only applyProductCode can change this. Blank codes remove the key, as the userToken
         * setter does.
         */
        private set(code) = (if (!code.isNullOrBlank()) prefs.edit().putString("std.currentProductCode", code) else prefs.edit().remove("std.currentProductCode")).apply()

    val dateOfBirth: CalendarDate? get() = CalendarDate.fromPreferences(prefs, "dateofbirth")

    fun isUltrasoundAppointmentScheduled(prediction: PredictionMethod): Boolean {
        val flags = prefs.getInt("std.scheduleUltrasoundAppointment", 0)
        // The infix and binds tighter than ==, so this tests that all bits of the method's flag
        // are set. With stored flags 0b101, a flag of 0b100 gives true and a flag of 0b010 gives
        // false.
        return flags and prediction.getFlag() == prediction.getFlag()
    }

    fun setUltrasoundAppointment(prediction: PredictionMethod? = null) {
        // Null clears every bit. A method ORs its bit into the stored flags, so this never clears
        // a single bit: flags 0b001 plus bit 0b100 store 0b101.
        if (prediction == null) prefs.edit().putInt("std.scheduleUltrasoundAppointment", 0).apply()
        else {
            val flags = prefs.getInt("std.scheduleUltrasoundAppointment", 0)
            val bit = prediction.getFlag()
            prefs.edit().putInt("std.scheduleUltrasoundAppointment", flags or bit).apply()
        }
    }

    fun addListener(listener: Listener) {
        // Drops any listener of the same concrete class first, so at most one listener per class
        // is kept.
        listeners.removeAll { it::class.java == listener::class.java }
        listeners.add(listener)
        // Registers the preference listener when the count reaches one; later additions reuse that
        // registration.
        if (listeners.size == 1) prefs.registerOnSharedPreferenceChangeListener(prefsListener)
    }

    fun removeListener(listener: Listener) {
        // contains and remove compare by equals; an unknown listener leaves the registration
        // untouched.
        if (listeners.contains(listener)) {
            listeners.remove(listener)
            // Unregisters once the last listener is gone, so no changes are forwarded until
            // addListener runs again.
            if (listeners.size == 0) prefs.unregisterOnSharedPreferenceChangeListener(prefsListener)
        }
    }

    fun clear() {
        // Clears every key in the default preferences, including the list StudyList reads.
        // FixList's in-memory copy is not reset by this.
        prefs.edit().clear().apply()
    }

    fun getFixList() = fixes

    var isDevMode: Boolean
        get() = prefs.getBoolean("android_app_dev_mode", false)
        set(value) = prefs.edit().putBoolean("android_app_dev_mode", value).apply()

    /**
     * Defaults to true, so demo mode stays on until applyProductCode or this setter turns it off.
     */
    var isDemoModeEnabled: Boolean
        get() = prefs.getBoolean("std.demoModeEnabled", true)
        set(value) = prefs.edit().putBoolean("std.demoModeEnabled", value).apply()

    var isExpertModeEnabled: Boolean
        get() = prefs.getBoolean("std.expertModeEnabled", false)
        set(value) = prefs.edit().putBoolean("std.expertModeEnabled", value).apply()

    fun isMeasurePdGEnabled(): Boolean = prefs.getBoolean("std.measurePdGEnabled", false)

    fun setMeasurePdGEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("std.measurePdGEnabled", enabled).apply()
    }

    fun applyProductCode(code: String?, mask: Int) {
        // A non-blank code turns demo mode off, resets and then selects the promotions whose order
        // bits fit in mask, and stores the code. The returned array is unused; only the effects on
        // the items matter.
        if (!code.isNullOrBlank()) {
            isDemoModeEnabled = false
            promotions.getPromotionsByMask(mask)
            currentProductCode = code
        } else {
            isDemoModeEnabled = true
            // Mask 0 matches no promotion, because getPromotionsByMask skips order 0 and no
            // non-zero order fits in 0. The call therefore only resets visible, enabled items.
            promotions.getPromotionsByMask(0)
            currentProductCode = null
        }
    }

    fun setDevCameraLogs(enabled: Boolean) {
        prefs.edit().putBoolean("android_app_dev_camera_logs", enabled).apply()
    }

    fun setStagingServerMode(enabled: Boolean) {
        prefs.edit().putBoolean("android_app_staging_server_mode", enabled).apply()
    }

    fun setUploadDisabled(disabled: Boolean) {
        prefs.edit().putBoolean("std.uploadDisabled", disabled).apply()
    }

    fun setWizardCompleted(completed: Boolean) {
        prefs.edit().putBoolean("wizard.completed", completed).apply()
    }

    fun saveWizardData(data: ProfileData) {
        // All writes share one editor and one apply, so the wizard values land together;
        // registered listeners hear about each watched key that changes.
        prefs.edit().apply {
            putBoolean("wizard.completed", true)
            putString("plannedUsage", data.plannedUsage.value.toString())

            // A missing date of birth removes any stored one rather than leaving the old value in
            // place.
            data.dateOfBirth?.let { it.putToPreferences(this, "dateofbirth") }
                ?: run { CalendarDate.removeFromPreferences(this, "dateofbirth") }

            val notifications = data.notificationsEnabled

            // Testing, menstruation and fertility reminders share one time; only the
            // late-menstruation reminder gets its own.
            val testTime = if (notifications) AlarmTime.getSixAm() else AlarmTime.getDefault()
            val lateTime = if (notifications) AlarmTime.getSixFifteen() else AlarmTime.getFallback()

            putInt("time_menstruation", testTime.rawValue)
            putInt("time_testing", testTime.rawValue)
            putInt("time_fertility", testTime.rawValue)
            putInt("time_menstruation_late", lateTime.rawValue)

            apply()
        }
    }
}
