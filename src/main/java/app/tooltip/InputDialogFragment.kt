/*
 * Shows a full-screen, cancelable dialog with a tabbed pager of input sections for one calendar
 * day. Callers go through show, and newInstance packs the day info, the start tab and two flags
 * into arguments. onCreate unpacks those arguments and fetches the model editor, and then
 * onViewCreated builds the pager, tabs and dots and picks the first page. Unselected tab icons are
 * gray, and the selected one takes its section's accent color unless that section is dirty.
 * Changes reach the editor through canChange: one field at a time in immediate mode, or once on
 * dismiss otherwise.
 */
package app.tooltip

import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import app.camera.InputBaseFragment
import app.camera.IntercourseInputFragment
import app.camera.PeriodInputFragment
import app.camera.TestingFragment
import app.chart.CalendarDateInfo
import app.chart.ModelProvider
import app.timeline.TabsPagerAdapter
import com.evvazo.pearl.R
import com.evvazo.pearl.ui.controls.PagerDots
import com.google.android.material.tabs.TabLayout

class InputDialogFragment : DialogFragment(), ViewPager.OnPageChangeListener, InputBaseFragment.InputDataSource {
	companion object {
		fun newInstance(
			info: CalendarDateInfo?, navigateToTab: NavigateTab, immediateUpdate: Boolean, hideMeasurements: Boolean
		): InputDialogFragment {
			val f = InputDialogFragment()

			val args = Bundle()
			// A null info is replaced by CalendarDateInfo.createDefault(), so onCreate normally
			// finds a value under this key.
			args.putParcelable("info", info ?: CalendarDateInfo.createDefault())
			// Only the enum's index is stored, and fromIndex maps it back; for example, Testing is
			// stored as 2.
			args.putInt("navigate_to_tab", navigateToTab.index)
			args.putBoolean("immediate_change", immediateUpdate)
			args.putBoolean("hide_measurements", hideMeasurements)

			f.arguments = args

			return f
		}

		fun show(
			activity: FragmentActivity?, info: CalendarDateInfo? = null,
			navigateToTab: NavigateTab = NavigateTab.Default, immediateUpdate: Boolean = true,
			hideMeasurements: Boolean = false
													 ): Boolean {
			// Returns true only when a new dialog was shown, and false both when the activity is
			// null and when a fragment tagged "PearlInputDialog" is already present.
			return activity?.supportFragmentManager?.let { fm ->
				if (fm.findFragmentByTag("PearlInputDialog") == null) {
					newInstance(info, navigateToTab, immediateUpdate, hideMeasurements).show(fm, "PearlInputDialog")

					true
				} else {
					false
				}
			} ?: false
		}
	}

	enum class NavigateTab(val index: Int) {
		Default(0),
		Menstruation(1),
		Testing(2),
		Pregnancy(3),
		Intercourse(4);

		companion object {
			/**
			 * Any index with no match falls back to Default; for example, 7 or -1 gives Default.
			 */
			fun fromIndex(i: Int): NavigateTab = when (i) {
				Menstruation.index -> Menstruation
				Testing.index -> Testing
				Pregnancy.index -> Pregnancy
				Intercourse.index -> Intercourse
				else -> Default
			}
		}
	}

	private lateinit var sectionAdapter: TabsPagerAdapter
	private lateinit var pager: ViewPager
	private lateinit var tabView: TabLayout

	private var navigateToTab: NavigateTab = NavigateTab.Default
	private var immediateChange: Boolean = false
	private lateinit var mState: CalendarDateInfo
	private lateinit var mModelUpdater: ModelProvider.ModelEditor
	private var hideMeasurements: Boolean = false

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		dialog?.setCanceledOnTouchOutside(true)

		isCancelable = true

		return inflater.inflate(R.layout.dialog_pearl_input, container)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// When the arguments or the info are missing, the dialog dismisses itself and returns
		// before the remaining fields are set.
		val arguments = this.arguments ?: run {
			dismiss()
			return
		}
		val info = arguments.getParcelable<CalendarDateInfo>("info") ?: run {
			dismiss()
			return
		}
		mState = info
		navigateToTab = NavigateTab.fromIndex(arguments.getInt("navigate_to_tab", NavigateTab.Default.index))
		immediateChange = arguments.getBoolean("immediate_change", false)
		hideMeasurements = arguments.getBoolean("hide_measurements", false)

