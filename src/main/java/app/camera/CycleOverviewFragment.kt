/*
 * Shows the cycle overview tab: a snapping horizontal timeline of cycle days, a lotus control and
 * text views that describe the selected day. It takes its data from the ModelProvider registry and
 * registers itself as a listener. The callbacks onInitialized, onPeriodCycleUpdated and
 * onFertilityUpdated switch the views on or off and move the selection. When a day position
 * arrives in showSelectedDay, its display model fills the texts and the lotus. The views are
 * lateinit, so onCreateView must run before any callback. If the model is already ready,
 * onCreateView replays those callbacks itself.
 */
package app.camera

import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import app.chart.CycleDay
import app.chart.ModelProvider
import app.chart.PredictionNotifier
import app.errors.NoLastPeriodError
import app.measure.CyclePredictor
import app.model.AppSettings
import app.model.CalendarDate
import app.model.ColorUtils
import app.model.Moment
import app.timeline.CarouselScaleListener
import app.timeline.CenterSmoothScroller
import app.timeline.CenterSnapHelper
import app.timeline.TimelineAdapter
import app.timeline.TimelineDecoration
import app.tooltip.InfoDialog
import app.tooltip.TooltipFragment
import dorrador.BiologicalCycle
import com.evvazo.pearl.R
import com.evvazo.pearl.ui.controls.LotusView
import java.util.Date

/**
 * Ru.
 * Вкладка "Обзор цикла".
 */
class CycleOverviewFragment : MainTabBaseFragment(), LotusView.TintListener, TimelineAdapter.Listener {
    /**
     * Latest lotus accent colour, set in onTintChanged and passed to the day info dialog on tab
     * refresh. It stays 0 until the first tint arrives.
     */
    private var accentColor = 0

    private lateinit var timeline: RecyclerView

    private lateinit var snapHelper: CenterSnapHelper

    private lateinit var timelineAdapter: TimelineAdapter

    private lateinit var subTitleView: TextView

    private lateinit var statusView: TextView

    private lateinit var actionView: TextView

    private lateinit var motivationView: TextView

    private lateinit var cycleDayView: TextView

    private lateinit var horizontalLine: View

    private lateinit var lotus: LotusView

    private lateinit var lotusBoundGuide: Guideline

    /**
     * Ru.
     * Сохраненные цвета текста для сброса TextView.
     */
    private lateinit var mDefaultTextColors: ColorStateList

    init {
        setKeepOpen(true)
    }
    //region override

    override fun onDayLongPressed(position: Int, view: View, dayInfo: CycleDay): Boolean {
        // A long press opens the input dialog for that day even when it is not the selected one.
        // Returning true consumes the event.
        showInputDialog(dayInfo, null)
        return true
    }

    /**
     * Ru.
     * Применяет цвета лотоса к строке состояния и текстам вкладки.
     */
    override fun onTintChanged(color: Int, accent: Int) {
        applyStatusBarColor(color)
        // Passes 255 as alpha to the lotus colour, so the status and cycle-day texts follow the
        // lotus tint.
        val textColor = ColorUtils.companion.applyAlpha(255, color)
        statusView.setTextColor(textColor)
        cycleDayView.setTextColor(textColor)
        accentColor = ColorUtils.companion.applyAlpha(255, accent)
    }

    /**
     * Ru.
     * Сбрасывает признак первого запуска, если мастер уже пройден.
     */
    override fun onResume() {
        super.onResume()
        AppSettings.getInstance(requireContext()).apply {
            // Only clears the flag, and only after the wizard is completed, so it never turns the
            // flag back on.
            if (isWizardCompleted && isFirstTimeUser) isFirstTimeUser = false
        }
    }
    //endregion

    //region ModelProvider.Listener
    override fun onInitialized(host: ModelProvider.MutableModel) = runPosted {
        // Restores the captured default colours because onTintChanged may have recoloured the
        // status text.
        statusView.setText(R.string.main_cycle_overview_recalculating_model)
        statusView.setTextColor(mDefaultTextColors)
    }

