/*
 * Lists four detection states, each declared with a numeric code from 0 to 3.
 */
package com.evvazo.detector.controls;

public enum DetectionState {
    Undefined(0),
    Waiting(1),
    Successful(2),
    Failed(3);

    DetectionState(int code) {
    }
}
