package se.synenia.media.reader.screens.settings.licenses.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import se.synenia.media.reader.R
import unnamed.ArgBoundFunction
import unnamed.LicenseEntry

/** The libraries the app is built with. */
val appLicenses = listOf(
    LicenseEntry("AndroidX", "Apache License 2.0"), LicenseEntry("Jetpack Compose", "Apache License 2.0"),
    LicenseEntry("Kotlin", "Apache License 2.0"), LicenseEntry("Koin", "Apache License 2.0"),
    LicenseEntry("RxJava", "Apache License 2.0"), LicenseEntry("Joda-Time", "Apache License 2.0"),
    LicenseEntry("Timber", "Apache License 2.0"),
)

/** The licenses screen: one row per library. */
@Composable
fun LicensesScreen(entries: List<LicenseEntry> = appLicenses) = Column(Modifier.padding(16.dp)) {
    Text(stringResource(R.string.licenses_title), style = MaterialTheme.typography.titleLarge)
    @Suppress("UNCHECKED_CAST")
    entries.forEach { (ArgBoundFunction(it, 4) as @Composable () -> Unit)() }
}

/** A library's row: its name over its license. */
@Composable
fun LicenseRow(entry: LicenseEntry) = Column(Modifier.padding(vertical = 8.dp)) {
    Text(entry.name, style = MaterialTheme.typography.titleMedium)
    Text(entry.license)
}
