/*
 * Contract for adding, removing and clearing BackendTask listeners.
 */
package app.backend;

import app.activity.BackendTask;

public interface ListenerRegistry {

	void addListener(BackendTask backendTask);

	void removeListener(BackendTask backendTask);

	void clear();
}
