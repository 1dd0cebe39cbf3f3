/*
 * Hands out the Repository, resolved from Koin on each obtainRepo call.
 */
package se.synenia.media.reader.utils

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import se.synenia.prenly.domain.model.Repository

/** The content API repository, from Koin. */
object RepositoryFactory : KoinComponent {
    fun obtainRepo(): Repository = get()
}
