package app.storage.events;

import android.content.Context;

/** The string that {@link ContextStringFactory} derives from a Context: the app's package name. */
final class StorageModule {
    private StorageModule() {
    }

    static String provideString(Context context) {
        return context.getPackageName();
    }
}
