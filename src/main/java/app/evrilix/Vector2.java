/*
 * Immutable pair of floats, which ColorSpaceConverter uses for a pixel's projected chromaticity.
 * equals compares each part with Float.compare, so NaN equals NaN and 0.0f differs from -0.0f, and
 * hashCode uses Float.floatToIntBits to agree with that. toString labels the value "Float2".
 */
package app.evrilix;

import kotlin.jvm.internal.Intrinsics;

public final class Vector2 {
    private final float x;
    private final float y;

    public final float getX() {
        return this.x;
    }

    public final float getY() {
        return this.y;
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(this.x) * 31 + Float.floatToIntBits(this.y);
    }

    @Override
    public String toString() {
        return "Float2(x=" + this.x + ", y=" + this.y + ")";
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Vector2) {
                Vector2 vector = (Vector2)other;
                return Float.compare(this.x, vector.x) == 0 && Float.compare(this.y, vector.y) == 0;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
