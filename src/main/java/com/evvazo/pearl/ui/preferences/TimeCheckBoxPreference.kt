/*
 * Adds an inline checkbox to a time preference to arm or disarm the stored alarm time. Binding
 * finds the row's checkbox, wires its clicks to store a copy of the time with the armed flag
 * flipped, and sets its checked state from isArmed.
 */
package com.evvazo.pearl.ui.preferences

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import androidx.annotation.CallSuper
import androidx.preference.PreferenceViewHolder
import com.evvazo.pearl.R
import app.model.AlarmTime

class TimeCheckBoxPreference
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.checkBoxPreferenceStyle,
    defStyleRes: Int = defStyleAttr
)
    : TimePreference(context, attrs, defStyleAttr, defStyleRes), Checkable
{
    private lateinit var mCheckBox: CheckBox

    // Goes through setTime, so the flipped flag is persisted and the summary refreshed whenever
    // the raw value differs.
    private fun onCheckBoxClicked(sender: TimeCheckBoxPreference, view: View) {
        sender.setTime(AlarmTime(sender.alarmTime.hour, sender.alarmTime.minute, !sender.isArmed))
    }

    override fun isChecked(): Boolean
    {
        return isArmed
    }

    // Depends on onBindViewHolder having run first, since mCheckBox is assigned only there.
    override fun setChecked(value: Boolean)
    {
        mCheckBox.isChecked = value
        setArmed(value)
    }

    override fun toggle() {
        isChecked = !isChecked
    }

    @CallSuper
    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)

        mCheckBox = holder?.findViewById(android.R.id.checkbox) as CheckBox
        mCheckBox.setOnClickListener { ev -> onCheckBoxClicked(this, ev) }
        isChecked = isArmed
    }
}
