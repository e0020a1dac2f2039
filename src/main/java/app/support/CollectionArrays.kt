/*
 * Copies a collection into arrays, using size() to pre-size them. It still handles iterators that
 * yield more or fewer elements than that size. toObjectArray always returns a new Object array, or
 * a shared empty one. toTypedArray reuses the caller's array when it is large enough and otherwise
 * allocates one of the same component type. When more elements arrive, both grow the array by
 * about half. When fewer arrive, they trim it.
 */
package app.support

// Collections

private val EMPTY_ARRAY = arrayOfNulls<Any?>(0)

public fun Collection<*>.toObjectArray(): Array<Any?> {
    var result: Array<Any?>

    val size = this.size
    if (size == 0) return EMPTY_ARRAY

    val it = this.iterator()
    if (!it.hasNext()) return EMPTY_ARRAY

    result = arrayOfNulls<Any>(size)
    var i = 0

    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result

            // Example: i=4 gives (13)>>>1 = 6. A result not larger than i is capped at
            // Integer.MAX_VALUE - 2.
            var newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                // overflow
                if (i >= Integer.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Integer.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        }
        else if (!it.hasNext()) {
            // Fewer elements than size() were yielded, so a copy holding exactly i elements is
            // returned.
            result = result.copyOf(i)
            return result
        }
    }
}

public fun <T> Collection<T>.toTypedArray(array: Array<T?>): Array<T?> {
    val size = this.size
    if (size == 0) {
        if (array.isNotEmpty()) {
            // Nulls only slot 0 of the caller's array; the other slots keep their contents.
            array[0] = null
        }
        return array
    }

    val it = this.iterator()
    if (!it.hasNext()) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }

    @Suppress("UNCHECKED_CAST")
    var result: Array<T?> = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType!!, size) as Array<T?>
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result;

            var newSize = (i * 3 + 1).ushr(1);
            if (newSize <= i) {
                // overflow
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError();
                newSize = Int.MAX_VALUE - 2;
            }
            result = java.util.Arrays.copyOf(result, newSize);
        } else if (!it.hasNext()) {
            // Only the caller's array gets a null terminator after the last element; an allocated
            // array is trimmed to i instead.
            if (result === array) {
                // mark the end of the elements, as Collection.toArray does
                result[i] = null
                return result;
            }

            return result.copyOf(i);
        }
    }
}
