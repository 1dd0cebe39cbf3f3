/*
 * Picks a presenter for each start page part. createPresenter matches the part's class and hands
 * the presenter that part's params, text or items. The five carousel kinds, from plain to
 * historical, all get a CarouselComponentPresenter with the same repository and scope. Parts that
 * no branch matches, such as a web content part, get null, so callers must allow a component
 * without a presenter. The caller keeps the presenters and calls onCleared when their component
 * goes.
 */
package se.synenia.media.reader.widget.startpage

import kotlinx.coroutines.CoroutineScope
import se.synenia.media.reader.repository.PublicationRepository
import se.synenia.media.reader.widget.startpage.banner.BannerComponentPresenter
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

/** Presents one start page component; cleared when the component leaves the start page. */
interface StartPageComponentPresenter {
    /**
     * The podcast, publication, text, title group, web content and banner presenters leave it
     * empty, having nothing to release.
     */
    fun onCleared()
}

/** The presenter of a part, or null for a part that has none here. */
fun createPresenter(part: StartPagePart, publicationRepository: PublicationRepository, scope: CoroutineScope): StartPageComponentPresenter? =
    when (part) {
        is StartPagePartArticles -> ArticlesComponentPresenter(part.params, part.componentId)
        is StartPagePartCarousel -> CarouselComponentPresenter(part.params, publicationRepository, scope)
        is StartPagePartCarouselSmall -> CarouselComponentPresenter(part.params, publicationRepository, scope)
        is StartPagePartCarouselMedium -> CarouselComponentPresenter(part.params, publicationRepository, scope)
        is StartPagePartCarouselLarge -> CarouselComponentPresenter(part.params, publicationRepository, scope)
        is StartPagePartHistorical -> CarouselComponentPresenter(part.params, publicationRepository, scope)
        is StartPagePartLatestIssueHeader -> PublicationComponentPresenter(part.params)
        is StartPagePartSingleIssue -> PublicationComponentPresenter(part.params)
        is StartPagePartTitleGroup -> TitleGroupComponentPresenter(part.params)
        is StartPagePartPodcast -> PodcastComponentPresenter(part.params)
        is StartPagePartText -> TextComponentPresenter(part.text)
        is StartPagePartBanner -> BannerComponentPresenter(part.items)
        else -> null
    }
