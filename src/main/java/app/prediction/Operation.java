package app.prediction;

/**
 * A unit of background work of the prediction model.
 */
public abstract class Operation {
    public Operation() {
    }
}
