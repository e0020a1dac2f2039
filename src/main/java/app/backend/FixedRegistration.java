/*
 * A Registration that counts as registered from the start, holding credentials given at
 * construction; register never contacts a server and only hands those credentials to a non-null
 * listener.
 */
package app.backend;

import kotlin.jvm.internal.Intrinsics;

public final class FixedRegistration
	implements Registration
{
	private final ServerCredentials access;
	private final boolean registered;

	public FixedRegistration(ServerCredentials initialAccess)
	{
		Intrinsics.checkNotNullParameter(initialAccess, "initialAccess");
		this.access = initialAccess;
		this.registered = true;
	}

	public ServerCredentials getAccess()
	{
		return access;
	}

	public boolean isRegistered()
	{
		return registered;
	}

	public void register(RegistrationListener listener, boolean async)
	{
		if (listener != null) {
			ServerCredentials credentials = getAccess();
			// access is final and was null-checked in the constructor, so this check always
			// passes.
			Intrinsics.checkNotNull(credentials);
			listener.onSuccess(credentials);
		}
	}
}
