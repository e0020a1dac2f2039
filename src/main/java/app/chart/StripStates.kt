/*
 * Holds the visibility of the four test strips (FSH, LH, PdG, hCG) for one day, with shared
 * presets and queries for which strips are in a given state.
 */
package app.chart

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class StripStates(
    val fsh: VisibilityState, val lh: VisibilityState,
    val pdg: VisibilityState, val hcg: VisibilityState,
) : Parcelable {

    /**
     * Each public preset returns the same shared instance on every read. Used and Unused set FSH
     * and LH, UnusedFsh sets only FSH, and every preset hides PdG and hCG.
     */
    companion object {
        val Unused get() = UNUSED
        val Used get() = USED
        val Hidden get() = HIDDEN
        val UnusedFsh get() = UNUSED_FSH

        private val HIDDEN = StripStates(
            VisibilityState.Hidden, VisibilityState.Hidden,
            VisibilityState.Hidden, VisibilityState.Hidden)
        private val USED = StripStates(
            VisibilityState.Used, VisibilityState.Used,
            VisibilityState.Hidden, VisibilityState.Hidden)
        private val UNUSED = StripStates(
            VisibilityState.Unused, VisibilityState.Unused,
            VisibilityState.Hidden, VisibilityState.Hidden)
        private val UNUSED_FSH = StripStates(
            VisibilityState.Unused, VisibilityState.Hidden,
            VisibilityState.Hidden, VisibilityState.Hidden)
    }

    /**
     * True when at least one of the four strips is in the given state.
     */
    fun hasState(value: VisibilityState): Boolean {
        return fsh == value || lh == value || pdg == value || hcg == value;
    }

    /**
     * Lists the strips in the given state in the order LH, FSH, PdG, hCG, not in constructor
     * order. For example, Used with VisibilityState.Used gives [Lh, Fsh], and with Hidden gives
     * [PdG, Hcg].
     */
    fun getKindsFor(value: VisibilityState): Array<StripType> {
        val result = ArrayList<StripType>()
        if (lh == value) result.add(StripType.Lh)
        if (fsh == value) result.add(StripType.Fsh)
        if (pdg == value) result.add(StripType.PdG)
        if (hcg == value) result.add(StripType.Hcg)
        return result.toTypedArray()
    }
}
