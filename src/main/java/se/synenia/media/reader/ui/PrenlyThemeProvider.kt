/*
 * Turns the Rx ThemeConfig stream from ConfigurationRepository into two StateFlows for the UI: a
 * full PrenlyTheme and a separate ButtonColors stream. Both are shared in one coroutine scope that
 * is created when the provider is constructed. Each configured colour becomes a ColorValue with a
 * null dark value and a resource fallback, while the top bar colours go through ColorMappers
 * instead. Dark mode support comes from AppVariantConfig, not from the config stream.
 */
package se.synenia.media.reader.ui

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.rx3.asFlow
import org.koin.core.annotation.Single

import se.synenia.media.reader.R
import se.synenia.prenly.domain.model.color.ThemeConfig

import unnamed.AppVariantConfig
import unnamed.ButtonColors
import unnamed.ColorMappers
import unnamed.ColorValue
import unnamed.ConfigurationRepository
import unnamed.CoroutineDefaults
import unnamed.DispatcherType
import unnamed.PodcastColors
import unnamed.PrenlyTheme
import unnamed.TabBarColors
import unnamed.ThemeProvider
import unnamed.TopBarColors

/**
 * Koin keeps a single instance, so every injector shares the same scope and the same two
 * StateFlows.
 */
@Single
class PrenlyThemeProvider(
    appVariantConfig: AppVariantConfig,
    configurationRepository: ConfigurationRepository,
    coroutineContext: CoroutineContext = CoroutineDefaults.of(DispatcherType.DEFAULT).context
) : ThemeProvider {

    /**
     * This must stay above the flow properties, because Kotlin runs property initializers in order
     * and stateIn would otherwise be handed an uninitialised scope. SupervisorJob takes the Job of
     * the passed context as its parent, so cancelling that Job stops both flows' sharing
     * coroutines. If the context has no Job, the scope is a root scope. A failing child does not
     * cancel its siblings.
     */
    private val coroutineScope =
        CoroutineScope(coroutineContext + SupervisorJob(coroutineContext[Job]) + CoroutineName("ThemeProvider"))

    /**
     * The Observable becomes a Flow first, and each emitted ThemeConfig is mapped to a new
     * PrenlyTheme. With WhileSubscribed() and no arguments, upstream collection starts with the
     * first subscriber and stops as soon as the last one leaves, while the last value is kept.
     * Until a config arrives, subscribers see ColorMappers.initialTheme. As a worked case, if
     * premiumLabelColor is null and the button textColor is set, the premium text takes the button
     * colour. If both are null, lightValue is null and R.color.podcastPremiumText applies.
     */
    override val themeConfig: StateFlow<PrenlyTheme> = configurationRepository.themeConfig
        .asFlow()
        .map { config: ThemeConfig ->
            PrenlyTheme(
                TopBarColors(
                    ColorMappers.toTopBarBackgroundColor(config.topBarColors.topBarBackgroundColor),
                    ColorMappers.toTopBarTextColor(config.topBarColors.topBarTextColor)
                ),
                TabBarColors(
                    ColorValue(
                        lightValue = config.tabBarColors.tabBarBackgroundColor,
                        darkValue = null,
                        fallbackValue = R.color.tabbarBackgroundDefault
                    ),
                    ColorValue(
                        lightValue = config.tabBarColors.tabBarSelectedTextColor,
                        darkValue = null,
                        fallbackValue = R.color.tabbarSelectedItemTextDefault
                    ),
                    ColorValue(
                        lightValue = config.tabBarColors.tabBarUnselectedTextColor,
                        darkValue = null,
                        fallbackValue = R.color.tabbarNonselectedItemTextDefault
                    )
                ),
                // Premium labels fall back to the button colors when no podcast colors are configured
                PodcastColors(
                    ColorValue(
                        lightValue = config.podcastColors.premiumLabelColor ?: config.buttonColors.textColor,
                        darkValue = null,
                        fallbackValue = R.color.podcastPremiumText
                    ),
                    ColorValue(
                        lightValue = config.podcastColors.premiumLabelBackgroundColor
                            ?: config.buttonColors.backgroundColor,
                        darkValue = null,
                        fallbackValue = R.color.podcastPremiumTextBackground
                    )
                ),
                ButtonColors(
                    buttonBackgroundColor = ColorValue(
                        lightValue = config.buttonColors.backgroundColor,
                        darkValue = null,
                        fallbackValue = R.color.startPageTopBarBackgroundDefault
                    ),
                    buttonTextColor = ColorValue(
                        lightValue = config.buttonColors.textColor,
                        darkValue = null,
                        fallbackValue = R.color.navigationBarTextDefault
                    )
                )
            )
        }
        .stateIn(
            coroutineScope,
            SharingStarted.WhileSubscribed(),
            initialValue = ColorMappers.initialTheme
        )

    /**
     * Here the mapping runs on the Rx observable before conversion to a Flow. Before the first
     * config arrives, the button text falls back to R.color.white. Afterwards it falls back
     * to navigationBarTextDefault whenever textColor is null.
     */
    override val buttonColors: StateFlow<ButtonColors> = configurationRepository.themeConfig
        .map { domainConfig: ThemeConfig ->
            ButtonColors(
                buttonBackgroundColor = ColorValue(
                    lightValue = domainConfig.buttonColors.backgroundColor,
                    darkValue = null,
                    fallbackValue = R.color.startPageTopBarBackgroundDefault
                ),
                buttonTextColor = ColorValue(
                    lightValue = domainConfig.buttonColors.textColor,
                    darkValue = null,
                    fallbackValue = R.color.navigationBarTextDefault
                )
            )
        }
        .asFlow()
        .stateIn(
            coroutineScope,
            SharingStarted.WhileSubscribed(),
            initialValue = ButtonColors(
                buttonBackgroundColor = ColorValue(
                    lightValue = null,
                    darkValue = null,
                    fallbackValue = R.color.startPageTopBarBackgroundDefault
                ),
                buttonTextColor = ColorValue(
                    lightValue = null,
                    darkValue = null,
                    fallbackValue = R.color.white
                )
            ),
        )

    /**
     * This is read once at construction and is a plain value, not a flow, so it does not change
     * when the theme config does.
     */
    override val supportsDarkMode = appVariantConfig.supportsDarkMode
}
