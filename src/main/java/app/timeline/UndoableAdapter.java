/*
 * Adapters that remove rows by position and restore the latest removal.
 */
package app.timeline;

import android.content.Context;

public interface UndoableAdapter {
    Context getContext();

    boolean undoRemove();

    Object removeAt(int n);

    boolean hasPendingRemoval();

    void refreshItem(int n);
}
