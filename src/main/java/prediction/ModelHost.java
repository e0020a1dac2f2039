/*
 * Abstract base for a calendar model that keeps a visible date range, an editable cut-off, and a
 * selected period with its cycle length, and forwards each change to one optional ModelListener.
 * The constructor seeds the range from the current time. refresh() later compares the stored day
 * with now and, on a new day, fires onTodayChanged, recomputes the range through reloadRange and
 * updateRange, then calls the onNewDay hook. selectPeriod and updateRange compare new values with
 * the stored ones and notify only on change. Static calendar helpers live in the nested Companion,
 * whose $default methods fill omitted arguments from a bitmask.
 */
package prediction;

import android.content.Context;
import android.util.Log;

import app.prediction.BuildPredictionModelOperation;
import app.prediction.Operation;
import app.prediction.PredictionListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.measure.CyclePredictor;

import dorrador.BiologicalCycle;

import java.util.Calendar;
import java.util.Date;

import app.chart.CycleDay;
import app.chart.ModelProvider;
import app.chart.VisibilityState;

import app.chart.CellColorResolver;

import app.model.Moment;

public abstract class ModelHost implements ModelProvider.MutableModel, PredictionListener {
	private final Context context;
	private final CellColorResolver settings;
	private Date currentDay;
	/**
	 * Returned by isReady(); only setUpdating writes it.
	 */
	private boolean updating;
	private Date rangeFrom;
	private Date rangeTo;
	/**
	 * Exclusive upper bound used by isFertile, set to local midnight at the start of the day after
	 * the reference date.
	 */
	private Date editableUntil;
	/**
	 * Cycle length; starts at 30 and reset() sets it back to 30.
	 */
	private int periodLength;
	private Moment selectedPeriod;
	private ModelProvider.NotificationListener dataSource;
	private ModelProvider.ModelListener listener;
	/**
	 * Start-of-day date of the selected period, or null; getToday() returns this value, not the
	 * current date.
	 */
	private Date lastSelectedDate;

	protected static final Calendar calendarAt(Date date, int dayOffset, boolean normalise) {
		return companion.createCalendar(date, dayOffset, normalise);
	}

	protected static final int periodIndexAt(Moment period, Date date) {
		return companion.periodIndexOf(period, date);
	}

	protected static final VisibilityState stateFor(boolean allowEditing, Object value) {
		return companion.getState(allowEditing, value);
	}

	protected static final void clearTimeOfDay(Calendar calendar) {
		companion.clearTime(calendar);
	}

	protected static final void startOfMonth(Calendar calendar, boolean advanceMonth) {
		companion.roundToMonth(calendar, advanceMonth);
	}

	/**
	 * Single shared instance behind the static helpers above.
	 */
	public static final ModelHost.Companion companion = new ModelHost.Companion((DefaultConstructorMarker)null);

	public final ModelProvider.NotificationListener getDataSource() {
		return this.dataSource;
	}

	@Override
	public Date getToday() {
		return this.lastSelectedDate;
	}

	public final void setNotificationListener(ModelProvider.NotificationListener v) {
		this.dataSource = v;
	}

	public final Moment getSelectedPeriod() {
		return this.selectedPeriod;
	}

	@Override
	public boolean isFertile(Date at) {
		Intrinsics.checkNotNullParameter(at, "at");
		// Half-open window: true from rangeFrom inclusive up to editableUntil exclusive.
		return at.compareTo(this.rangeFrom) >= 0 && at.compareTo(this.editableUntil) < 0;
	}

	@Override
	public Date getRangeStart() {
		return this.rangeFrom;
	}

	@Override
	public Date getRangeEnd() {
		return this.rangeTo;
	}

	@Override
	public int getCycleDay() {
		return this.periodLength;
	}

	@Override
	public int getDayIndex(Date at) {
		Intrinsics.checkNotNullParameter(at, "at");
		Moment period = this.getSelectedPeriod();
		if (period != null) {
			// Day count from Moment.daysBetween between the start of that day and the selected
			// period; results below 0 or above the cycle length both map to 0, so returned indices
			// run from 0 to getCycleDay() inclusive.
			int dayIndex = Moment.companion.fromDate(at).startOfDay().daysBetween(period);
			if (dayIndex < 0) {
				return 0;
			} else if (dayIndex > this.getCycleDay()) {
				return 0;
			} else {
				return dayIndex;
			}
		} else {
			return 0;
		}
	}

