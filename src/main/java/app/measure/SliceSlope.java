package app.measure;

import app.model.Moment;

/**
 * The regression of one measurement window, dated at the window's last moment.
 */
public final class SliceSlope {
    private final Moment date;
    private final Regression regression;

    public SliceSlope(Moment date, Regression regression) {
        this.date = date;
        this.regression = regression;
    }

    public Moment getDate() {
        return date;
    }

    public Regression getRegression() {
        return regression;
    }
}