    /**
     * When the day changes, the timeline smoothly reselects today.
     */
    override fun onTodayChanged() = onScrollToToday(true)


    override fun onScrollToToday(smooth: Boolean) =
        selectTimelinePosition(ModelProvider.registry.getOrCreate(requireContext()).currentCycleDay, smooth)

    override fun onPeriodCycleUpdated(
        host: ModelProvider.MutableModel,
        date: Date?,
        position: Int
    ) {
        // Stores the new position as the adapter selection and nudges the list. A previously
        // selected date is then reselected by its index in the updated model, or else today is
        // used.
        scrollTimelineToPosition(position)
        selectedDate?.let {
            selectTimelinePosition(host.getDayIndex(it), false)
        } ?: onScrollToToday(true)
    }

    /**
     * Ru.
     * Показывает или скрывает элементы вкладки "Обзор цикла" по результату работы
     * предсказательной модели.
     *
     * @param notification По возможности рассчитанное уведомление.
     */
    override fun onFertilityUpdated(host: ModelProvider.MutableModel,
                                    previous: CyclePredictor?, notification: CyclePredictor?,
                                    errors: Array<out Throwable>) {
        if (notification != null) {
            statusView.visibility = View.VISIBLE
            actionView.visibility = View.VISIBLE
            motivationView.visibility = View.VISIBLE
            cycleDayView.visibility = View.VISIBLE
            timeline.visibility = View.VISIBLE
            horizontalLine.visibility = View.VISIBLE

            // With no argument, the adapter selection is cleared to NO_POSITION and the list gets
            // a one-pixel nudge.
            scrollTimelineToPosition()
        } else {
            lotus.reset()
            statusView.visibility = View.INVISIBLE
            actionView.visibility = View.INVISIBLE
            motivationView.visibility = View.INVISIBLE
            cycleDayView.visibility = View.INVISIBLE
            timeline.visibility = View.INVISIBLE
            horizontalLine.visibility = View.INVISIBLE

            // Only NoLastPeriodError changes the view. Any other error leaves every element hidden
            // with the lotus reset.
            errors.forEach {
                when (it) {
                    is NoLastPeriodError -> {
                        statusView.visibility = View.INVISIBLE
                        motivationView.visibility = View.VISIBLE
                        motivationView.setTextColor(mDefaultTextColors)
                        motivationView.setText(R.string.notification_no_last_menstruation)
                        // An empty subtitle is also passed to selectKey through setSubTitle.
                        setSubTitle("")
                    }
                }
            }
        }
    }

    override fun onCycleUpdated(
        host: ModelProvider.MutableModel,
        oldRepresentation: BiologicalCycle,
        newRepresentation: BiologicalCycle
    ) {
        val settings = AppSettings.getInstance(requireContext())
        // The alert fires only when the new cycle precedes the old one and an ultrasound is
        // scheduled for its prediction method. The alert date is the ovulation mean, given in
        // seconds.
        if (newRepresentation.precedes(oldRepresentation) &&
                settings.isUltrasoundAppointmentScheduled(newRepresentation.predictionMethod)) {
            showUltrasoundAlert(
                Moment.companion.fromSeconds(newRepresentation.ovulation.mean)
            )
        }
    }
    //endregion

    /**
     * Ru.
     * Задает подзаголовок вкладки.
     *
     * @param text Текст подзаголовка.
     */
    private fun setSubTitle(text: String) {
        subTitleView.text = text
        // Every subtitle change is forwarded to selectKey, so the two always carry the same text.
        selectKey(text)
    }

