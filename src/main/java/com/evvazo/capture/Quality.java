/*
 * Ranks a measurement by score: negatives mark failed reads, Unknown is zero, and Poor through
 * Perfect run one to five.
 */
package com.evvazo.capture;

/**
 * Computed quality of test strip measurement.
 */
public enum Quality {
    UpsideDown(-1), Invalid(-2), Unusable(-3), Unknown(0), Poor(1), Fair(2), Good(3), VeryGood(4), Perfect(5);

    private final int score;

    Quality(int score) {
        this.score = score;
    }

    public final int getScore() {
        return this.score;
    }
}
