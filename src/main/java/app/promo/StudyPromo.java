/*
 * Base for study tiles. A study is active when the settings' study list contains the tile's
 * identifier, and that is what isVisible checks. Selecting leaves demo mode and adds the
 * identifier. Resetting removes it, and endStudy then restores the notifier ranges and offsets,
 * the PdG setting and the ultrasound appointment to their defaults. Subclasses call startStudy to
 * apply the study ranges, and reset undoes them through endStudy.
 */
package app.promo;

import android.content.Context;

import app.chart.PredictionNotifier;
import app.model.AppSettings;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import group.CourseType;
import group.GroupItem;

/**
 * Base class for promotional research studies.
 */
public abstract class StudyPromo extends GroupItem {
    private final Context context;

    private final AppSettings settings;

    /**
     * Exact code a user must enter to unlock this study.
     */
    private final String studyCode;

    public StudyPromo(
            Context context,
            AppSettings settings,
            String identifier,
            String name,
            String studyCode,
            int captionId,
            int summaryId,
            int order
    ) {
        super(CourseType.Study,
                identifier,
                name,
                captionId,
                summaryId,
                order,
                false);

        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(settings, "settings");
        Intrinsics.checkNotNullParameter(identifier, "identifier");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(studyCode, "studyCode");
        this.context = context;
        this.settings = settings;
        this.studyCode = studyCode;
    }


    public void onSelect() {
        settings.setDemoModeEnabled(false);
        this.enrollStudy();
    }

    public boolean isVisible() {
        return settings.getStudies().hasStudy(this.getIdentifier());
    }

    /**
     * Accepts only an exact, case-sensitive match with studyCode that also passes the inherited
     * isDateNotPast check on the same text. The date check runs only when the text matches.
     */
    @Override
    protected boolean validateCode(String code) {
        Intrinsics.checkNotNullParameter(code, "code");
        boolean codeMatches = Intrinsics.areEqual(this.studyCode, code);
        boolean rs = codeMatches && this.isDateNotPast(code);
        return rs;
    }

    /**
     * Withdraws first, so the study leaves the list before the notifier and settings are restored.
     */
    public void onReset() {
        this.withdrawStudy();
        this.endStudy();
    }

    protected final void enrollStudy() {
        settings.getStudies().addStudy(this.getIdentifier());
    }

    /**
     * Both ranges become 1 to 25 inclusive, which is 25 values each. The offsets are left
     * unchanged.
     */
    protected final void startStudy() {
        settings.setMeasurePdGEnabled(true);
        PredictionNotifier notifier = PredictionNotifier.Companion.getInstance(this.context);
        notifier.setPrimaryRange(new IntRange(1, 25));
        notifier.setSecondaryRange(new IntRange(1, 25));
    }

    public final AppSettings getSettings() {
        return settings;
    }

    protected final void withdrawStudy() {
        settings.getStudies().removeStudy(this.getIdentifier());
    }

    /**
     * Restores every notifier setting that a study or a PdG tile may have changed: the default
     * primary and secondary ranges and the default offsets.
     */
    protected final void endStudy() {
        settings.setUltrasoundAppointment(null);
        settings.setMeasurePdGEnabled(false);
        PredictionNotifier.Companion companion = PredictionNotifier.Companion;
        PredictionNotifier notifier = companion.getInstance(this.context);
        notifier.setPrimaryRange(companion.getDEFAULT_PRIMARY_RANGE());
        notifier.setSecondaryRange(companion.getDEFAULT_SECONDARY_RANGE());
        notifier.setIntervals(companion.getDEFAULT_OFFSETS());
    }
}
