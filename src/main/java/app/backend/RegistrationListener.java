/*
 * Callback that receives either the registered credentials or the error that ended registration.
 */
package app.backend;

public interface RegistrationListener
{
    void onSuccess(ServerCredentials access);

    void onError(Throwable throwable);
}
