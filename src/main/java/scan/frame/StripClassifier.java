package scan.frame;

import app.activity3.ActivityType;

import imaging.CiColor;

/**
 * Maps observed test strip colours to an activity type.
 */
public interface StripClassifier {
    /**
     * Classifies one observed strip from its handle and bottom colours.
     */
    ActivityType classify(CiColor handle, CiColor bottom);
}
