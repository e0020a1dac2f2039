/*
 * Contract shared by fixed and server-backed registrations: read credentials, report registration
 * state, and register, with the outcome delivered to a listener and an async flag.
 */
package app.backend;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public interface Registration {

	ServerCredentials getAccess();

	boolean isRegistered();

	void register(RegistrationListener listener, boolean async) throws InterruptedException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException;
}
