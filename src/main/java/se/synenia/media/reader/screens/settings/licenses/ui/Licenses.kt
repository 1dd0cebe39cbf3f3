/*
 * Reads the bundled licenses JSON and draws it. appLibs decodes the raw resource with
 * LibsSerializer, and LicensesScreen by default decodes it once per context through remember. Each
 * entry is drawn through ArgBoundFunction kind 4, the row function that calls LicenseRow.
 */
package se.synenia.media.reader.screens.settings.licenses.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.Json
import se.synenia.media.reader.R
import unnamed.ArgBoundFunction
import unnamed.LicenseEntry
import unnamed.Libs
import unnamed.LibsSerializer

/** The libraries the app is built with and their licenses, from the data file res/raw/licenses.json. */
fun appLibs(context: Context): Libs = context.resources.openRawResource(R.raw.licenses).use {
    // use closes the stream even when decoding throws; the whole file is read into one string
    // first.
    Json.decodeFromString(LibsSerializer.INSTANCE, it.reader().readText())
}

/** The licenses screen: one row per library, scrolling. */
@Composable
fun LicensesScreen(entries: List<LicenseEntry> = LocalContext.current.let { remember(it) { appLibs(it).libraries } }) =
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(stringResource(R.string.licenses_title), style = MaterialTheme.typography.titleLarge)
        // The unchecked cast turns each bound function object into a composable lambda, which is
        // then called in place.
        @Suppress("UNCHECKED_CAST")
        entries.forEach { (ArgBoundFunction(it, 4) as @Composable () -> Unit)() }
    }

/** A library's row: its name over its license. */
@Composable
fun LicenseRow(entry: LicenseEntry) = Column(Modifier.padding(vertical = 8.dp)) {
    Text(entry.name, style = MaterialTheme.typography.titleMedium)
    Text(entry.license)
}