		// showError and onDismiss hand their changes to this editor.
		mModelUpdater =  ModelProvider.registry.getOrCreate(requireContext())
	}

	private fun currentSection():InputBaseFragment {
		// The cast assumes that every adapter item is an InputBaseFragment and throws otherwise.
		return sectionAdapter.getItem(pager.currentItem) as InputBaseFragment
	}

	private fun tintTabIcon(tab: TabLayout.Tab?, index: Int) {
		tab?.let {
			val section = sectionAdapter.getItem(index) as InputBaseFragment
			// A dirty section drops the filter and keeps the icon's own colors, while a clean one
			// is tinted with its accent color through SRC_IN, which keeps the icon's alpha.
			if (section.isDirty) {
				it.icon?.colorFilter = null
			} else {
				val color = ContextCompat.getColor(requireContext(), section.accentColor)
				it.icon?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
			}
		}
	}

	private fun tintTabIconGray(tab: TabLayout.Tab) {
		val color = ContextCompat.getColor(requireContext(), R.color.input_toggle_gray)
		tab.icon?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
	}

	private fun updateTabColors() {
		val section = currentSection()

		val context = requireActivity().applicationContext
		val color = ContextCompat.getColor(context, section.accentColor)
		// Unselected tab text keeps the layout's current default color and falls back to
		// colorPrimary when the tab layout has none.
		val defaultColor = tabView.tabTextColors?.defaultColor ?: ContextCompat.getColor(context, R.color.colorPrimary)

		tabView.setSelectedTabIndicatorColor(color)
		tabView.setTabTextColors(defaultColor, color)

	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// The three sections are added in this order: period, intercourse, testing. The tab
		// mapping below finds each one with indexOf by class, so it does not depend on this order.
		sectionAdapter = TabsPagerAdapter(childFragmentManager, context).apply {
			addFragment(PeriodInputFragment())
			addFragment(IntercourseInputFragment())
			addFragment(TestingFragment())
		}

		val title: TextView = view.findViewById(R.id.txtTitle)

		pager = view.findViewById<ViewPager>(R.id.pagerContainer).apply {
			adapter = sectionAdapter
		}
		tabView = view.findViewById<TabLayout>(R.id.tabViewHeaders).apply {
			setupWithViewPager(pager)

			for (i in 0 until sectionAdapter.count) {
				val tab = getTabAt(i)
				if (tab != null) {
					tab.setIcon(sectionAdapter.getIcon(i))
					// The tag stores the tab's position, so the selection listener can look up the
					// matching section.
					tab.tag = i
					tintTabIconGray(tab)
				}
			}

			// This listener only sets icon tints; onPageSelected updates the indicator and text
			// colors.
			addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
				override fun onTabSelected(tab: TabLayout.Tab) {
					tintTabIcon(tab, tab.tag as Int)
				}

				override fun onTabUnselected(tab: TabLayout.Tab) {
					tintTabIconGray(tab)
				}

				override fun onTabReselected(tab: TabLayout.Tab) {}
			})

		}

		view.findViewById<PagerDots>(R.id.pagerDots).apply {
			setPageCount(sectionAdapter.count)

			// The dots are registered as a page listener so they follow the pager's position.
			pager.addOnPageChangeListener(this)
		}

		pager.addOnPageChangeListener(this)

		// Pregnancy and Testing both open the testing section. Default opens the testing section
		// only when the day is the current day and has a pregnancy; otherwise it opens page 0, the
		// period section.
		val index = when (navigateToTab) {
			NavigateTab.Menstruation -> sectionAdapter.indexOf(PeriodInputFragment::class.java)
			NavigateTab.Testing -> sectionAdapter.indexOf(TestingFragment::class.java)
			NavigateTab.Pregnancy -> sectionAdapter.indexOf(TestingFragment::class.java)
			NavigateTab.Intercourse -> sectionAdapter.indexOf(IntercourseInputFragment::class.java)
			else -> {
				if (inputField.isCurrentDay() && inputField.hasPregnancy())
					sectionAdapter.indexOf(TestingFragment::class.java)
				else
					0
			}
		}
		// After the starting page is set, colors and the icon tint are applied directly rather
		// than through page-change callbacks.
		pager.currentItem = index
		updateTabColors()
		tintTabIcon(tabView.getTabAt(index), index)
	}

	override fun showError(fieldName: String) {
		// Only in immediate mode is each changed field reported as it happens. In the other mode,
		// onDismiss reports once.
		if (immediateChange) {
			Log.i("PearlInputDialog", "Notifying about immediate change: $fieldName")
			getModelUpdater().canChange(inputField, fieldName)
		}
	}

	override fun isValid(): Boolean {
		// Validity is the hideMeasurements flag from the arguments, returned as it is.
		return hideMeasurements
	}

	override val inputField: CalendarDateInfo
		get() = mState

	override fun onInputChanged(newInfo: InputBaseFragment) {
		// The adapter swaps in the given fragment for its section.
		sectionAdapter.replaceFragment(newInfo)
	}

	override fun onResume() {
		super.onResume()
		/* Do not dim behind the dialog when changes apply immediately */
		dialog?.window?.let { window ->
			if (immediateChange) {
				// Both the dim amount and FLAG_DIM_BEHIND are cleared. The edited attributes are
				// then assigned back to the window so that they take effect.
				val params = window.attributes
				params.dimAmount = 0f
				params.flags = params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
				window.attributes = params
			}
		}
	}

	override fun onDismiss(dialog: DialogInterface) {
		super.onDismiss(dialog)

		// In deferred mode the whole day info goes to the editor once, with an empty field name,
		// whenever the dialog closes, including a cancel by touching outside.
		if (!immediateChange) {
			getModelUpdater().canChange(inputField, "")
		}
	}

	override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
	}

	override fun onPageSelected(position: Int) {
		// Keeps the indicator and text colors matched to the page the user swipes to.
		updateTabColors()
	}

	override fun onPageScrollStateChanged(state: Int) {
	}

	/**
	 * Returns the editor fetched in onCreate.
	 */
	fun getModelUpdater(): ModelProvider.ModelEditor {
		return mModelUpdater
	}
}
