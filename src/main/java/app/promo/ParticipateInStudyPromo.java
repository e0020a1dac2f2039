/*
 * Study tile that, on top of the base enrolment, switches on the study notifier ranges and sets
 * the ultrasound appointment method to cycle length. The inherited onReset undoes both.
 */
package app.promo;

import android.content.Context;

import app.measure.PredictionMethod;
import app.model.AppSettings;
import kotlin.jvm.internal.Intrinsics;
import com.evvazo.pearl.R;

public final class ParticipateInStudyPromo extends StudyPromo {
    public ParticipateInStudyPromo(Context context, AppSettings settings) {
        super(context,
                settings,
                "tulm",
                "Participate in Study",
                "202206",
                R.string.promo_study_name,
                R.string.promo_tulm_details,
                512);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(settings, "settings");
    }

    /**
     * super.onSelect runs first: it leaves demo mode and enrolls the identifier, which isVisible
     * depends on.
     */
    public void onSelect() {
        super.onSelect();
        this.startStudy();
        AppSettings settings = this.getSettings();
        settings.setUltrasoundAppointment(PredictionMethod.CycleLength);
    }

}
