/*
 * Declares the consent management Koin definitions once, as a private module that the
 * MainCmpKoinModule.module getter hands out; the Didomi provider is also registered as
 * FlavorCmpModuleProvider, the type ConsentManagementModuleHolder asks for first.
 */
package org.koin.ksp.generated

import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.module

import se.synenia.media.reader.consentmanagement.DidomiCmpModuleFactory
import se.synenia.media.reader.consentmanagement.DidomiCmpModuleProvider
import se.synenia.media.reader.consentmanagement.FlavorCmpModuleProvider
import se.synenia.media.reader.consentmanagement.PrenlyCmpModuleFactory
import se.synenia.media.reader.consentmanagement.di.module.MainCmpKoinModule
import unnamed.ArgBoundFunction

// Written by hand in the form Koin annotations generates for MainCmpKoinModule's @Singleton classes.
private val mainCmpKoinModule = module {
    single { DidomiCmpModuleFactory(get()) }
    // The factory is resolved only when the provider first reads the lazy value, not when the
    // provider is built.
    single { DidomiCmpModuleProvider(lazy { get<DidomiCmpModuleFactory>() }) } bind FlavorCmpModuleProvider::class
    single { ArgBoundFunction(MainCmpKoinModule(), 16).invoke(this, it) as PrenlyCmpModuleFactory }
}

/** The PrenlyCmpModuleFactory definition. */
fun prenlyCmpModuleFactoryDefinition(module: MainCmpKoinModule, scope: Scope, parameters: ParametersHolder): Any = PrenlyCmpModuleFactory(scope.get())

/**
 * Returns the same Module object on every read, unlike the ApiKoinModule getter.
 */
val MainCmpKoinModule.module: Module
    get() = mainCmpKoinModule
