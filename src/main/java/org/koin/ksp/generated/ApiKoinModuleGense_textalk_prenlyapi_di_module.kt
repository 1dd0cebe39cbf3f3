/*
 * Supplies the Koin module for ApiKoinModule: one PrenlyRestApiImpl single whose instance comes
 * from an ArgBoundFunction bound to this module object.
 */
package org.koin.ksp.generated

import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module
import se.synenia.prenlyapi.api.PrenlyRestApiImpl
import unnamed.ApiKoinModule
import unnamed.ArgBoundFunction

// Written by hand in the form Koin annotations generates for ApiKoinModule: each definition calls
// the module's provider through its definition lambda.

/** The PrenlyRestApiImpl definition. */
fun prenlyRestApiDefinition(module: ApiKoinModule, scope: Scope, parameters: ParametersHolder): Any = module.prenlyRestApi(scope.get())

/**
 * Every read builds a new Module and a new ArgBoundFunction.
 */
val ApiKoinModule.module: Module
    get() {
        val definition = ArgBoundFunction(this, 2)
        // Koin builds the single on first request and keeps it; the cast throws if the call
        // returns another type.
        return module { single { definition.invoke(this, it) as PrenlyRestApiImpl } }
    }
