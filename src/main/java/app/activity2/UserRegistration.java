/*
 * Builds the registration request as an ActivityRecord named "userRegistration" with no activity
 * date. Its parameters add the stored date of birth, product code, access key and device token
 * when each is present, plus a fixed notification system. Reading the parameters also writes the
 * access key into AppSettings, so buildParams has a side effect.
 */
package app.activity2;

import android.content.Context;

import app.activity.ActivityRecord;
import app.backend.ServerCredentials;
import app.model.AppSettings;
import app.model.CalendarDate;

import java.util.Map;

public final class UserRegistration extends ActivityRecord {

    public UserRegistration(String comment) {
        // Registration has no date, so null goes to the superclass as the activity date.
        super("userRegistration", null, comment);
    }

    public UserRegistration() {
        this(null);
    }

    @Override
    public Map<String, Object> buildParams(Context context, ServerCredentials access) {
        Map<String, Object> properties = buildProperties(context, access);

        AppSettings settings = AppSettings.Companion.getInstance(context);

        CalendarDate dateOfBirth = settings.getDateOfBirth();
        if (dateOfBirth != null) {
            properties.put("dateOfBirth", ActivityRecord.Keys.formatDate(dateOfBirth));
        }

        String productCode = settings.getCurrentProductCode();
        // Null and blank values are left out of the request rather than
        // sent.
        if (productCode != null && !kotlin.text.StringsKt.isBlank(productCode)) {
            properties.put("productCode", productCode);
        }

        String userToken = access.getAccessKey();
        if (userToken != null && !kotlin.text.StringsKt.isBlank(userToken)) {
            properties.put("userToken", userToken);
            // The key is saved to settings only when it is non-blank, so a blank or null key
            // leaves any earlier stored token in place.
            settings.setUserToken(userToken);
        }

        String deviceToken = settings.getDeviceToken();
        if (deviceToken != null && !kotlin.text.StringsKt.isBlank(deviceToken)) {
            properties.put("deviceToken", deviceToken);
        }

        properties.put("notificationSystem", "fcm");
        return properties;
    }

}