	@Override
	public CycleDay getDayState(int dayIndex) {
		Date today = this.getToday();
		// With a null today every index is empty. Adding to DAY_OF_MONTH rolls over into the next
		// month.
		if (today != null && dayIndex <= this.getCycleDay()) {
			// Mask 6 keeps the defaults for both optional arguments: no day offset, and the time
			// of day is left as is.
			Calendar c = ModelHost.Companion.calendarAt$default(companion, today, 0, false, 6, null);
			c.add(Calendar.DAY_OF_MONTH, dayIndex);
			Date time = c.getTime();
			Intrinsics.checkNotNullExpressionValue(time, "c.time");
			return this.getDayStateAt(time);
		} else {
			return CycleDay.Companion.getEmpty();
		}
	}

	@Override
	public int getCurrentCycleDay() {
		// Uses the wall-clock date, not getToday(), and gives 0 while no period is selected or the
		// date falls outside the cycle.
		return this.getDayIndex(new Date());
	}

	protected final void reloadRange(Date date) {
		Intrinsics.checkNotNullParameter(date, "date");
		// Range and editable limit all come from the same reference date; updateRange decides
		// whether listeners hear about it.
		this.updateRange(this.computeRangeFrom(date), this.computeRangeTo(date), this.computeEditableTo(date));
	}

	protected final Date computeRangeFrom(Date date) {
		Intrinsics.checkNotNullParameter(date, "date");
		// Midnight 200 days back, then pulled back to the 1st of that month; a result on the 28th
		// becomes the 1st of the same month, so the range starts on a month boundary.
		Calendar calendarRangeFrom = calendarAt(date, -200, true);
		ModelHost.Companion.startOfMonth$default(companion, calendarRangeFrom, false, 2, null);
		Date time = calendarRangeFrom.getTime();
		Intrinsics.checkNotNullExpressionValue(time, "calendarRangeFrom.time");
		return time;
	}

	protected final Date computeRangeTo(Date date) {
		Intrinsics.checkNotNullParameter(date, "date");
		// Midnight 90 days ahead, then moved to the 1st of the next month unless it already falls
		// on a 1st; landing on the 14th gives the 1st of the following month, while landing on the
		// 1st leaves it unchanged.
		Calendar calendarRangeTo = calendarAt(date, 90, true);
		startOfMonth(calendarRangeTo, true);
		Date time = calendarRangeTo.getTime();
		Intrinsics.checkNotNullExpressionValue(time, "calendarRangeTo.time");
		return time;
	}

	protected final Date computeEditableTo(Date date) {
		Intrinsics.checkNotNullParameter(date, "date");
		// The time is cleared before the day is added, so this is local midnight at the start of
		// the next day.
		Date time = calendarAt(date, 1, true).getTime();
		Intrinsics.checkNotNullExpressionValue(time, "calendarEnabledTo.time");
		return time;
	}

	@Override
	public ModelProvider.DayStateResolver getResolver() {
		return this.settings;
	}

	protected final void notifyDateChanged(Date at) {
		Intrinsics.checkNotNullParameter(at, "at");
		ModelProvider.ModelListener it = this.listener;
		if (it != null) {
			// Each notify method does nothing while no listener is set.
			it.onDemoViolation(at);
		}

	}

	protected final void notifyReady() {
		ModelProvider.ModelListener it = this.listener;
		if (it != null) {
			it.onInitialized(this);
		}

	}

	protected final void notifyError(CyclePredictor oldModel, CyclePredictor model, Throwable[] errors) {
		Intrinsics.checkNotNullParameter(errors, "errors");
		ModelProvider.ModelListener it = this.listener;
		if (it != null) {
			// The old and new predictors and the error array go to the listener unchanged.
			it.onFertilityUpdated(this, oldModel, model, errors);
		}

	}

	public final Context getContext() {
		return this.context;
	}

	@Override
	public boolean isReady() {
		return this.updating;
	}

	protected void setUpdating(boolean updating) {
		this.updating = updating;
	}

	@Override
	public void operation(Operation operation) {
		Intrinsics.checkNotNullParameter(operation, "operation");
	}

	protected void onNewDay() {
	}

