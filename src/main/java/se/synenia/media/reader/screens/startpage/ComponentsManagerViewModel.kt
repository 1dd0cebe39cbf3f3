/*
 * Keeps one start-page component presenter per component id, creating it on first request and
 * reusing it afterwards, each running in its own coroutine scope. Web-content parts get a
 * WebContentComponentPresenter built by the private overload, the listed publication-based parts
 * go through the imported createPresenter, and any other part gets null with nothing cached. When
 * a new start-page configuration arrives, removeUnnecessaryComponentPresenters drops presenters
 * whose ids are gone. onCleared tears down everything left. Teardown of a presenter always cancels
 * its scope before calling its onCleared.
 */
package se.synenia.media.reader.screens.startpage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.koin.android.annotation.KoinViewModel
import se.synenia.media.reader.repository.PublicationRepository
import se.synenia.media.reader.widget.startpage.StartPageComponentPresenter
import se.synenia.media.reader.widget.startpage.WebContentComponentPresenter
import se.synenia.media.reader.widget.startpage.WebContentRepository
import se.synenia.media.reader.widget.startpage.createPresenter
import se.synenia.prenly.domain.model.startpage.StartPagePart
import se.synenia.prenly.domain.model.startpage.StartPagePartArticles
import se.synenia.prenly.domain.model.startpage.StartPagePartBanner
import se.synenia.prenly.domain.model.startpage.StartPagePartCarousel
import se.synenia.prenly.domain.model.startpage.StartPagePartCarouselLarge
import se.synenia.prenly.domain.model.startpage.StartPagePartCarouselMedium
import se.synenia.prenly.domain.model.startpage.StartPagePartCarouselSmall
import se.synenia.prenly.domain.model.startpage.StartPagePartHistorical
import se.synenia.prenly.domain.model.startpage.StartPagePartLatestIssueHeader
import se.synenia.prenly.domain.model.startpage.StartPagePartPodcast
import se.synenia.prenly.domain.model.startpage.StartPagePartSingleIssue
import se.synenia.prenly.domain.model.startpage.StartPagePartText
import se.synenia.prenly.domain.model.startpage.StartPagePartTitleGroup
import se.synenia.prenly.domain.model.startpage.StartPagePartWebContent
import timber.log.Timber

@KoinViewModel
class ComponentsManagerViewModel(
    private val publicationRepository: PublicationRepository,
    private val webContentRepository: WebContentRepository,
) : ViewModel() {
    // Each presenter is kept together with the scope it runs in.
    private val componentPresenterData = hashMapOf<String, Pair<StartPageComponentPresenter, CoroutineScope>>()

    /**
     * The cache is keyed by componentId alone, so a later call with the same id returns the stored
     * presenter without looking at the part passed in.
     */
    fun getOrCreateComponentPresenter(part: StartPagePart, componentId: String): StartPageComponentPresenter? {
        return when (part) {
            is StartPagePartWebContent -> {
                val data = componentPresenterData[componentId]
                    ?: run {
                        val presenterScope = createPresenterScope()
                        // Four arguments match the private member overload below, which takes
                        // precedence over the imported three-argument createPresenter.
                        val presenter = createPresenter(
                            part,
                            componentId,
                            webContentRepository,
                            presenterScope
                        )
                        Pair(presenter, presenterScope).also {
                            componentPresenterData[componentId] = it
                        }
                    }
                data.first
            }
            is StartPagePartLatestIssueHeader,
            is StartPagePartSingleIssue,
            is StartPagePartTitleGroup,
            is StartPagePartArticles,
            is StartPagePartPodcast,
            is StartPagePartText,
            is StartPagePartBanner,
            is StartPagePartCarousel,
            is StartPagePartCarouselSmall,
            is StartPagePartCarouselMedium,
            is StartPagePartCarouselLarge,
            is StartPagePartHistorical -> {
                // Same lookup-or-create pattern as the web-content branch, so an id already cached
                // never triggers another createPresenter call.
                val data = componentPresenterData[componentId]
                    ?: run {
                        val presenterScope = createPresenterScope()
                        // The imported factory may return null; that throws IllegalStateException
                        // and nothing is stored for this id.
                        val presenter = createPresenter(part, publicationRepository, presenterScope)
                            ?: error("Trying to create presenter for unsupported component")
                        Pair(presenter, presenterScope).also {
                            componentPresenterData[componentId] = it
                        }
                    }
                // Only the presenter is returned; the scope stays private to this class for later
                // cancellation.
                data.first
            }
            else -> null
        }
    }

    // Child scope of the view model scope, so presenters are cancelled with the view model.
    private fun createPresenterScope(): CoroutineScope {
        // SupervisorJob lets one failing coroutine in a presenter fail without cancelling its
        // siblings or the view model, while cancelling the parent still cancels this scope.
        val parentJob: Job? = viewModelScope.coroutineContext[Job]
        val scopeJob = SupervisorJob(parentJob)
        // Main.immediate runs launched work on the main thread, without re-dispatching when the
        // caller is already on it.
        return CoroutineScope(Dispatchers.Main.immediate + scopeJob)
    }

    fun removeUnnecessaryComponentPresenters(newConfigComponentIds: Set<String>) {
        // The difference builds a new set, so entries can be removed from the map while iterating
        // it. Example: keys {a, b, c} and new ids {b, c, d} remove only a; d is not created here.
        val presentersToRemove = componentPresenterData.keys - newConfigComponentIds
        presentersToRemove.forEach { removeComponentPresenterData(it) }
    }

    private fun removeComponentPresenterData(componentId: String) {
        // An id with no entry is ignored.
        val data = componentPresenterData.remove(componentId) ?: return
        clear(data)
        Timber.d("Cleared presenter for component")
    }

    override fun onCleared() {
        super.onCleared()
        // Every remaining presenter is cleared before the map is emptied, so none is dropped
        // without cancelling its scope.
        componentPresenterData.values.forEach(::clear)
        componentPresenterData.clear()
        Timber.d("Cleared all component presenters")
    }

    private fun clear(presenterData: Pair<StartPageComponentPresenter, CoroutineScope>) {
        val presenter = presenterData.first
        // The scope is cancelled first, then the presenter is told it is cleared.
        presenterData.second.cancel()
        presenter.onCleared()
    }

    /**
     * Used only for web-content parts; it cannot return null, unlike the imported factory.
     */
    private fun createPresenter(
        part: StartPagePartWebContent,
        componentId: String,
        webContentRepository: WebContentRepository,
        presenterScope: CoroutineScope
    ): StartPageComponentPresenter {
        return WebContentComponentPresenter(
            componentId,
            webContentRepository,
            part.params,
            presenterScope
        )
    }
}
