/*
 * Shows a read-only quick-guide screen: a timeline preview of five sample days that the user
 * cannot scroll, above a single tab page holding a read-only PeriodInputFragment. onCreateView
 * builds the preview through the companion's setUpPreview, then fills TabsPagerAdapter, binds it
 * to the ViewPager and TabLayout, and disables both. The companion centers the preview on its
 * middle day, both after the first layout and on every resume. PreviewConfigProvider supplies the
 * fixed day data that the TimelineAdapter draws. As an InputDataSource, the fragment hands out one
 * fixed CalendarDateInfo and reports validity from its loaded flag.
 */
package app.camera

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.chart.ActionStates
import app.chart.CalendarDateInfo
import app.chart.CellColorResolver
import app.chart.CycleDay
import app.chart.ModelProvider
import app.chart.StripStates
import app.measure.PeriodType
import app.measure.PhysicalValue
import app.measure.Prediction
import app.model.Moment
import app.timeline.CarouselScaleListener
import app.timeline.CenterSmoothScroller
import app.timeline.CenterSnapHelper
import app.timeline.TabsPagerAdapter
import app.timeline.TimelineAdapter
import app.timeline.TimelineDecoration
import com.evvazo.pearl.R
import com.google.android.material.tabs.TabLayout
import java.util.Date

internal class PeriodStartsFragment : Fragment(), InputBaseFragment.InputDataSource, ViewPager.OnPageChangeListener {

    /**
     * Casts the adapter item at the pager's current index, so it throws ClassCastException if that
     * page is not an InputBaseFragment.
     */
    private val currentSectionFragment: InputBaseFragment
        get() = sectionAdapter.getItem(pager.currentItem) as InputBaseFragment

    private lateinit var cyclePreview: RecyclerView
    private lateinit var sectionAdapter: TabsPagerAdapter
    private lateinit var tabView: TabLayout
    private lateinit var pager: ViewPager
    /**
     * Built once per fragment instance and returned as-is by inputField, so every caller shares
     * and can change this same object.
     */
    private val cycleSettings = CalendarDateInfo(Date(), period = PeriodType.Medium)

    private var loaded = false

    /**
     * Needs sectionAdapter, pager and tabView already assigned, because reading a lateinit
     * property before assignment throws.
     */
    private fun updateTabColors() {
        val fragment = currentSectionFragment

        val accentColor = ContextCompat.getColor(requireActivity().applicationContext, fragment.accentColor)
        // Uses the TabLayout's current default text color and falls back to colorPrimary only when
        // no text color list is set.
        val defaultColor = tabView.tabTextColors?.defaultColor
            ?: ContextCompat.getColor(
                requireActivity().applicationContext,
                R.color.colorPrimary
            )

        tabView.setSelectedTabIndicatorColor(accentColor)
        tabView.setTabTextColors(defaultColor, accentColor)

        // Re-disables the tabs after recoloring so that the selected tab cannot be changed by
        // touch.
        tabView.isEnabled = false
        tabView.isClickable = false
        tabView.isFocusable = false
    }

    override fun isValid(): Boolean {
        return loaded
    }

    override val inputField: CalendarDateInfo
        get() {
            return cycleSettings
        }

    override fun showError(fieldName: String) {}

    /**
     * Puts the changed fragment into the adapter before resetting it, so the reset acts on the
     * page the adapter now holds.
     */
    override fun onInputChanged(fragment: InputBaseFragment) {
        sectionAdapter.replaceFragment(fragment)
        fragment.onReset()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Recolors the indicator and text to the accent of the newly shown page.
     */
    override fun onPageSelected(position: Int) {
        updateTabColors()
    }

    /**
     * Repeats the disabling and centering on each resume, so the preview returns to its middle day
     * whenever the screen is shown again.
     */
    override fun onResume() {
        super.onResume()
        pager.isEnabled = false
        tabView.isEnabled = false
        centerPreview(cyclePreview)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView =
            inflater.inflate(R.layout.fragment_quickguide_period_starts, container, false)

        cyclePreview = rootView.findViewById(R.id.cyclePreview)
        setUpPreview(cyclePreview, requireContext())
        // Created before the pager and tabs because both are bound to this adapter below.
        sectionAdapter = TabsPagerAdapter(childFragmentManager, context)

        val periodStatusFragment = PeriodInputFragment()
        periodStatusFragment.setReadOnly(true)

        sectionAdapter.addFragment(periodStatusFragment)

        pager = rootView.findViewById(R.id.pagerContainer)
        pager.adapter = sectionAdapter
        pager.isClickable = false
        pager.isFocusable = false
        pager.isEnabled = false

        tabView = rootView.findViewById(R.id.tabViewHeaders)
        // Builds one tab per adapter page, so the icon loop below can find each tab by the same
        // index as its page.
        tabView.setupWithViewPager(pager)
        tabView.isClickable = false
        tabView.isFocusable = false
        tabView.isEnabled = false

        updateTabColors()

        val numTabs = sectionAdapter.count
        for (i in 0 until numTabs) {
            val currentTab: TabLayout.Tab? = tabView.getTabAt(i)
            // Tabs whose page is not an InputBaseFragment, or that have no icon, keep their icon
            // untinted.
            val fragment = sectionAdapter.getItem(i) as? InputBaseFragment
            if (currentTab != null && fragment != null) {
                currentTab.setIcon(sectionAdapter.getIcon(i))
                val icon = currentTab.icon
                if (icon != null) {
                    val iconColor =
                        ContextCompat.getColor(requireContext(), fragment.accentColor)
                    // SRC_IN keeps the icon's alpha shape and replaces its color with the page's
                    // accent.
                    icon.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
                }
            }
        }

        return rootView
    }

    companion object {

        /**
         * The adapter gets dm.cycleDay (five) as its item count, matching the provider's list.
         */
        fun setUpPreview(cyclePreview: RecyclerView, context: Context) {
            val dm = PreviewConfigProvider(context)
            val configuration =
                MainTabBaseFragment.Companion(null).createCalendarStyle(context)
            val timelineAdapter =
                TimelineAdapter(dm, configuration, dm.cycleDay)

            cyclePreview.setHasFixedSize(true)
            cyclePreview.addItemDecoration(TimelineDecoration())
            cyclePreview.addOnScrollListener(CarouselScaleListener())
            cyclePreview.adapter = timelineAdapter
            cyclePreview.isEnabled = false
            // Swallow every touch so the preview cannot be scrolled by the user
            cyclePreview.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                override fun onInterceptTouchEvent(
                    rv: RecyclerView,
                    e: MotionEvent
                ): Boolean {
                    // Returning true sends every gesture to the empty onTouchEvent, so nothing
                    // reaches scrolling or the items.
                    return true
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

                }
            })

            val snapHelper = CenterSnapHelper()
            snapHelper.attachToRecyclerView(cyclePreview)
            // Lets the adapter react whenever the snap helper settles a different item at the
            // center.
            snapHelper.addOnCenterChangeListener(timelineAdapter)

            // Deferred with post so centering runs after the first layout, when the layout manager
            // can measure items.
            cyclePreview.post { centerPreview(cyclePreview) }
        }

