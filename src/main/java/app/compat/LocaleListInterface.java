/*
 * Indexed locale access plus the underlying list object it wraps.
 */
package app.compat;

import java.util.Locale;

interface LocaleListInterface {
    Locale get(int index);

    Object unwrap();
}
