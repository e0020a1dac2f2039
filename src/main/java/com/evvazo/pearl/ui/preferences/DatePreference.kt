/*
 * Keeps a date preference as persisted text and mirrors it as a nullable CalendarDate, showing the
 * date or a configurable empty text as the summary. Layout attributes set shift bounds, a default
 * shift, an afterToday flag and the empty text, exposed read-only for the dialog code. Changes go
 * through setDate or setValueText, which persist the text, notify listeners on a real change and
 * re-parse it so date, text and summary stay in step.
 */
package com.evvazo.pearl.ui.preferences

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.evvazo.pearl.R
import app.model.CalendarDate

open class DatePreference
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = defStyleAttr
)
    : DialogPreference(context, attrs, defStyleAttr, defStyleRes)
{
    companion object {
        private const val DEFAULT_VALUE = ""
    }

    val minShift: Int
        get() = mMinShift

    val maxShift: Int
        get() = mMaxShift

    val defaultShift: Int
        get() = mDefaultShift

    val date: CalendarDate?
        get() = mDate

    val valueText: String
        get() = mValueText

    val afterToday: Boolean
        get() = mAfterToday

    private var mEmptySummary: String

    private var mDate:CalendarDate? = null
    private var mValueText: String = ""

    private var mMinShift: Int = 0
    private var mMaxShift: Int = 0
    private var mDefaultShift: Int = 0
    private var mAfterToday: Boolean = true

    // Makes the first setValueText call persist even when the value is unchanged
    private var mInitialized: Boolean = false

    init {
        mEmptySummary = context.getString(R.string.preferences_value_not_set)
        dialogLayoutResource = R.layout.preference_dialog_date
        parseAttributes(attrs)
        parseValueText()
    }

    // Matches attributes by bare name, not through a styleable array, so unknown names are ignored
    // and absent ones keep the field defaults: zero shifts and afterToday true.
    private fun parseAttributes(attrs: AttributeSet?)
    {
        if (attrs != null) {
            for (i in 0 until attrs.attributeCount) {
                when (attrs.getAttributeName(i)) {
                    "minShift" -> mMinShift = attrs.getAttributeIntValue(i, 0)
                    "maxShift" -> mMaxShift = attrs.getAttributeIntValue(i, 0)
                    "defaultShift" -> mDefaultShift = attrs.getAttributeIntValue(i, 0)
                    "afterToday" -> mAfterToday = attrs.getAttributeBooleanValue(i, true)
                    "emptySummary" -> {
                        // A resource reference wins over literal text, and a literal that reads as
                        // null becomes the empty string.
                        val resource = attrs.getAttributeResourceValue(i, 0)
                        mEmptySummary = if (resource != 0) context.getString(resource) else attrs.getAttributeValue(i) ?: ""
                    }
                }
            }
        }
    }

    private fun updateSummary()
    {
        summary = mDate?.toDisplayString() ?: mEmptySummary
    }

    private fun parseValueText()
    {
        // Goes through setDate, so the parsed date is turned back into text with toIsoString and
        // fed to setValueText; that nested call stops once the text equals the stored one and
        // mInitialized is set.
        setDate(CalendarDate.parse(mValueText))
    }

    override fun onGetDefaultValue(array: TypedArray?, index: Int): Any? {
        return array?.getString(index)
    }

    // Either reads the persisted text, falling back to empty text if reading throws, or adopts and
    // persists the XML default; both paths then rebuild the date and summary.
    override fun onSetInitialValue(restoreValue: Boolean, defaultValueObject: Any?) {
        if (restoreValue) {
            try {
                mValueText = getPersistedString(DEFAULT_VALUE)
            } catch (e: Exception) {
                mValueText = ""
            }
        } else {
            mValueText = defaultValueObject as String
            persistString(mValueText)
        }
        parseValueText()
        updateSummary()
    }

    fun setDate(value: CalendarDate?)
    {
        mDate = value
        setValueText(mDate?.toIsoString() ?: "")
    }

    fun setValueText(value: String)
    {
        // The mInitialized check lets a first call carrying the current text still persist;
        // listeners are notified only when the text really differs.
        val valueHasChanged = (value != mValueText)
        if (valueHasChanged || !mInitialized) {
            mInitialized = true
            mValueText = value

            persistString(mValueText)

            if (valueHasChanged) {
                notifyChanged()
            }

            parseValueText()
            updateSummary()
        }
    }
}