        fun scrollToPosition(cyclePreview: RecyclerView, position: Int) {
            val linearSmoothScroller = CenterSmoothScroller(cyclePreview.context)
            linearSmoothScroller.targetPosition = position
            // Needs a layout manager already attached to the RecyclerView, otherwise the !!
            // throws.
            cyclePreview.layoutManager!!.startSmoothScroll(linearSmoothScroller)
        }

        fun centerPreview(cyclePreview: RecyclerView) {
            // Throws ClassCastException unless setUpPreview has installed a
            // TimelineAdapter, so call this only after setup.
            val timelineRecyclerAdapter = cyclePreview.adapter as TimelineAdapter
            // With five days, 5 / 2 = 2, the third entry, which is today.
            val position = timelineRecyclerAdapter.provider.cycleDay / 2
            scrollToPosition(cyclePreview, position)
        }
    }

    /**
     * Fixed five-day model covering two days before and two days after the start of today, used
     * only by the preview.
     */
    private class PreviewConfigProvider(private val context: Context) :
        ModelProvider.Model {
        private val timeline: Moment =
            Moment.companion.nowPlus(0.0).startOfDayAtOffset()

        private val list: List<CycleDay>
        /**
         * Numbers the days 17 through 21, so today, the middle entry, shows 19.
         */
        private val firstCycleDay: Int = 17
        private var dataSource: ModelProvider.DayStateResolver

        init {
            // The two past days and today are Used, tomorrow is Unused and the day after is
            // UnusedFsh, so the preview shows each strip state.
            list = listOf(
                CycleDay(
                    this.timeline.plusDays(-2).toDate(),
                    this.firstCycleDay,
                    PhysicalValue.FACTORY.zero(),
                    StripStates.Used,
                    ActionStates.companion.default,
                    Prediction.FACTORY.empty()
                ),
                CycleDay(
                    this.timeline.plusDays(-1).toDate(),
                    this.firstCycleDay + 1,
                    PhysicalValue.FACTORY.zero(),
                    StripStates.Used,
                    ActionStates.companion.default,
                    Prediction.FACTORY.empty()
                ),
                CycleDay(
                    this.timeline.toDate(),
                    this.firstCycleDay + 2,
                    PhysicalValue.FACTORY.zero(),
                    StripStates.Used,
                    ActionStates.companion.default,
                    Prediction.FACTORY.empty()
                ),
                CycleDay(
                    this.timeline.plusDays(1).toDate(),
                    this.firstCycleDay + 3,
                    PhysicalValue.FACTORY.zero(),
                    StripStates.Unused,
                    ActionStates.companion.default,
                    Prediction.FACTORY.empty()
                ),
                CycleDay(
                    this.timeline.plusDays(2).toDate(),
                    this.firstCycleDay + 4,
                    PhysicalValue.FACTORY.zero(),
                    StripStates.UnusedFsh,
                    ActionStates.companion.default,
                    Prediction.FACTORY.empty()
                )
            )

            dataSource = CellColorResolver(context.applicationContext)
            val startDate = list[0].date
        }

        override fun getDayState(index: Int): CycleDay {
            return list[index]
        }

        /**
         * The day count is the list size, which centerPreview halves to pick the middle item.
         */
        override fun getCycleDay(): Int = list.size

        override fun getToday(): Date = timeline.toDate()

        /**
         * Never marks a day fertile, so the preview shows no fertile highlighting.
         */
        override fun isFertile(at: Date): Boolean {
            return false
        }

        /**
         * Built from the application context in init, so the resolver does not hold the fragment's
         * own context.
         */
        override fun getResolver(): ModelProvider.DayStateResolver {
            return dataSource
        }
    }
}
