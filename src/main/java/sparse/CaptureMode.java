package sparse;

/**
 * Array helpers of {@link SparseMap} (the same job as androidx.collection's package-private
 * ContainerHelpers): shared empty arrays, growth sizes and a binary search over sorted int keys.
 */
final class CaptureMode {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    private CaptureMode() {
    }

    /**
     * A capacity of at least {@code need} ints whose byte size is a power of two less 12 (room for
     * an array header), so grown arrays fit allocator buckets.
     */
    static int idealIntArraySize(int need) {
        int bytes = need * 4;
        for (int shift = 4; shift < 32; shift++) {
            int candidate = (1 << shift) - 12;
            if (bytes <= candidate) {
                return candidate / 4;
            }
        }
        return need;
    }

    /**
     * The index of {@code value} among the first {@code size} sorted keys, or, when absent, the
     * bitwise complement of the index where it would be inserted.
     */
    static int binarySearch(int[] keys, int size, int value) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int key = keys[mid];
            if (key < value) {
                low = mid + 1;
            } else if (key > value) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return ~low;
    }
}
