/*
 * Stand-in for the ShipBook remote-logging SDK, which no registry here serves: the members the app
 * calls, writing to the platform log instead of a remote service.
 */
package io.shipbook.shipbooksdk;

import android.app.Application;

public final class ShipBook {
    private static String userId;

    private ShipBook() {
    }

    public static void start(Application application, String appId, String appKey) {
        android.util.Log.i("ShipBook", "session started for app " + appId);
    }

    public static void registerUser(String id) {
        userId = id;
        android.util.Log.i("ShipBook", "user " + id);
    }

    public static void logout() {
        android.util.Log.i("ShipBook", "user " + userId + " logged out");
        userId = null;
    }
}
