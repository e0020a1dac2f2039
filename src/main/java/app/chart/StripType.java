/*
 * Lists the test strip kinds LH, FSH, PdG and hCG, and exposes each one's display-name string
 * resource through getNameResId.
 */
package app.chart;

import app.activity3.ActivityType;

import com.evvazo.pearl.R;

public enum StripType {
	Lh(0, R.color.color_lh, "LH", R.string.strip_name_lh, ActivityType.MeasureLH),
	Fsh(1, R.color.color_fsh, "FSH", R.string.strip_name_fsh, ActivityType.MeasureFSH),
	PdG(2, R.color.color_pdg, "PdG", R.string.strip_name_pdg, ActivityType.MeasurePdG),
	Hcg(2, R.color.color_pdg, "hCG", R.string.strip_name_hcg, ActivityType.MeasurePregnancy);

	private final int nameResId;

	StripType(int higlightIndex, int colorResId, String letter, int nameResId, ActivityType measureActivityType) {
		this.nameResId = nameResId;
	}

	/**
	 * Android string resource id for the strip's display name, for example strip_name_pdg for PdG.
	 */
	public int getNameResId() {
		return nameResId;
	}

	public static final class Companion {
		private Companion() {}
	}

	static {
		new Companion();
	}
}
