/*
 * Kinds of marking a test strip can carry.
 */
package com.evvazo.capture;

// value = 0,1,2
public enum StripMarking {
    None,
    MarkedStrip,
    HandleColors
}
