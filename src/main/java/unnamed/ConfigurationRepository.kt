/*
 * Fetches the app config JSON, decodes it and applies each distinct text once: apply stores it,
 * hands the media host and consent settings to their handlers, then publishes the decoded config.
 * The constructor applies the stored text, so a config can exist before any fetch. reload fetches
 * on an IO thread and falls back to the missing-config handler only when nothing was ever applied.
 */
package unnamed

import android.content.Context
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.IOException
import kotlinx.serialization.SerializationException
import se.synenia.media.reader.net.SyneniaContentApi
import se.synenia.media.reader.utils.ConfigurationRepositoryFactory
import se.synenia.prenly.domain.consentmanagement.NoCmp
import se.synenia.prenly.domain.model.color.ThemeConfig
import se.synenia.storage.model.appconfig.AppConfigurationStorage
import se.synenia.storage.model.appconfig.appConfigurationJson
import se.synenia.storage.model.appconfig.toThemeConfig
import timber.log.Timber

/**
 * The app config from the content API. The last one is kept in preferences and applied again at
 * start, so the app runs on it while a fetch fails.
 */
class ConfigurationRepository(context: Context) {

    private val preferences = context.getSharedPreferences("app_configuration", Context.MODE_PRIVATE)
    /**
     * A BehaviorSubject replays its latest value, so a late subscriber to themeConfig still gets
     * the current config.
     */
    private val configSubject = BehaviorSubject.create<AppConfigurationStorage>()
    private val reloadSubject = PublishSubject.create<Boolean>()
    /**
     * The raw JSON last applied; apply compares texts, so the same config with different
     * whitespace counts as a change.
     */
    private var configJson: String? = null

    /**
     * The colours of the current config; nothing is emitted before the first config.
     */
    val themeConfig: Observable<ThemeConfig> = configSubject.map { it.toThemeConfig() }

    /**
     * Emits true each time a new config is applied, so that its readers load again.
     */
    val configApplied: Observable<Boolean> = reloadSubject.hide()

    val config: AppConfigurationStorage? get() = configSubject.value

    init {
        // Stored text that no longer decodes is skipped, leaving config null until a reload
        // succeeds.
        preferences.getString(KEY_CONFIG, null)?.let { stored -> decode(stored)?.let { apply(stored, it) } }
    }

    /**
     * Fetches the config and applies it when it differs from the current one. When neither a
     * fetched nor a kept config is there, the app config is missing.
     */
    fun reload(): Completable = Completable.fromAction {
        // Only an IOException is caught here; any other exception fails the returned Completable.
        val fetched = try {
            SyneniaContentApi.getAppConfig()
        } catch (e: IOException) {
            Timber.w(e, "App config not fetched")
            null
        }
        val config = fetched?.let { decode(it) }
        when {
            config != null -> apply(fetched, config)
            // A failed fetch or decode with a config already applied changes nothing.
            configSubject.value == null -> ConfigurationRepositoryFactory.missingAppConfigHandler.handleMissingAppConfig()
        }
    }.subscribeOn(Schedulers.io())

    private fun decode(json: String): AppConfigurationStorage? = try {
        appConfigurationJson.decodeFromString(AppConfigurationStorage.serializer(), json)
    } catch (e: SerializationException) {
        Timber.e(e, "App config not readable")
        null
    }

    /**
     * A changed config, after the first, also forces the title cache to update.
     */
    @Synchronized
    private fun apply(json: String, config: AppConfigurationStorage) {
        val previous = configJson
        if (json == previous) return
        configJson = json
        preferences.edit().putString(KEY_CONFIG, json).apply()
        config.mediaHost?.let { ConfigurationRepositoryFactory.mediaHostHandler.setMediaHost(it) }
        ConfigurationRepositoryFactory.cmpUpdater.newCmpConfig(config.cmp?.toDomain() ?: NoCmp)
        configSubject.onNext(config)
        // previous is null only for the first apply in this instance: a stored A at start forces
        // no title update, a fetched B then does, and B fetched again returns early above.
        if (previous != null) {
            ConfigurationRepositoryFactory.titleCacheUpdateTrigger.forceTitleCacheUpdate()
        }
        reloadSubject.onNext(true)
    }

    private companion object {
        const val KEY_CONFIG = "app_config"
    }
}
