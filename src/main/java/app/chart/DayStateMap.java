/*
 * Maps calendar days to CycleDay states, keyed by start-of-day Moments so a lookup at any time of
 * day finds that day's entry. RangeBuilder.buildRange walks a date range one day at a time, asks a
 * creation function for each day's CycleDay, and wraps a copy of the result in a DayStateMap.
 * buildDefaultRange uses DefaultStateCreator for every day.
 */
package app.chart;

import app.model.Moment;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.MapsKt;

public final class DayStateMap {
    /**
     * Shared stateless builder. getDayState also uses it to turn a Date into a Moment key.
     */
    public static final RangeBuilder factory = new RangeBuilder(null);
    private final Map<Moment, CycleDay> dayStates;

    public DayStateMap(Map<Moment, CycleDay> hashMap) {
        this.dayStates = hashMap;
    }

    public final CycleDay getDayState(Date at) {
        return getDayStateByKey(RangeBuilder.dayKeyOf(factory, at));
    }

    /**
     * Normalising with startOfDay matches how buildRange stores its keys, so 10th 15:00 and 10th
     * 00:00 find the same entry. A day outside the built range gives null.
     */
    public final CycleDay getDayStateByKey(Moment at) {
        return dayStates.get(at.startOfDay());
    }

    public static final class RangeBuilder {
        private RangeBuilder() {
        }

        public RangeBuilder(DefaultConstructorMarker marker) {
            this();
        }

        public static final Moment dayKeyOf(RangeBuilder builder, Date date) {
            return builder.toDayKey(date);
        }

        private final Moment toDayKeyFromCalendar(Calendar calendar) {
            return Moment.companion.fromCalendar(calendar);
        }

        private final Moment toDayKey(Date date) {
            return Moment.companion.fromDate(date);
        }

        public final DayStateMap buildRange(Date from, Date to, Function1<? super Date, CycleDay> creationHandler) {
            // Equal dates are allowed and give one day; only a start after the end throws.
            if (from.compareTo(to) > 0) {
                throw new RuntimeException("Invalid date range specified");
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(from);
            // Iteration starts at midnight of the first day and the end is inclusive. For example,
            // from 10th 15:00 to 12th 09:00 gives the 10th, 11th and 12th.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Map map = new LinkedHashMap();
            while (calendar.getTime().compareTo(to) <= 0) {
                Date time = calendar.getTime();
                CycleDay invoke = creationHandler.invoke(time);
                // The key is taken from the calendar at midnight and normalised again, so it
                // matches the lookup in getDayStateByKey.
                map.put(toDayKeyFromCalendar(calendar).startOfDay(), invoke);
                // add rolls over month and year ends.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            return new DayStateMap(MapsKt.toMap(map));
        }

        public final DayStateMap buildDefaultRange(Date from, Date to) {
            return buildRange(from, to, DefaultStateCreator.instance);
        }
    }
}
