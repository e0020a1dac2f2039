/*
 * Single shared function object that turns a SyncResponse.Detail into its describe() text.
 * ImportAdapter uses it as the transform when joining an entry's details into one line.
 */
package app.timeline;

import app.model.SyncResponse;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DetailDescriber extends Lambda<CharSequence> implements Function1<SyncResponse.Detail, CharSequence> {
    public static final DetailDescriber INSTANCE;

    DetailDescriber() {
        super(1);
    }

    @Override
    public final CharSequence invoke(SyncResponse.Detail it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.describe();
    }

    static {
        DetailDescriber instance = new DetailDescriber();
        INSTANCE = instance;
    }
}
