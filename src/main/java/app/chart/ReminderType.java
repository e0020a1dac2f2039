/*
 * Maps each kind of notification to a string key, a numeric code, a model-level reminder category,
 * and string resources for its title and body. isEnabled decides from the current app settings
 * whether a kind should be shown. Companion.findByCode turns a stored numeric code back into its
 * constant, so code and key are the stable identifiers callers persist or pass around.
 */
package app.chart;

import android.content.Context;

import app.model.AppSettings;

import com.evvazo.pearl.R;

public enum ReminderType {
	/**
	 * Codes run from 100 to 112, one per constant with no repeats, so each code maps back to
	 * exactly one constant in findByCode; adding a constant needs a new unused code and a matching
	 * branch there.
	 */
	HasMenstruationStarted("hasMenstruationStarted", 100, app.model.ReminderType.MenstruationStart, "Period", R.string.notification_hasMenstruationStarted_titleId, "Did your period start today?", R.string.notification_hasMenstruationStarted_bodyId),
	DoPregnancyTest("doPregnancyTest", 101, app.model.ReminderType.TestPregnancy, "Pregnancy Test", R.string.notification_doPregnancyTest_titleId, "Has your period come? If not, do a pregnancy test today.", R.string.notification_doPregnancyTest_bodyId),
	DoMeasurement("doMeasurement", 102, app.model.ReminderType.Measurement, "Measurement", R.string.notification_doMeasurement_titleId, "Good morning, time for testing today!", R.string.notification_doMeasurement_bodyId),
	HighFertilityDay("highFertilityDay", 103, app.model.ReminderType.Fertility, "High Fertility", R.string.notification_highFertilityDay_titleId, "You have high chances to conceive today. Don't forget to have intercourse!", R.string.notification_highFertilityDay_bodyId),
	MenstruationIndicated("menstruationIndicated", 104, app.model.ReminderType.InApp, "New Ovulation Estimation", R.string.notification_menstruationIndicated_titleId, "A prediction has been made, your Fertile Window has been updated.", R.string.notification_menstruationIndicated_bodyId),
	FshDetected("fshDetected", 105, app.model.ReminderType.InApp, "New Ovulation Prediction", R.string.notification_fshDetected_titleId, "A hormonal feature has been detected. Your Fertile Window Prediction has been updated. Ovulation likely in 6 days.", R.string.notification_fshDetected_bodyId),
	LhRiseDetected("lhRiseDetected", 106, app.model.ReminderType.InApp, "New Ovulation Prediction", R.string.notification_lhRiseDetected_titleId, "A hormonal feature has been detected. Your Fertile Window Prediction has been updated. Ovulation likely in 1 day.", R.string.notification_lhRiseDetected_bodyId),
	LhPeakDetected("lhPeakDetected", 107, app.model.ReminderType.InApp, "New Ovulation Prediction", R.string.notification_lhPeakDetected_titleId, "A hormonal feature has been detected. Your Fertile Window Prediction has been updated. Ovulation likely just happened.", R.string.notification_lhPeakDetected_bodyId),
	PregnancyIndicated("pregnancyIndicated", 108, app.model.ReminderType.InApp, "Pregnancy", R.string.notification_pregnancyIndicated_titleId, "You indicated you got a positive pregnancy test. Please see your doctor as soon as possible to confirm the pregnancy.", R.string.notification_pregnancyIndicated_bodyId),
	OvulationConfirmed("ovulationConfirmed", 109, app.model.ReminderType.InApp, "Ovulation Confirmation", R.string.notification_ovulationConfirmed_titleId, "Your PdG test is positive.", R.string.notification_ovulationConfirmed_bodyId),
	PredictionUpdated("predictionUpdated", 110, app.model.ReminderType.InApp, "Prediction changed", R.string.notification_predictionUpdated_titleId, "Your changes have been updated.", R.string.notification_predictionUpdated_bodyId),
	TestPredictionChanged("testPredictionChanged", 111, app.model.ReminderType.InApp, "Test Prediction changed", R.string.notification_testPredictionChanged_titleId, "This is a test, your ovulation hasn't changed", R.string.notification_testPredictionChanged_bodyId),
	MeasurementTimer("measurementTimer", 112, app.model.ReminderType.MeasurementTimer, "Measurement Timer", R.string.notification_measurementTimer_titleId, "You can now measure the test strip.", R.string.notification_measurementTimer_bodyId);

