/*
 * Copies the first plane of an Image into a new byte array sized by the buffer's capacity, reading
 * from the buffer's current position.
 */
package imaging;

import android.media.Image;

import kotlin.jvm.internal.Intrinsics;

import java.nio.ByteBuffer;

public final class ImageBytesKt {
    public static final byte[] toBytes(Image image) {
        Intrinsics.checkNotNullParameter(image, "<this>");
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bArr = new byte[buffer.capacity()];
        buffer.get(bArr);
        return bArr;
    }
}
