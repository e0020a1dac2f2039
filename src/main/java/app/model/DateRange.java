/*
 * Holds a start and an end Moment and answers whether a Moment lies between them and how many
 * whole days the range spans.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class DateRange {
    private final Moment start;
    private final Moment end;

    public DateRange(Moment start, double duration) {
        // The end is the start plus duration seconds.
        this(start, start.addSeconds(duration));
    }

    public DateRange(Moment start, Moment end) {
        Intrinsics.checkNotNullParameter(start, "start");
        Intrinsics.checkNotNullParameter(end, "end");
        this.start = start;
        this.end = end;
    }

    public final boolean contains(Moment date) {
        Intrinsics.checkNotNullParameter(date, "date");
        // Both ends are inclusive. If start is after end, no Moment is contained.
        return this.start.getSeconds() <= date.getSeconds() && this.end.getSeconds() >= date.getSeconds();
    }

    public final int lengthDays() {
        // daysBetween orders its arguments, so the count is never negative.
        return this.start.daysBetween(this.end);
    }

    public final Moment getEnd() {
        return this.end;
    }

    public final Moment getStart() {
        return this.start;
    }
}
