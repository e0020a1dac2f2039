/*
 * Immutable triple of floats, which ColorSpaceConverter uses for matrix columns and for a pixel's
 * RGB multiplied by them. Equality and hashing follow Vector2: each component is compared with
 * Float.compare, and the floatToIntBits values are folded by 31 in x, y, z order, so swapping
 * components generally changes the hash. toString labels the value "Float3".
 */
package app.evrilix;

import kotlin.jvm.internal.Intrinsics;

public final class Vector3 {
    private final float x;
    private final float y;
    private final float z;

    public final float getX() {
        return this.x;
    }

    public final float getY() {
        return this.y;
    }

    public final float getZ() {
        return this.z;
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public int hashCode() {
        return (Float.floatToIntBits(this.x) * 31 + Float.floatToIntBits(this.y)) * 31 + Float.floatToIntBits(this.z);
    }

    @Override
    public String toString() {
        return "Float3(x=" + this.x + ", y=" + this.y + ", z=" + this.z + ")";
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Vector3) {
                Vector3 vector = (Vector3)other;
                return Float.compare(this.x, vector.x) == 0 && Float.compare(this.y, vector.y) == 0 && Float.compare(this.z, vector.z) == 0;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
