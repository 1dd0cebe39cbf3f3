/*
 * Declares the Koin graph that the app resolves its services and view models from. Entries marked
 * single give one shared instance for the process, factory gives a new instance on each request,
 * and viewModel gives one instance per owning screen. Each get() is filled by type from the other
 * entries or from the included generated API module. Entries that take a value in parentheses need
 * the caller to pass it as an injection parameter. Several entries call androidContext(), so Koin
 * must be started with the application context before any of them is resolved.
 */
package se.synenia.media.reader.di

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module
import org.koin.ksp.generated.module as apiModule
import se.synenia.media.reader.config.AppVariantConfigProvider
import se.synenia.media.reader.repository.PublicationRepository
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsViewModel
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeViewModel
import se.synenia.media.reader.screens.settings.notifications.NotificationSettingsViewModel
import se.synenia.media.reader.screens.startpage.ComponentsManagerViewModel
import se.synenia.media.reader.screens.titlepage.TitlePageViewModel
import se.synenia.media.reader.titlemanager.TitleManagerImpl
import se.synenia.media.reader.titlemanager.api.TitleApi
import se.synenia.media.reader.titlemanager.api.TitleApiImpl
import se.synenia.media.reader.ui.PrenlyThemeProvider
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.media.reader.web.JavascriptBridge
import se.synenia.media.reader.widget.startpage.WebContentRepository
import se.synenia.prenly.domain.configuration.model.TitlePageConfiguration
import se.synenia.prenly.domain.model.Repository
import unnamed.ArticleAudioDetailsProvider
import unnamed.AudioStorage
import unnamed.AnalyticsComponent
import unnamed.ApiKoinModule
import unnamed.AnalyticsReporter
import unnamed.ConfigurationRepository
import unnamed.CustomContentRepository
import unnamed.PrenlyAnalyticsReporter
import unnamed.ThemeProvider
import unnamed.TtsManager

/**
 * The app's own Koin definitions, started by SyneniaReaderApplication.
 */
val appModule = module {
    // Pulls in the definitions generated from annotated classes, so their types can satisfy the
    // get() calls here.
    includes(ApiKoinModule().apiModule)
    single { ConfigurationRepository(androidContext()) }
    single { CustomContentRepository() }
    single { AppVariantConfigProvider.config }
    // bind also registers the same instance under ThemeProvider, so requests for either type share
    // one object.
    single { PrenlyThemeProvider(get(), get()) } bind ThemeProvider::class
    single { Repository() }
    // This is registered only under the TitleApi type, so a request for TitleApiImpl itself would
    // not match.
    single<TitleApi> { TitleApiImpl(get()) }
    viewModel { NotificationSettingsViewModel(get()) }
    single { TtsManager(androidContext()) }
    single { UserManager() }
    // Builds a new bridge on every request from the parameters that the caller passes at
    // injection.
    factory { (params: JavascriptBridge.JsBridgeParams) -> JavascriptBridge(params) }
    single { AudioStorage(androidContext()) }
    single { ArticleAudioDetailsProvider(get()) }
    single { AnalyticsComponent(androidContext(), CoroutineScope(Dispatchers.IO)) }
    single { PublicationRepository(get()) }
    single { WebContentRepository() }
    viewModel { ComponentsManagerViewModel(get(), get()) }
    viewModel { (slug: String) -> PodcastDetailsViewModel(slug, get()) }
    viewModel { (guid: String) -> PodcastEpisodeViewModel(guid, get()) }
    // The title manager comes from its own getInstance rather than from this graph.
    viewModel { (page: TitlePageConfiguration) -> TitlePageViewModel(page, get(), TitleManagerImpl.getInstance(), get()) }
    // The reporter's analyticsComponent is set to the shared AnalyticsComponent single right after
    // construction, so reports go through the same component that other users get.
    single<AnalyticsReporter> { PrenlyAnalyticsReporter(androidContext()).apply { analyticsComponent = get() } }
}