	protected final void notifyUpdate(Date at, Integer dayOffset) {
		Intrinsics.checkNotNullParameter(at, "at");
		ModelProvider.ModelListener it = this.listener;
		if (it != null) {
			// Sends the model from getFertilityModel() rather than this host; dayOffset may be
			// null.
			it.onDayStateUpdated(this.getFertilityModel(), at, dayOffset);
		}

	}

	@Override
	public void replaceRepresentation(BiologicalCycle oldRepresentation, BiologicalCycle newRepresentation) {
		Intrinsics.checkNotNullParameter(oldRepresentation, "oldRepresentation");
		Intrinsics.checkNotNullParameter(newRepresentation, "newRepresentation");
		ModelProvider.ModelListener it = this.listener;
		if (it != null) {
			it.onCycleUpdated(this, oldRepresentation, newRepresentation);
		}

	}

	@Override
	public void onUpdateStarted(CyclePredictor model) {
		Intrinsics.checkNotNullParameter(model, "model");
		Log.d("ModelHost", "PredictionModel started updating");
	}

	@Override
	public Object buildCache(CyclePredictor model) {
		Log.d("ModelHost", "PredictionModel build completed");
		// Builds nothing; it only logs.
		return null;
	}

	@Override
	public void onUpdateCompleted(boolean success, CyclePredictor model, Throwable[] errors, Object result) {
		Intrinsics.checkNotNullParameter(errors, "errors");
		Log.d("ModelHost", "PredictionModel completed update (result: " + success + ")");
		if (errors.length != 0) {
			Log.d("ModelHost", "Errors: (" + errors.length + ')');
			// k counts alongside index from 0, so each error is logged with its position in the
			// array.
			int k = 0;

			for(int index = 0; index < errors.length; ++index) {
				Throwable error = errors[index];
				Log.d("ModelHost", " " + k + " - " + error.getClass().getSimpleName() + " - \"" + error.getMessage() + "\"");
				k++;
			}
		}

	}

	protected final void reset() {
		// Clears the selection and restores the default length of 30; listeners hear of it only if
		// either value differed.
		this.selectPeriod((Moment)null, 30);
	}

