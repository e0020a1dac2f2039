/*
 * Maps int keys to values using two parallel arrays sorted by key, where only the first count
 * slots are in use. Lookups binary-search those slots, and inserts shift later entries right. A
 * slot holding the tombstone object counts as empty, and needsCompact makes size, keyAt, valueAt,
 * indexOfValue and toString run compact first, so indexes 0 to size()-1 cover only live entries.
 * put reuses a tombstoned slot at the insertion point, and both put and append compact before
 * growing the arrays when needsCompact is set.
 */
package sparse;

public class SparseMap<E> implements Cloneable {
    // Marks a slot whose entry was removed but not yet compacted away.
    private static final Object tombstone = new Object();

    /**
     * This counts used slots, live or tombstoned, and every slot at index count or above is
     * unused.
     */
    private int count;
    /**
     * This is cleared by compact and clear, and while it is true the index-based reads compact
     * before they look at the arrays.
     */
    private boolean needsCompact = false;
    private int[] keys;
    private Object[] values;

    public SparseMap() {
        this(10);
    }

    public SparseMap(int initialCapacity) {
        // A capacity of zero shares the CaptureMode empty arrays, and the first insert then
        // allocates new arrays.
        if (initialCapacity == 0) {
            this.keys = CaptureMode.EMPTY_INTS;
            this.values = CaptureMode.EMPTY_OBJECTS;
        } else {
            initialCapacity = CaptureMode.idealIntArraySize(initialCapacity);
            this.keys = new int[initialCapacity];
            this.values = new Object[initialCapacity];
        }
    }

    // Drops tombstoned slots and packs the remaining entries to the front.
    private void compact() {
        // This keeps key order while removing tombstones. For example, values [a, T, b] with count
        // 3 become [a, b, null] with count 2.
        int n = this.count;
        int[] keys = this.keys;
        Object[] values = this.values;
        int o = 0;
        for (int i = 0; i < n; i++) {
            Object val = values[i];
            if (val != tombstone) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    // The vacated slot is nulled so the array does not hold an extra reference to
                    // the moved value.
                    values[i] = null;
                }
                o++;
            }
        }
        this.needsCompact = false;
        this.count = o;
    }

    public void append(int key, E value) {
        // A key that is not greater than the last key would break the sort order, so it goes
        // through put. For example, with keys [3, 7], append(5) calls put, while append(9) stores
        // 9 at index 2.
        if (this.count != 0 && key <= this.keys[this.count - 1]) {
            put(key, value);
            return;
        }
        // Compacting a full array may free slots, so it can avoid growing.
        if (this.needsCompact && this.count >= this.keys.length) {
            compact();
        }
        int pos = this.count;
        if (pos >= this.keys.length) {
            // New arrays get their size from idealIntArraySize, and the whole old arrays are
            // copied into them.
            int n = CaptureMode.idealIntArraySize(pos + 1);
            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];
            System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, nvalues, 0, this.values.length);
            this.keys = nkeys;
            this.values = nvalues;
        }
        this.keys[pos] = key;
        this.values[pos] = value;
        this.count = pos + 1;
    }

    /**
     * Values are nulled so they are no longer referenced, while keys are left alone because count
     * bounds what is read.
     */
    public void clear() {
        int n = this.count;
        Object[] values = this.values;
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        this.count = 0;
        this.needsCompact = false;
    }

    /**
     * The copy has its own key and value arrays, but it shares the value objects themselves with
     * the original.
     */
    @Override
    public SparseMap<E> clone() {
        try {
            SparseMap<E> clone = (SparseMap) super.clone();
            clone.keys = (int[]) this.keys.clone();
            clone.values = (Object[]) this.values.clone();
            return clone;
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    public E get(int key) {
        return getOrDefault(key, null);
    }

    /**
     * Only the first count slots are searched, and a tombstoned slot counts as missing, so the
     * default is returned in that case as well.
     */
    public E getOrDefault(int key, E valueIfKeyNotFound) {
        int i = CaptureMode.binarySearch(this.keys, this.count, key);
        if (i < 0 || this.values[i] == tombstone) {
            return valueIfKeyNotFound;
        }
        return (E) this.values[i];
    }

    /**
     * This compares by identity (==) rather than equals, and returns -1 when nothing matches.
     */
    public int indexOfValue(E value) {
        if (this.needsCompact) {
            compact();
        }
        for (int i = 0; i < this.count; i++) {
            if (this.values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The index must be below size(). An index past the array length throws
     * ArrayIndexOutOfBoundsException.
     */
    public int keyAt(int index) {
        if (this.needsCompact) {
            compact();
        }
        return this.keys[index];
    }

    public void put(int key, E value) {
        // An existing key has its value overwritten in place. For example, with keys [2, 5, 9],
        // put(6) gets insertion point 2, moves 9 to index 3, and gives [2, 5, 6, 9].
        int i = CaptureMode.binarySearch(this.keys, this.count, key);
        if (i >= 0) {
            this.values[i] = value;
            return;
        }
        // A negative search result is treated as the bitwise complement of the insertion point.
        i = ~i;
        // Reuse a tombstoned slot at the insertion point if there is one.
        if (i < this.count && this.values[i] == tombstone) {
            this.keys[i] = key;
            this.values[i] = value;
            return;
        } else if (this.needsCompact && this.count >= this.keys.length) {
            compact();
            // Compacting shifts entries left, so the insertion point is searched for again.
            i = ~CaptureMode.binarySearch(this.keys, this.count, key);
        }
        if (this.count >= this.keys.length) {
            int n = CaptureMode.idealIntArraySize(this.count + 1);
            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];
            System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, nvalues, 0, this.values.length);
            this.keys = nkeys;
            this.values = nvalues;
        }
        // This shifts the entries from i onward one slot to the right to open slot i, and there is
        // nothing to shift when i equals count.
        if (this.count - i != 0) {
            System.arraycopy(this.keys, i, this.keys, i + 1, this.count - i);
            System.arraycopy(this.values, i, this.values, i + 1, this.count - i);
        }
        this.keys[i] = key;
        this.values[i] = value;
        this.count++;
    }

    public int size() {
        if (this.needsCompact) {
            compact();
        }
        return this.count;
    }

    public E valueAt(int index) {
        if (this.needsCompact) {
            compact();
        }
        return (E) this.values[index];
    }

    @Override
    public String toString() {
        // size() compacts first, so the loop reads only live entries.
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(this.count * 28);
        buffer.append('{');
        for (int i = 0; i < this.count; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(keyAt(i));
            buffer.append('=');
            Object value = valueAt(i);
            // A map that contains itself is written as "(this Map)" rather than by calling its own
            // toString again, which would never end.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
