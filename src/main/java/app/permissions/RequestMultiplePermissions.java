/*
 * Activity-result contract that asks for several permissions at once. The request is an intent
 * carrying the permission names under a fixed action and extra. Before launching, the framework
 * calls getSynchronousResult; a non-null result skips the request entirely. Otherwise parseResult
 * turns the returned intent into a map from each permission to whether it was granted.
 */
package app.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.collection.ArrayMap;

/**
 * Contract for requesting multiple permissions.
 *
 * The result maps each requested permission to whether it was granted.
 */
public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {

    /**
     * Static so both the Context overload and other code in this package can build the same
     * request intent.
     */
    static Intent createIntent(String[] input) {
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
    }

    @Override
    public Intent createIntent(Context context, String[] input) {
        return createIntent(input);
    }

    /**
     * Returns a result without launching anything when every permission is already granted,
     * otherwise null.
     */
    @Override
    public ActivityResultContract.SynchronousResult<Map<String, Boolean>> getSynchronousResult(
            Context context,
            String[] input
    ) {
        // Null or empty input resolves at once to an empty map, so no request is launched.
        if (input == null || input.length == 0) {
            return new ActivityResultContract.SynchronousResult<>(Collections.emptyMap());
        }

        Map<String, Boolean> result = new ArrayMap<>();
        boolean allGranted = true;
        for (String perm : input) {
            boolean granted = ContextCompat.checkSelfPermission(context, perm)
                    == PackageManager.PERMISSION_GRANTED;
            result.put(perm, granted);
            if (!granted) {
                allGranted = false;
            }
        }
        // A single denied permission makes this null, so the framework launches the request intent
        // instead.
        return allGranted ? new ActivityResultContract.SynchronousResult<>(result) : null;
    }

    @Override
    public Map<String, Boolean> parseResult(
            int resultCode,
            Intent intent
    ) {
        // A cancelled or failed request yields an empty map rather than one with false values.
        if (resultCode != Activity.RESULT_OK) {
            return Collections.emptyMap();
        }

        if (intent == null) {
            return Collections.emptyMap();
        }

        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissions == null) {
            return Collections.emptyMap();
        }

        Map<String, Boolean> result = new HashMap<>();
        int size = permissions.length;
        // Pairs names and results by index: ["CAMERA"] with [PERMISSION_GRANTED] gives
        // {CAMERA=true}; a repeated name keeps its last result.
        for (int i = 0; i < size; i++) {
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }
}
