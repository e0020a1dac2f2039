/*
 * Defines the contract for camera focusing. Callers read the camera state, set weighted metering
 * areas, reset or cancel focusing, and register a listener that is told whether focus was reached.
 */
package app.camera2;

import android.graphics.Rect;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public interface FocusController {

    CameraInfo getState();
    boolean isFocusing();
    void resetFocus();
    void cancelFocus();
    boolean setFocusAreas(List<MeteringArea> areas);
    void setFocusListener(FocusListener focusListener);

    /**
     * Value pair of a rectangle and a weight; equals and hashCode both use the two fields, so
     * equal rects with different weights are unequal.
     */
    final class MeteringArea {
        private final Rect rect;
        private final int weight;

        public MeteringArea(Rect rect, int weight) {
            Intrinsics.checkNotNullParameter(rect, "rect");

            this.rect = rect;
            this.weight = weight;
        }

        public final Rect getRect() {
            return this.rect;
        }

        public final int getWeight() {
            return this.weight;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof MeteringArea)) {
                return false;
            } else {
                MeteringArea area = (MeteringArea) other;
                if (!Intrinsics.areEqual(this.rect, area.rect)) {
                    return false;
                } else {
                    return this.weight == area.weight;
                }
            }
        }

        @Override
        public int hashCode() {
            // Computes rect hash times 31 plus weight, e.g. rect hash 10 and weight 5 give 315.
            return this.rect.hashCode() * 31 + this.weight;
        }

        @Override
        public String toString() {
            return "Area(rect=" + this.rect + ", weight=" + this.weight + ")";
        }
    }

    interface FocusListener {
        void onFocusChanged(boolean isFocused);
    }
}
