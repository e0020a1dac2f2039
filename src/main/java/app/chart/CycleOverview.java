/*
 * Holds the values a cycle summary shows: a title, a float progress, a colour, an optional count
 * and score, three texts and a set of CycleOverviewProperty flags. All fields are final and set
 * once in the constructor, and the getters only read them back.
 */
package app.chart;

import com.evvazo.pearl.ui.controls.LotusView;

import java.util.EnumSet;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CycleOverview {
    private final String actionText;
    private final int color;
    /**
     * count and score are boxed and may be null, as the built-in default overview passes null for
     * both.
     */
    private final Integer count;
    /**
     * Stored by reference, and getDetails returns this same EnumSet, so a caller that modifies it
     * changes this overview as well.
     */
    private final EnumSet<CycleOverviewProperty> details;
    private final String infoText;
    private final float progress;
    private final Double score;
    private final String statusText;
    private final String title;

    public CycleOverview(String title, float progress, int color, Integer count, Double score, Integer extra, String actionText, String statusText, String infoText, EnumSet<CycleOverviewProperty> details) {
        this.title = title;
        this.progress = progress;
        this.color = color;
        this.count = count;
        this.score = score;
        this.actionText = actionText;
        this.statusText = statusText;
        this.infoText = infoText;
        this.details = details;
    }

    public final String getActionText() {
        return actionText;
    }

    public final float getProgress() {
        return progress;
    }

    public final EnumSet<CycleOverviewProperty> getDetails() {
        return details;
    }

    public final int getColor() {
        return color;
    }

    public final Double getScore() {
        return score;
    }

    public final Integer getCount() {
        return count;
    }

    public final String getInfoText() {
        return infoText;
    }

    public final String getStatusText() {
        return statusText;
    }

    public final String getTitle() {
        return title;
    }

    static {
        new Companion(null);
        new CycleOverview("", 0.0f, LotusView.Companion.getDefaultTint(), null, null, null, "", "", "", EnumSet.of(CycleOverviewProperty.Nothing));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
