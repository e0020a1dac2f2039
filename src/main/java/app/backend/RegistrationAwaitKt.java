/*
 * Suspending bridge that turns a Registration's callback-based register into a coroutine result.
 * An already registered instance resumes at once with its credentials. Any other instance
 * registers asynchronously and resumes with the credentials or the failure it reports.
 */
package app.backend;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlin.jvm.internal.Intrinsics;

public final class RegistrationAwaitKt {
	public static final Object awaitAccess(Registration registration, Continuation continuation) throws Throwable {
		SafeContinuation safeContinuation = new SafeContinuation(IntrinsicsKt.intercepted(continuation));
		final Continuation resumeTarget = safeContinuation;
		if (registration.isRegistered()) {
			ServerCredentials access = registration.getAccess();
			Intrinsics.checkNotNull(access);
			safeContinuation.resumeWith(access);
		} else {
			registration.register(new RegistrationListener() {
				@Override
				public void onError(Throwable error) {
					Intrinsics.checkNotNullParameter(error, "error");
					resumeTarget.resumeWith(ResultKt.createFailure(error));
				}

				@Override
				public void onSuccess(ServerCredentials access) {
					Intrinsics.checkNotNullParameter(access, "access");
					resumeTarget.resumeWith(access);
				}
			}, true);
		}
		// If a listener already resumed synchronously, as FixedRegistration does, the value is
		// returned directly. Otherwise COROUTINE_SUSPENDED is returned and the caller waits for
		// the listener callback.
		Object result = safeContinuation.getOrThrow();
		if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
			DebugProbesKt.probeCoroutineSuspended(continuation);
		}
		return result;
	}
}
