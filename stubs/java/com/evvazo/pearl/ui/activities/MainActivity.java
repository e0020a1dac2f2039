// Stands in for the project's own MainActivity (src/main/java/com/evvazo/pearl/ui/activities/MainActivity.java),
// which is still in the pom's excluded.sources: NotificationAgent and AlarmReceiver aim their notifications at
// MainActivity.class. Delete this file when the main-screen issue brings the real MainActivity into the build.
package com.evvazo.pearl.ui.activities;

import android.app.Activity;

public class MainActivity extends Activity {
}
