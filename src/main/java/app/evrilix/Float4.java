/*
 * Holds four float components as an immutable value, with equality, hashing and text all built
 * from the four fields, which cannot change after construction.
 */
package app.evrilix;

import kotlin.jvm.internal.Intrinsics;

public final class Float4 {
    private final float x;
    private final float y;
    private final float z;
    private final float w;

    public Float4(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public final float getW() {
        return this.w;
    }

    public final float getX() {
        return this.x;
    }

    public final float getY() {
        return this.y;
    }

    public final float getZ() {
        return this.z;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Float4)) {
            return false;
        }
        Float4 that = (Float4) other;
        // Float.compare rather than == makes NaN equal to NaN and tells 0.0f from -0.0f, so
        // equality agrees with Float.hashCode below.
        if (Float.compare(this.x, that.x) != 0) {
            return false;
        }
        if (Float.compare(this.y, that.y) != 0) {
            return false;
        }
        if (Float.compare(this.z, that.z) != 0) {
            return false;
        }
        if (Float.compare(this.w, that.w) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the four component hashes in field order with multiplier 31, so values that are
        // equal under equals always hash alike.
        return ((((Float.hashCode(this.x) * 31) + Float.hashCode(this.y)) * 31) + Float.hashCode(this.z)) * 31
                + Float.hashCode(this.w);
    }

    @Override
    public String toString() {
        return "Float4(x=" + this.x + ", y=" + this.y + ", z=" + this.z + ", w=" + this.w + ")";
    }
}