    //region Timeline
    override fun showSelectedDay(position: Int?) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out. In
        // that case, or when the position is null or the timeline is hidden, nothing is updated.
        if (position == null) return
        if (timeline.visibility != View.VISIBLE) return
        val holder = timeline.findViewHolderForAdapterPosition(position)
            as? TimelineAdapter.DayViewHolder ?: return
        val day = holder.day
        // The date is stored before the model check. It is later used to reselect the day after a
        // cycle update and to build the info dialog.
        selectedDate = day.date
        context?.let { ModelProvider.registry.getOrCreate(it) }?.run {
            if (fertilityModel == null) return@run
            val model = day.buildDayDisplay(requireContext(), this)
            setSubTitle(model.title)
            lotus.setBloomByAngle(model.progress)
            // A score and a count together give a blended lotus. Otherwise the lotus is tinted
            // with the day colour at fraction 0.5.
            if (model.count != null && model.score != null)
                lotus.setBlendFraction(model.score, model.color, model.count)
            else lotus.setTint(ColorUtils.companion.applyAlphaFraction(0.5, model.color))
            actionView.text = model.actionText
            statusView.text = model.statusText
            motivationView.text = model.infoText
            // dayOffset is zero-based, so offset 0 is shown as cycle day 1.
            cycleDayView.text = resources.getString(R.string.main_cycle_overview_cycle_day,
                day.dayOffset + 1)
        }
    }

    private fun selectTimelinePosition(position: Int, smooth: Boolean = true) = runDelayed(200) {

        // Runs 200 ms later. A position other than the current selection is reached with a
        // centering smooth scroll. The selected position is shown at once and nudged again.
        if (timelineAdapter.selectedPosition != position) {
            timeline.layoutManager!!.startSmoothScroll(CenterSmoothScroller(timeline.context).apply {
                targetPosition = position
            })
        } else {
            showSelectedDay(position)
            scrollTimelineToPosition()
        }
    }

    /**
     * Ru.
     * Выделяет позицию в ленте и сдвигает ленту на один пиксель.
     *
     * @param position Позиция в текущем режиме.
     */
    private fun scrollTimelineToPosition(position: Int = RecyclerView.NO_POSITION) {
        // The old selection is read before it is overwritten. If it was 0, the nudge is +1 pixel,
        // otherwise -1. For example, old 0 and new 5 give dx = 1, and old 3 gives dx = -1.
        val clear = timelineAdapter.selectedPosition == 0
        timelineAdapter.selectedPosition = position
        val dx = if (clear) 1 else -1
        runDelayed(200) {
            timeline.smoothScrollBy(dx, 0)
        }
    }

    override fun onTimelineDayClicked(position: Int, view: View, dayInfo: CycleDay) {
        // The first tap on a day selects it. A second tap on the selected day opens its input
        // dialog.
        if (timelineAdapter.selectedPosition != position) {
            selectTimelinePosition(position)
        } else {
            showInputDialog(dayInfo, null)
        }
    }

    /**
     * Ru.
     * Показывает сведения о выбранном дне или подсказку, если лента скрыта.
     */
    override fun onTabRefresh() {
        // A visible timeline gives the detail dialog in the accent colour. A hidden one gives an
        // empty tooltip anchored to the lotus.
        if (timeline.visibility == View.VISIBLE) {
            showDayInfoToast(accentColor)
        } else {
            TooltipFragment(emptyArray()).show(requireContext(), lotus)
        }
    }

    /**
     * Ru.
     * Выводим на экран сообщение с описанием текущего состояния цикла и фертильности.
     */
    private fun showDayInfoToast(color: Int) {
        // Returns silently when detached or when no date is selected.
        val context = context ?: return
        val selected = selectedDate ?: return
        ModelProvider.registry.getOrCreate(context).run {
            // This return sits inside the inline run, so it leaves showDayInfoToast entirely when
            // no fertility model exists.
            if (fertilityModel == null) return
            getDayStateAt(selected)
                .let {
                    // The text is built from the day state at the selected date together with that
                    // state's display model.
                    val text = PredictionNotifier.getInstance(context)
                        .getCommunicationDetailText(
                            context,
                            it,
                            it.buildDayDisplay(context, this)
                        )
                    InfoDialog.companion.showInfoFromActivity(activity, 0, 0, text, 0, 0)
                }
        }
    }
    //endregion

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
    {
        val view = inflater.inflate(R.layout.fragment_content_main_tab_cycle_overview, container, false)
        val provider = ModelProvider.registry.getOrCreate(view.context)
        // The adapter starts at the provider's current cycle day and reports clicks and long
        // presses to this fragment.
        timelineAdapter = TimelineAdapter(
            provider,
            calendarStyle,
            provider.cycleDay
        )
        timelineAdapter.setListener(this)

        timeline = view.findViewById<RecyclerView>(R.id.calendarView).apply {
            setHasFixedSize(true)
            addItemDecoration(TimelineDecoration())
            adapter = timelineAdapter
            addOnScrollListener(CarouselScaleListener())
        }
        // The snap helper centres the nearest day and tells the adapter when the centred item
        // changes.
        snapHelper = CenterSnapHelper().apply {
            attachToRecyclerView(timeline)
            addOnCenterChangeListener(timelineAdapter)
        }

        horizontalLine = view.findViewById(R.id.listDivider)
        subTitleView = view.findViewById(R.id.subTitleView)
        actionView = view.findViewById(R.id.actionView)
        statusView = view.findViewById(R.id.statusView)
        motivationView = view.findViewById(R.id.motivationView)
        cycleDayView = view.findViewById(R.id.cycleDayView)
        lotusBoundGuide = view.findViewById(R.id.lowerLotusBound)

        // Captured before any tint is applied, so the views can later return to the layout's
        // original text colours.
        mDefaultTextColors = statusView.textColors
        lotus = view.findViewById<LotusView>(R.id.lotusControl).apply {
            tintListener = this@CycleOverviewFragment
            setOnClickListener {
                // A lotus tap acts only when the timeline is visible, the selected holder is laid
                // out and the model marks that date as fertile.
                val selectedItemPosition = if (timeline.visibility == View.VISIBLE)
                    timelineAdapter.selectedPosition else null
                val holder = selectedItemPosition?.let(timeline::findViewHolderForAdapterPosition)
                    as? TimelineAdapter.DayViewHolder
                val modelProvider = ModelProvider.registry.getOrCreate(requireContext())
                if (holder != null && modelProvider.isFertile(holder.day.date)) holder.performAction()
            }
        }

        // A restored fragment gets back its selected date and signals readiness. A fresh one shows
        // the initializing placeholder, with only the subtitle, status text and closed lotus
        // visible.
        if (savedInstanceState != null) {
            CalendarDate.fromBundle(savedInstanceState, "selected_date")?.let {
                selectedDate = it.toDate()
            }

            notifyHostReady()
        } else {
            setSubTitle(resources.getString(R.string.main_cycle_overview_title_default))
            statusView.setText(R.string.main_cycle_overview_initializing_model)
            statusView.setTextColor(mDefaultTextColors)
            lotus.setBloomByAngle(0f)
            actionView.visibility = View.INVISIBLE
            motivationView.visibility = View.INVISIBLE
            cycleDayView.visibility = View.INVISIBLE
            timeline.visibility = View.INVISIBLE
            horizontalLine.visibility = View.INVISIBLE
        }

        val host = ModelProvider.registry.getOrCreate(requireContext())
        // If the model finished before this view existed, the three callbacks are replayed in
        // order: initialized, then the cycle position, then fertility. The views then match the
        // model without waiting for new events.
        if (host.isReady && host.today != null) {
            Log.d("MainTabCycleOverview", "Restoring timeline state, since model was already initialized")
            onInitialized(host)
            onPeriodCycleUpdated(host, host.today, host.cycleDay)
            onFertilityUpdated(host, null, host.fertilityModel, host.errors)
        }

        // Registration happens after the replay, so the replayed state is set before any live
        // callback arrives.
        ModelProvider.registry.addListener(this)

        // Posted so that it runs after layout, when cycleDayView.top holds its measured value
        // instead of 0.
        view.post{
            alignLotusGuide()
        }
        return view
    }

    private fun alignLotusGuide() {
        (lotusBoundGuide.layoutParams as ConstraintLayout.LayoutParams).apply {
            // The lower lotus guideline is moved to the top of the cycle-day text. The params are
            // then set again so the new value takes effect.
            guideBegin = cycleDayView.top
            lotusBoundGuide.setLayoutParams(this)
        }
    }

    companion object
}
