/*
 * An unchecked exception that carries only a message.
 */
package app.exception;

public final class ResponseReadException extends RuntimeException {
    public ResponseReadException(String message) {
        super(message);
    }
}