	@Override
	public void refresh() {
		// Both calendars keep their time of day; only the date fields are compared below.
		Calendar current = ModelHost.Companion.calendarAt$default(companion, this.currentDay, 0, false, 6, null);
		Date date = new Date();
		Calendar now = ModelHost.Companion.calendarAt$default(companion, date, 0, false, 6, null);
		// Any difference in day, month or year means the date has moved on since currentDay.
		boolean dayOrMonthChanged = current.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH) || current.get(Calendar.MONTH) != now.get(Calendar.MONTH);
		if (dayOrMonthChanged || current.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			Log.d("ModelHost", "Noticed new day, moving calendar to next day");
			// currentDay is stored before reloadRange and onNewDay, so a repeated refresh on the
			// same day does nothing.
			this.currentDay = date;
			ModelProvider.ModelListener it = this.listener;
			if (it != null) {
				it.onTodayChanged();
			}

			this.reloadRange(date);
			this.onNewDay();
		}

	}

	protected final boolean updateRange(Date rangeFrom, Date rangeTo, Date enableUntil) {
		Intrinsics.checkNotNullParameter(rangeFrom, "from");
		Intrinsics.checkNotNullParameter(rangeTo, "to");
		// A null limit keeps the previous editable cut-off.
		if (enableUntil != null) {
			this.editableUntil = enableUntil;
		}

		// Only rangeFrom and rangeTo decide the result: a changed editable limit on its own is
		// stored but fires no callback, and the method returns false.
		if (Intrinsics.areEqual(this.rangeFrom, rangeFrom) && Intrinsics.areEqual(this.rangeTo, rangeTo)) {
			return false;
		} else {
			this.rangeFrom = rangeFrom;
			this.rangeTo = rangeTo;
			Log.d("ModelHost", "Updating calendar for range: " + this.rangeFrom + " - " + this.rangeTo + " (editable until: " + this.editableUntil + ')');
			ModelProvider.ModelListener it = this.listener;
			if (it != null) {
				it.onCalendarRangeChanged(this.rangeFrom, this.rangeTo);
			}

			return true;
		}
	}

	public final void setListener(ModelProvider.ModelListener listener) {
		this.listener = listener;
	}

	protected final void selectPeriod(Moment cyclePeriod, int cycleLength) {
		Date newDay = null;
		Moment periodStart;
		// newDay stays null when no period is given, so selecting null twice with the same length
		// changes nothing.
		if (cyclePeriod != null && (periodStart = cyclePeriod.startOfDay()) != null) {
			newDay = periodStart.toDate();
		}

		if (!Intrinsics.areEqual(this.lastSelectedDate, newDay) || this.periodLength != cycleLength) {
			this.lastSelectedDate = newDay;
			// The stored period is normalised to start of day, matching the date compared above.
			this.selectedPeriod = cyclePeriod != null ? cyclePeriod.startOfDay() : null;
			this.periodLength = cycleLength;
			ModelProvider.ModelListener it = this.listener;
			if (it != null) {
				it.onPeriodCycleUpdated(this, this.lastSelectedDate, cycleLength);
			}
		}

	}

	public ModelHost(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		this.context = context;
		this.settings = new CellColorResolver(this.context);
		this.currentDay = new Date();
		this.periodLength = 30;
		Date now = new Date();
		// Fields are assigned directly rather than through updateRange, so construction fires no
		// range callback.
		Date from = this.computeRangeFrom(now);
		Date to = this.computeRangeTo(now);
		Date editableTo = this.computeEditableTo(now);
		this.rangeFrom = from;
		this.rangeTo = to;
		this.editableUntil = editableTo;
	}

	@Override
	public boolean canPerform(BuildPredictionModelOperation operation) {
		return PredictionListener.DefaultImpls.canPerform(this, operation);
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		public static Calendar calendarAt$default(ModelHost.Companion companion, Date date, int dayOffset, boolean stripTimeOfDay, int mask, Object handler) {
			// Bit 2 means dayOffset was omitted and bit 4 means stripTimeOfDay was omitted; mask 6
			// therefore gives offset 0 and keeps the time.
			if ((mask & 2) != 0) {
				dayOffset = 0;
			}

			if ((mask & 4) != 0) {
				stripTimeOfDay = false;
			}

			return ModelHost.calendarAt(date, dayOffset, stripTimeOfDay);
		}

		protected final Calendar createCalendar(Date date, int dayOffset, boolean stripTimeOfDay) {
			Intrinsics.checkNotNullParameter(date, "date");
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			if (stripTimeOfDay) {
				Intrinsics.checkNotNullExpressionValue(c, "c");
				ModelHost.clearTimeOfDay(c);
			}

			if (dayOffset != 0) {
				// The offset is applied after the time is cleared, so the result lands at midnight
				// of the target day even across a month end.
				c.add(Calendar.DAY_OF_MONTH, dayOffset);
			}

			Intrinsics.checkNotNullExpressionValue(c, "c");
			return c;
		}

		public static void startOfMonth$default(ModelHost.Companion companion, Calendar calendar, boolean advanceMonth, int mask, Object handler) {
			// Bit 2 marks advanceMonth as omitted, which defaults it to false.
			if ((mask & 2) != 0) {
				advanceMonth = false;
			}

			ModelHost.startOfMonth(calendar, advanceMonth);
		}

		protected final void roundToMonth(Calendar c, boolean advanceMonth) {
			Intrinsics.checkNotNullParameter(c, "c");
			// A calendar already on the 1st is left alone even when advanceMonth is true.
			if (c.get(Calendar.DAY_OF_MONTH) != 1) {
				c.set(Calendar.DAY_OF_MONTH, 1);
				if (advanceMonth) {
					c.add(Calendar.MONTH, 1);
				}
			}

		}

		protected final int periodIndexOf(Moment period, Date date) {
			Intrinsics.checkNotNullParameter(date, "date");
			// Integer.MIN_VALUE stands for no period, so callers must test for it before using the
			// index.
			return period == null ? Integer.MIN_VALUE : period.daysBetween(Moment.companion.fromDate(date));
		}

		protected final VisibilityState getState(boolean allowEditing, Object fertilityTag) {
			if (allowEditing) {
				// A non-null tag always gives Used; without one, the editing flag chooses between
				// Unused and Hidden.
				return fertilityTag != null ? VisibilityState.Used : VisibilityState.Unused;
			} else {
				return fertilityTag != null ? VisibilityState.Used : VisibilityState.Hidden;
			}
		}

		protected final void clearTime(Calendar c) {
			Intrinsics.checkNotNullParameter(c, "c");
			// The result is local midnight.
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
	}
}
