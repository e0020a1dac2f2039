/*
 * Supplies a String built from an Android Context for dependency injection. get fetches a Context
 * from the provider on each call and passes it to provideString, which delegates to
 * StorageModule.provideString and throws NullPointerException with the given message if that
 * returns null. create only wraps the constructor.
 */
package app.storage.events;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A factory providing a String derived from the Context.
 */
public final class ContextStringFactory implements Factory<String> {
    private final Provider<Context> contextProvider;

    public ContextStringFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public String get() {
        return provideString(this.contextProvider.get());
    }

    public static ContextStringFactory create(Provider<Context> contextProvider) {
        return new ContextStringFactory(contextProvider);
    }

    public static String provideString(Context context) {
        return Preconditions.checkNotNull(StorageModule.provideString(context),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
