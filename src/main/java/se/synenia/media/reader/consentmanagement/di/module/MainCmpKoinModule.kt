package se.synenia.media.reader.consentmanagement.di.module

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

/**
 * The consent management definitions; its Koin module is MainCmpKoinModule.module
 * (org.koin.ksp.generated).
 */
@Module
@ComponentScan("se.synenia.media.reader.consentmanagement")
class MainCmpKoinModule
