/*
 * Adds clearing, insert-or-replace and removal to ActivityLoader.
 */
package activities;

public interface ActivityRepository extends ActivityLoader {

    void clear();

    void upsert(ActivityEntry entry);

    void remove(ActivityEntry entry);
}
