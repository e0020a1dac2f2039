/*
 * Three-valued enum where each constant carries a lowercase label. The nested parser turns free
 * text into a constant: it accepts either a constant's digit or its label and falls back to
 * Unknown for anything else. Parsing never throws, so callers always get a constant back.
 */
package activities;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Locale;

public enum CaptureKind {
    Unknown(0, "unknown"),
    FinalResult(1, "result"),
    RawCapture(2, "capture");
    public static final CaptureKindParser parser = new CaptureKindParser(null);
    private final String label;

    /**
     * The int argument is not stored; only the label is kept. The parser maps the digits to
     * constants on its own.
     */
    CaptureKind(int i, String str) {
        this.label = str;
    }

    public final String getLabel() {
        return this.label;
    }

    public static final class CaptureKindParser {
        private CaptureKindParser() {
        }

        public /* synthetic */ CaptureKindParser(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Matches the text case-insensitively against the digits 0 to 2 and then the labels, and
         * returns Unknown for null, blank or unmatched text. Examples: "CAPTURE" lowercases to
         * "capture" and gives RawCapture, "1" gives FinalResult, "7" gives Unknown, and " result"
         * also gives Unknown because surrounding spaces are not trimmed.
         */
        public final CaptureKind fromString(String str) {
            CaptureKind captureKind;
            if (str == null || StringsKt.isBlank(str)) {
                return CaptureKind.Unknown;
            }
            // Locale.ROOT makes the lowercasing the same whatever the device locale, so label
            // matching does not depend on user settings.
            String lowerCase = str.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "(this as java.lang.Strin\u2026.toLowerCase(Locale.ROOT)");
            if (Intrinsics.areEqual(lowerCase, "0")) {
                captureKind = CaptureKind.Unknown;
            } else if (Intrinsics.areEqual(lowerCase, "1")) {
                captureKind = CaptureKind.FinalResult;
            } else if (Intrinsics.areEqual(lowerCase, "2")) {
                captureKind = CaptureKind.RawCapture;
            } else {
                CaptureKind captureKind2 = CaptureKind.Unknown;
                if (Intrinsics.areEqual(lowerCase, captureKind2.getLabel())) {
                    captureKind = captureKind2;
                } else {
                    CaptureKind captureKind3 = CaptureKind.FinalResult;
                    if (Intrinsics.areEqual(lowerCase, captureKind3.getLabel())) {
                        captureKind = captureKind3;
                    } else {
                        CaptureKind captureKind4 = CaptureKind.RawCapture;
                        if (Intrinsics.areEqual(lowerCase, captureKind4.getLabel())) {
                            captureKind = captureKind4;
                        } else {
                            // Text that matches nothing falls back to Unknown.
                            captureKind = captureKind2;
                        }
                    }
                }
            }
            return captureKind;
        }
    }
}