	/**
	 * Single holder for the lookup helper; its constructor is private, so this field is the only
	 * instance, though findByCode is static and can be called on the class directly.
	 */
	public static final Companion Companion = new Companion();

	/**
	 * Model-level reminder category; several constants share InApp, so this value alone cannot
	 * tell those kinds apart.
	 */
	private final app.model.ReminderType event;
	/**
	 * Lower-camel string form of the constant's name, such as hasMenstruationStarted.
	 */
	private final String key;
	private final int code;
	/**
	 * Android string resource id for the notification title; callers resolve it to text through a
	 * Context.
	 */
	private final int  titleResId;
	/**
	 * Android string resource id for the notification body, resolved the same way as the title.
	 */
	private final int bodyResId;

	ReminderType(String key, int code, app.model.ReminderType event, String name, int titleResId, String defaultText, int bodyResId) {
		this.key = key;
		this.code = code;
		this.event = event;
		this.titleResId = titleResId;
		this.bodyResId = bodyResId;
	}

    public app.model.ReminderType getEvent() {
        return event;
    }

	public int getBodyResId() { return bodyResId; }

	public int getTitleResId() { return titleResId; }

	public String getKey() {
		return key;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Reads the settings instance for the given context on each call, so the answer follows the
	 * current settings. Four kinds depend on their own setting, for example DoPregnancyTest
	 * returns isLateMenstruationEnabled. PredictionUpdated always returns false, and every other
	 * kind (the in-app detections, pregnancy, ovulation confirmation, the test kind and the
	 * measurement timer) always returns true whatever the settings say.
	 */
	public boolean isEnabled(Context context) {
		AppSettings settings = AppSettings.Companion.getInstance(context);
		switch (this) {
			case HasMenstruationStarted:
				return settings.isMenstruationEnabled();
			case DoPregnancyTest:
				return settings.isLateMenstruationEnabled();
			case DoMeasurement:
				return settings.isTestingEnabled();
			case HighFertilityDay:
				return settings.isFertilityEnabled();
			// Reported as disabled unconditionally, with no setting able to turn it on.
			case PredictionUpdated:
				return false;
			// Covers every constant not listed above, including any constant added later, which
			// will count as enabled unless it gets its own case.
			default:
				return true;
		}
	}

	public static final class Companion {
		private Companion() {}

		/**
		 * Compares the code with each constant in declaration order and returns the match. For
		 * example, 105 gives FshDetected and 112 gives MeasurementTimer. A code with no constant,
		 * such as 99, gives null, so callers must handle null.
		 */
		public static ReminderType findByCode(int code) {
			ReminderType rt;

			if (code == ReminderType.HasMenstruationStarted.getCode())
				rt = ReminderType.HasMenstruationStarted;
			else if (code == ReminderType.DoPregnancyTest.getCode())
				rt = ReminderType.DoPregnancyTest;
			else if (code == ReminderType.DoMeasurement.getCode())
				rt = ReminderType.DoMeasurement;
			else if (code == ReminderType.HighFertilityDay.getCode())
				rt = ReminderType.HighFertilityDay;
			else if (code == ReminderType.MenstruationIndicated.getCode())
				rt = ReminderType.MenstruationIndicated;
			else if (code == ReminderType.FshDetected.getCode())
				rt = ReminderType.FshDetected;
			else if (code == ReminderType.LhRiseDetected.getCode())
				rt = ReminderType.LhRiseDetected;
			else if (code == ReminderType.LhPeakDetected.getCode())
				rt = ReminderType.LhPeakDetected;
			else if (code == ReminderType.PregnancyIndicated.getCode())
				rt = ReminderType.PregnancyIndicated;
			else if (code == ReminderType.OvulationConfirmed.getCode())
				rt = ReminderType.OvulationConfirmed;
			else if (code == ReminderType.PredictionUpdated.getCode())
				rt = ReminderType.PredictionUpdated;
			else if (code == ReminderType.TestPredictionChanged.getCode())
				rt = ReminderType.TestPredictionChanged;
			else if (code == ReminderType.MeasurementTimer.getCode())
				rt = ReminderType.MeasurementTimer;
			else
				rt = null;
			return rt;
		}
	}
}
