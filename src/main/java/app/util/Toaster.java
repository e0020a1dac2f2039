package app.util;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Short and long toasts from a string resource or a text.
 */
public final class Toaster {
    private Toaster() {
    }

    public static void showShortToast(Context context, int messageRes) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, int messageRes) {
        Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessageRes(Context context, int messageRes) {
        showShortToast(context, messageRes);
    }

    /** Nothing is shown once the fragment has left its activity. */
    public static void show(Fragment fragment, int messageRes) {
        Context context = fragment.getContext();
        if (context != null) {
            showShortToast(context, messageRes);
        }
    }
}
