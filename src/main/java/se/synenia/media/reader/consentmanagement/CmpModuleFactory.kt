/*
 * Turns one kind of CMP configuration into a consent management module.
 */
package se.synenia.media.reader.consentmanagement

import se.synenia.prenly.domain.consentmanagement.Cmp

interface CmpModuleFactory<C : Cmp> {
    fun createModule(configuration: C): ConsentManagementModule
}
