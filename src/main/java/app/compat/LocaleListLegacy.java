/*
 * A fixed array of locales with bounds-checked lookup and element-by-element equality.
 */
package app.compat;

import java.util.Arrays;
import java.util.Locale;

/** The locale list before API 24 (no android.os.LocaleList): a plain copy of the locales. */
final class LocaleListLegacy implements LocaleListInterface {
    private final Locale[] list;

    LocaleListLegacy(final Locale... locales) {
        // Cloned so later changes to the caller's array do not reach this list.
        this.list = locales.clone();
    }

    @Override
    public Locale get(final int index) {
        // A negative index or one past the end gives null instead of throwing.
        return index >= 0 && index < list.length ? list[index] : null;
    }

    @Override
    public Object unwrap() {
        return list;
    }

    @Override
    public boolean equals(final Object other) {
        // Equal only to a wrapper whose unwrapped value is a Locale array with the same locales in
        // the same order.
        return other instanceof LocaleListInterface
                && ((LocaleListInterface) other).unwrap() instanceof Locale[]
                && Arrays.equals(list, (Locale[]) ((LocaleListInterface) other).unwrap());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(list);
    }

    @Override
    public String toString() {
        return Arrays.toString(list);
    }
}
