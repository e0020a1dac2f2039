/*
 * Adds two EnumSet helpers for CycleOverviewProperty sets: a membership check and a non-mutating
 * add.
 */
package app.chart

import java.util.EnumSet

/**
 * Inside the body, the call resolves to EnumSet's own member contains, because members take
 * precedence over extensions.
 */
fun EnumSet<CycleOverviewProperty>.contains(value: CycleOverviewProperty): Boolean {
    return this.contains(value)
}

/**
 * Returns a new EnumSet holding value plus the receiver's elements and leaves the receiver
 * unchanged. Duplicates collapse, and callers must reassign the result.
 */
fun EnumSet<CycleOverviewProperty>.plus(value: CycleOverviewProperty): EnumSet<CycleOverviewProperty> {
    return EnumSet.of(value, *this.toTypedArray())
}
