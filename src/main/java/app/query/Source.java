package app.query;

import u.Item;

/**
 * Every accessor returns null by default, and Snapshot skips a null result when collecting.
 */
public abstract class Source {
    public Item primary() {
        return null;
    }

    public Item secondary() {
        return null;
    }

    public Item tertiary() {
        return null;
    }

    public Item fallback() {
        return null;
    }

}
