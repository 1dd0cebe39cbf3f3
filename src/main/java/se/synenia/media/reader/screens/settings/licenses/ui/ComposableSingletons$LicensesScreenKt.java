/*
 * Row function for the licenses list: it draws LicenseRow for the entry with the given composer,
 * passing 0 as its changed flags, and returns Unit.
 */
package se.synenia.media.reader.screens.settings.licenses.ui;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import unnamed.LicenseEntry;

/** The licenses list's row content (ArgBoundFunction kind 4). */
public final class ComposableSingletons$LicensesScreenKt {

    public static Object licenseRow(LicenseEntry entry, Composer composer, int changed) {
        LicensesKt.LicenseRow(entry, composer, 0);
        return Unit.INSTANCE;
    }
}
