/*
 * An unchecked exception that carries only a message.
 */
package app.exception;

public final class ServerErrorException extends RuntimeException {
    public ServerErrorException(String message) {
        super(message);
    }
}
