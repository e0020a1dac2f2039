package app.compat;

import android.os.LocaleList;

import java.util.Locale;

final class LocaleListPlatform implements LocaleListInterface {
    private final LocaleList list;

    LocaleListPlatform(final LocaleList list) {
        this.list = list;
    }

    @Override
    public Locale get(final int index) {
        return list.get(index);
    }

    @Override
    public Object unwrap() {
        return list;
    }

    @Override
    public boolean equals(final Object other) {
        // Only another LocaleListInterface can be equal. The lists are equal when its
        // unwrapped object equals this LocaleList.
        return other instanceof LocaleListInterface
                && list.equals(((LocaleListInterface) other).unwrap());
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
