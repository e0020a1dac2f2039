/*
 * Turns key codes sent as local broadcasts into calls of a no-argument callback.
 * Companion.sendKeyEvent packs a code into an intent with action "key_event_action" and extra
 * "key_event_extra". Each controller whose register has run receives that intent through
 * LocalBroadcastManager, so only receivers in the same process see it. The receiver stays
 * registered until unregister is called, so the two calls should be paired.
 */
package app.keyevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VolumeKeyController {

	public static final Companion Companion = new Companion(null);
	/** Kotlin callers reach the facade under this name (Kotlin reads `Companion` as the nested class). */
	public static final Companion companion = Companion;

	private final Function0<Unit> callback;

	private LocalBroadcastManager localBroadcastManager;

	private final BroadcastReceiver receiver;

	public VolumeKeyController(Function0<Unit> callback) {
		Intrinsics.checkNotNullParameter(callback, "callback");
		this.callback = callback;
		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Intrinsics.checkNotNullParameter(context, "context");
				Intrinsics.checkNotNullParameter(intent, "intent");
				// A missing extra yields 0, which matches neither accepted code, so the callback
				// is skipped; only codes 24 and 25 invoke it.
				int keyEvent = intent.getIntExtra("key_event_extra", 0);
				if (keyEvent == 25 || keyEvent == 24) {
					VolumeKeyController.this.callback.invoke();
				}
			}
		};
	}

	public final Function0<Unit> getCallback() {
		return this.callback;
	}

	public final void register(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		// The manager is fetched once and kept, so unregister reaches the same instance;
		// unregister before any register finds null and does nothing.
		if (this.localBroadcastManager == null) {
			this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("key_event_action");
		LocalBroadcastManager manager = this.localBroadcastManager;
		if (manager != null) {
			manager.registerReceiver(this.receiver, intentFilter);
		}
	}

	public final void unregister() {
		LocalBroadcastManager manager = this.localBroadcastManager;
		if (manager != null) {
			manager.unregisterReceiver(this.receiver);
		}
	}
	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		public final void sendKeyEvent(Context context, int keyEvent) {
			Intrinsics.checkNotNullParameter(context, "context");
			// The action and extra name must match the filter in register and the lookup in
			// onReceive, or no controller reacts.
			Intent intent = new Intent("key_event_action");
			intent.putExtra("key_event_extra", keyEvent);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
}
