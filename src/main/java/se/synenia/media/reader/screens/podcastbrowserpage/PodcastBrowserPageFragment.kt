/*
 * Lists the podcast start page episodes from the Prenly REST API. onCreate starts one request
 * through the Koin-provided PrenlyRestApiImpl and writes the result, on the main thread, into a
 * Compose state that Content reads. The screen therefore recomposes from its loading text to the
 * list when the data arrives. The subscription is kept in loading and disposed in onDestroy. A
 * failed request is only logged, so the loading text stays.
 */
package se.synenia.media.reader.screens.podcastbrowserpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import org.koin.android.ext.android.get
import se.synenia.media.reader.R
import se.synenia.prenly.domain.model.PodcastStartPageEpisode
import se.synenia.prenlyapi.api.PrenlyRestApiImpl
import timber.log.Timber
import unnamed.ArgBoundFunction

/** The podcast browser: the podcast episodes the Prenly API offers, each by its title and channel. */
class PodcastBrowserPageFragment : Fragment() {

    /**
     * Null until the request succeeds. Because this is Compose state, reading it in Content makes
     * that content recompose when it is set.
     */
    private val episodes = mutableStateOf<List<PodcastStartPageEpisode>?>(null)
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started in onCreate rather than onCreateView, so a view recreated for the same fragment
        // does not request again.
        loading = get<PrenlyRestApiImpl>().getPodcastStartPageEpisodes().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ episodes.value = it }, Timber::e)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(inflater.context).apply {
            @Suppress("UNCHECKED_CAST")
            setContent(ArgBoundFunction(this@PodcastBrowserPageFragment, 19) as @Composable () -> Unit)
        }

    override fun onDestroy() {
        // Disposing stops a late result from writing into the state of a destroyed fragment.
        loading?.dispose()
        super.onDestroy()
    }

    companion object {
        /** The fragment's content (ArgBoundFunction kind 19). */
        @JvmStatic
        @Composable
        fun Content(fragment: PodcastBrowserPageFragment): Any {
            Column(Modifier.padding(16.dp)) {
                Text(stringResource(R.string.podcasts_title), style = MaterialTheme.typography.titleLarge)
                val episodes = fragment.episodes.value
                // Null shows the loading text; an empty list shows only the title.
                if (episodes == null) Text(stringResource(R.string.loading))
                episodes?.forEach { episode ->
                    Text(episode.title, Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleMedium)
                    Text(episode.channelTitle)
                }
            }
            return Unit
        }
    }
}
