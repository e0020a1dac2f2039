/*
 * Retrofit service with a single POST to the register path, answered with ServerCredentials.
 */
package app.backend;

import retrofit2.Call;
import retrofit2.http.POST;

public interface RegistrationApi {

	@POST("register")
	Call<ServerCredentials> register();
}
