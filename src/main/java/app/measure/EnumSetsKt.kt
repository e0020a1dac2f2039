/*
 * Builds EnumSets of PredictionMethod: pair joins two values, and plus returns a new set with one
 * more value.
 */
@file:JvmName("EnumSetsKt")

package app.measure

import java.util.EnumSet

infix fun PredictionMethod.pair(other: PredictionMethod): EnumSet<PredictionMethod> = EnumSet.of(this, other)

operator fun EnumSet<PredictionMethod>.plus(other: PredictionMethod) = EnumSet.of(other, *this.toTypedArray())
