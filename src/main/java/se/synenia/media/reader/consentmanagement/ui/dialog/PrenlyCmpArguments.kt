/*
 * Stores a PrenlyCmp in a fragment's arguments as its config in JSON plus the version hash, and
 * rebuilds it from them.
 */
package se.synenia.media.reader.consentmanagement.ui.dialog

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import kotlinx.serialization.json.Json

import se.synenia.prenly.domain.consentmanagement.PrenlyCmp

private const val ARG_CONFIG = "config"
private const val ARG_VERSION_HASH = "versionHash"

/**
 * The PrenlyCmp a consent dialog shows, kept in its arguments so a recreated dialog has it too.
 */
internal fun PrenlyCmp.toArguments() = bundleOf(
    ARG_CONFIG to Json.encodeToString(PrenlyCmp.Config.serializer(), config),
    ARG_VERSION_HASH to versionHash,
)

/**
 * Throws when the fragment has no arguments or lacks either key, so it only fits bundles made by
 * toArguments.
 */
internal fun Fragment.prenlyCmpArgument() = requireArguments().let { arguments ->
    PrenlyCmp(
        config = Json.decodeFromString(PrenlyCmp.Config.serializer(), arguments.getString(ARG_CONFIG)!!),
        versionHash = arguments.getString(ARG_VERSION_HASH)!!,
    )
}
