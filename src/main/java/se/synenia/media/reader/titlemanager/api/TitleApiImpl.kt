/*
 * Passes favourite, favourite-transfer and title requests from the title manager straight to the
 * shared Repository and returns each Repository Observable unchanged. Only the title request does
 * work of its own: it turns a UserTitleSelection into TitlesRequestParams before delegating.
 */
package se.synenia.media.reader.titlemanager.api

import io.reactivex.rxjava3.core.Observable
import org.koin.core.annotation.Single

import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.prenly.domain.model.FavoriteTransferList
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.TransferredFavorites
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams
import se.synenia.prenly.domain.response.EmptyResponse

/**
 * Implementation of [TitleApi] that handles the requests toward all titles manager API.
 */
@Single
internal class TitleApiImpl(
    private val repository: Repository
) : TitleApi {

    /**
     * titleId is passed through without any check here, and so is the one in
     * removeFavoriteRequest.
     */
    override fun addFavoriteRequest(titleId: Int): Observable<DataResult<EmptyResponse>> {
        return repository.addFavorites(titleId)
    }

    override fun removeFavoriteRequest(titleId: Int): Observable<DataResult<EmptyResponse>> {
        return repository.removeFavorites(titleId)
    }

    override fun requestTitleTransferList(): Observable<DataResult<FavoriteTransferList>> {
        return repository.requestTitleTransferList()
    }

    /**
     * Requests the titles, preferring the selected title when there is one.
     */
    override fun requestTitlesObservable(titleSelection: UserTitleSelection): Observable<DataResult<List<Title>>> {
        val request = TitlesRequestParams.Builder().apply {
            // Only SelectedTitle sets a preferred id, so SelectedTitle(titleId = 7) calls
            // setPreferredTitleId(7); every other selection builds params with the builder's
            // defaults.
            when (titleSelection) {
                is UserTitleSelection.SelectedTitle -> {
                    this.setPreferredTitleId(titleSelection.titleId)
                }
                else -> {}
            }
        }.build()
        return repository.requestTitles(request)
    }

    /**
     * Transfers the favorite titles.
     */
    override fun transferFavoriteTitles(): Observable<DataResult<TransferredFavorites>> {
        return repository.transferFavorites()
    }
}
