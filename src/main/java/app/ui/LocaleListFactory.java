/*
 * Wraps a locale array in a LocaleList, used by LocaleBaseActivity's API 24+ branch.
 */
package app.ui;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListFactory {

    public static LocaleList toLocaleList(Locale[] locales) {
        return new LocaleList(locales);
    }
}
