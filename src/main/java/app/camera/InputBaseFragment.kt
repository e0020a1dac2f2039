package app.camera

import android.graphics.Color
import android.os.Bundle

import androidx.fragment.app.Fragment

import app.chart.CalendarDateInfo
import app.timeline.TabsPagerAdapter

open class InputBaseFragment
	: Fragment(), TabsPagerAdapter.TabInfo
{
	protected lateinit var dataSource : InputDataSource

	private var titleRes : Int = 0
	private var iconRes : Int = 0

	override fun getTitleResource() : Int = titleRes
	protected fun setTitleResource(resource : Int) { titleRes = resource }
	override fun getIconResource() : Int = iconRes
	protected fun setIconResource(resource : Int) { iconRes = resource }

	var isDirty : Boolean = false
		protected set
	var accentColor : Int = Color.RED
		protected set

	//-------------------------------------------------------------------------------------------

	interface InputDataSource
	{
		val inputField: CalendarDateInfo?
		/** The Java tabs read the day's entry under this name. */
		val dateInfo: CalendarDateInfo? get() = inputField

		fun onInputChanged(fragment : InputBaseFragment)
		fun showError(message : String)
		/** The Java tabs report a changed field under this name. */
		fun markChanged(key : String) = showError(key)
		fun isValid() : Boolean
	}

	//-------------------------------------------------------------------------------------------

	protected fun requestUpdate()
	{
		dataSource.onInputChanged(this)
	}

	open fun onReset()
	{
	}

	//-------------------------------------------------------------------------------------------

	override fun onActivityCreated(savedInstanceState : Bundle?)
	{
		super.onActivityCreated(savedInstanceState)
		// The parent fragment must implement InputDataSource or this cast throws. requestUpdate
		// must not run before this line, since dataSource is unset until then.
		dataSource = parentFragment as InputDataSource
	}
}
