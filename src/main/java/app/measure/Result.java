package app.measure;

/**
 * A computed value together with the model error met while computing it; either may be null.
 */
public final class Result<T> {
    private final T value;
    private final ModelError error;

    public Result(T value, ModelError error) {
        this.value = value;
        this.error = error;
    }

    public T value() {
        return value;
    }

    public ModelError error() {
        return error;
    }
}
