/*
 * Keeps an alarm time as one persisted integer and shows it, marked armed or unarmed, in the
 * summary. The starting value comes from the persisted integer or the XML default; later changes
 * arrive through setTime, which persists, notifies and refreshes the summary, while setArmed
 * changes only the flag on the held object.
 */
package com.evvazo.pearl.ui.preferences

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.evvazo.pearl.R
import app.model.AlarmTime

open class TimePreference
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = defStyleAttr
)
    : DialogPreference(context, attrs, defStyleAttr, defStyleRes)
{
    val hour: Int
        get() = alarmTime.hour

    val minute: Int
        get() = alarmTime.minute

    val isArmed: Boolean
        get() = alarmTime.isArmed

    var alarmTime: AlarmTime = AlarmTime()
        private set

    // Makes the first setTime call persist even when the value is unchanged
    private var initialized: Boolean = false

    init {
        dialogLayoutResource = R.layout.preference_dialog_time
    }

    private fun updateSummary()
    {
        val resourceId = if (isArmed) R.string.preferences_timepreference_summary_armed else R.string.preferences_timepreference_summary_unarmed
        summary = context.getString(resourceId, alarmTime.format())
    }

    // An absent default attribute yields 360, the same fallback used when reading the persisted
    // integer.
    override fun onGetDefaultValue(array: TypedArray?, index: Int): Any {
        return array!!.getInteger(index, 360)
    }

    override fun onSetInitialValue(restoreValue: Boolean, defaultValueObject: Any?) {
        if (restoreValue) {
            try {
                val persistedRawValue: Int = getPersistedInt(360)
                alarmTime = AlarmTime(persistedRawValue)
            } catch (e: Exception) {
                alarmTime = AlarmTime()
            }

        } else {
            alarmTime = AlarmTime(defaultValueObject as Int)
            persistInt(alarmTime.rawValue)
        }
        updateSummary()
    }

    fun setTime(value: AlarmTime)
    {
        // Values compare by rawValue, so two AlarmTime objects with the same raw integer count as
        // unchanged; the initialized flag still lets the first call persist.
        val valueHasChanged = (alarmTime.rawValue != value.rawValue)
        if (valueHasChanged || !initialized) {
            initialized = true
            alarmTime = value

            persistInt(alarmTime.rawValue)

            if (valueHasChanged) {
                notifyChanged()
            }

            updateSummary()
        }
    }

    fun setArmed(value: Boolean) {
        alarmTime.isArmed = value
    }
}
