package app.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import u.Item;
import u.ListBase;

public final class SourceList extends ListBase<Source> {
    /**
     * With no arguments this builds an empty list, which is exactly what empty() does.
     */
    public SourceList(Source... ss) {
        addItems(Arrays.asList(ss));
    }
    public static SourceList empty() {
        return new SourceList();
    }

    @Override
    public ListBase<Source> clone() {
        // The copy is a new SourceList filled from getItems(). The Source objects themselves are
        // shared, not cloned.
        final ListBase<Source> copy = SourceList.empty();
        copy.addItems(getItems());
        return copy;
    }

    /**
     * The snapshot keeps its own ArrayList. Adding or removing sources in this list afterwards
     * does not change what a snapshot collects.
     */
    public Snapshot snapshot() {
        return new Snapshot(getItems());
    }

    public final static class Snapshot {
        private final List<Source> items = new ArrayList<>();
        Snapshot(final List<Source> src) {
            for (Source i : src) {
                items.add(i);
            }
        }

        /**
         * Each collector keeps source order and leaves out sources that return null. It returns an
         * empty list when no source contributes.
         */
        public List<Item> collectPrimary() {
            final List<Item> result = new LinkedList<>();
            for (Source s : items) {
                final Item i = s.primary();
                if (i != null) {
                    result.add(i);
                }
            }
            return result;
        }
        public List<Item> collectSecondary() {
            final List<Item> result = new LinkedList<>();
            for (Source s : items) {
                final Item i = s.secondary();
                if (i != null) {
                    result.add(i);
                }
            }
            return result;
        }
        public List<Item> collectTertiary() {
            final List<Item> result = new LinkedList<>();
            for (Source s : items) {
                final Item i = s.tertiary();
                if (i != null) {
                    result.add(i);
                }
            }
            return result;
        }
        public List<Item> collectFallback() {
            final List<Item> result = new LinkedList<>();
            for (Source s : items) {
                final Item i = s.fallback();
                if (i != null) {
                    result.add(i);
                }
            }
            return result;
        }
    }
}
