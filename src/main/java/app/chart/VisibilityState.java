/*
 * Three visibility states: hidden, used or unused.
 */
package app.chart;

public enum VisibilityState {
    Hidden, Used, Unused;
}
