/*
 * Names the ways a test strip can be detected, each with a lowercase text label. The companion's
 * parse turns a label back into a value, and applyCorrection moves OpenCV to its corrected variant
 * when correction is requested.
 */
package com.evvazo.capture;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum DetectionType {
    Manual("manual"),
    OpenCV("opencv"),
    OpenCVwithCorrection("opencv+correction");

    private final String label;
    DetectionType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public static final DetectionTypeCompanion companion = new DetectionTypeCompanion(null);

    public static final class DetectionTypeCompanion {
        private DetectionTypeCompanion() {}

        public DetectionTypeCompanion(@Nullable DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final DetectionType parse(@Nullable String s) {
            // Null, empty or whitespace-only input returns Manual without trying to match.
            if (s != null && !StringsKt.isBlank((CharSequence)s)) {
                //noinspection ConstantConditions
                String value = ((CharSequence)s).toString().toLowerCase(Locale.ROOT);
                if (Intrinsics.areEqual((Object)value, (Object)DetectionType.Manual.getLabel())) {
                    return DetectionType.Manual;
                }
                if (Intrinsics.areEqual((Object)value, (Object)DetectionType.OpenCV.getLabel())) {
                    return DetectionType.OpenCV;
                }
                if (Intrinsics.areEqual((Object)value, (Object)DetectionType.OpenCVwithCorrection.getLabel())) {
                    return DetectionType.OpenCVwithCorrection;
                }
                // An unrecognised label also falls back to Manual, so parse never throws and never
                // returns null.
                return DetectionType.Manual;
            }
            return DetectionType.Manual;
        }

        public final DetectionType applyCorrection(DetectionType originalDetectionType, boolean shouldCorrect) {
            // A null input is treated as Manual, so the result is never null.
            DetectionType subject = originalDetectionType == null ? DetectionType.Manual : originalDetectionType;
            if (!shouldCorrect) {
                return subject;
            }

            // Only OpenCV is changed; Manual and OpenCVwithCorrection come back unchanged even
            // when shouldCorrect is true.
            switch (subject) {

                case OpenCV:
                    subject = DetectionType.OpenCVwithCorrection;
                    break;
            }

            return subject;
        }

    }
 }
