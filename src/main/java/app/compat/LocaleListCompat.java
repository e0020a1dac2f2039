/*
 * Wraps a list of locales behind LocaleListInterface. It uses android.os.LocaleList on API 24 and
 * newer, where that class exists, and LocaleListLegacy before that. Indexing, equality, hashing
 * and text all delegate to the wrapped implementation.
 */
package app.compat;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    static {
        // Builds and discards an empty list when the class loads.
        forLocales();
    }

    private LocaleListInterface impl;

    private LocaleListCompat(final LocaleListInterface impl) {
        this.impl = impl;
    }

    public static LocaleListCompat forLocales(final Locale... locales) {
        if (Build.VERSION.SDK_INT >= 24) {
            return wrap(new LocaleList(locales));
        } else {
            return new LocaleListCompat(new LocaleListLegacy(locales));
        }
    }

    /**
     * Splits on '-' if the tag has one, otherwise on '_', and maps up to three parts to language,
     * country and variant; any further parts are dropped. Because split with -1 keeps trailing
     * empties, "en-US-POSIX" gives (en, US, POSIX), "pt_BR" gives (pt, BR), "en-" gives (en, "")
     * and "fr" gives (fr).
     */
    static Locale parseLanguageTag(final String tag) {
        if (tag.contains("-")) {
            final String[] split = tag.split("-", -1);
            if (split.length > 2) {
                return new Locale(split[0], split[1], split[2]);
            } else if (split.length > 1) {
                return new Locale(split[0], split[1]);
            } else if (split.length == 1) {
                return new Locale(split[0]);
            }
        } else if (!tag.contains("_")) {
            return new Locale(tag);
        } else {
            final String[] split = tag.split("_", -1);
            if (split.length > 2) {
                return new Locale(split[0], split[1], split[2]);
            } else if (split.length > 1) {
                return new Locale(split[0], split[1]);
            } else if (split.length == 1) {
                return new Locale(split[0]);
            }
        }
        throw new IllegalArgumentException("Can not parse language tag: [" + tag + "]");
    }

    public static LocaleListCompat wrap(final LocaleList locales) {
        return new LocaleListCompat(new LocaleListPlatform(locales));
    }

    public Locale localeAt(final int index) {
        return this.impl.get(index);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof LocaleListCompat
                && this.impl.equals(((LocaleListCompat) other).impl);
    }

    @Override
    public int hashCode() {
        return this.impl.hashCode();
    }

    @Override
    public String toString() {
        return this.impl.toString();
    }
}
