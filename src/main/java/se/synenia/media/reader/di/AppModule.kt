package se.synenia.media.reader.di

import org.koin.dsl.module

/**
 * The app's own Koin definitions, started by SyneniaReaderApplication.
 */
val appModule = module {
}
