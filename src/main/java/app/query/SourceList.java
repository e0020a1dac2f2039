/*
 * Holds a set of Source objects and reads their CaptureConfig slots through snapshots. snapshot
 * copies the current items into a Snapshot. Each of its collect methods calls one slot getter on
 * every source, in the copy's order, and keeps the non-null results. Changes to the set after
 * snapshot do not reach an existing Snapshot.
 */
package app.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.MultiValueSet;

public final class SourceList extends MultiValueSet<Source> {
    /**
     * With no arguments, as in empty(), the set starts empty.
     */
    public SourceList(Source... ss) {
        addAll(Arrays.asList(ss));
    }
    public static SourceList empty() {
        return new SourceList();
    }

    @Override
    public MultiValueSet<Source> clone() {
        // The copy is a new SourceList filled from getAllItems(). The Source objects themselves are
        // shared, not cloned.
        final MultiValueSet<Source> copy = SourceList.empty();
        copy.addAll(getAllItems());
        return copy;
    }

    public Snapshot snapshot() {
        return new Snapshot(getAllItems());
    }

    public final static class Snapshot {
        private final List<Source> items = new ArrayList<>();
        /**
         * Copies the items into a list it owns, so later additions to or removals from the passed
         * list do not change what the collectors see.
         */
        Snapshot(final List<Source> src) {
            for (Source i : src) {
                items.add(i);
            }
        }

        /**
         * Example: for sources A, B and C where B.primary() is null, the result is [A's config,
         * C's config]; an empty snapshot yields an empty list.
         */
        public List<CaptureConfig> collectPrimary() {
            final List<CaptureConfig> result = new LinkedList<>();
            for (Source s : items) {
                final CaptureConfig i = s.primary();
                if (i != null) {
                    result.add(i);
                }
            }
            return result;
        }
        public List<CaptureConfig> collectSecondary() {
            final List<CaptureConfig> result = new LinkedList<>();
            for (Source s : items) {
                final CaptureConfig i = s.secondary();
                if (i != null) {
                    result.add(i);
                }
            }
            return result;
        }
        public List<CaptureConfig> collectTertiary() {
            final List<CaptureConfig> result = new LinkedList<>();
            for (Source s : items) {
                final CaptureConfig i = s.tertiary();
                if (i != null) {
                    result.add(i);
                }
            }
            return result;
        }
        public List<CaptureConfig> collectFallback() {
            final List<CaptureConfig> result = new LinkedList<>();
            for (Source s : items) {
                final CaptureConfig i = s.fallback();
                if (i != null) {
                    result.add(i);
                }
            }
            return result;
        }
    }
}
