/*
 * Downloads each media's image from its URL into a file named by the media id in the given
 * directory, one after another on the thread that runs the job. onThumbnailFetched records each
 * outcome and gives the callback a copy of the map once there is one result per media.
 */
package se.synenia.media.reader.job

import java.io.File
import java.io.IOException
import java.net.URL
import se.synenia.prenly.domain.model.Media
import unnamed.ArgBoundFunction

/** Fetches the media's thumbnails into the directory; the callback gets whether each was fetched, once all are done. */
class FetchThumbnailJob(
    private val directory: File,
    private val media: List<Media>,
    private val callback: (Map<Media, Boolean>) -> Unit,
) : Runnable {
    /**
     * A linked map keeps results in the order they arrived.
     */
    private val results = LinkedHashMap<Media, Boolean>()

    override fun run() = media.forEach { item ->
        val fetched = try {
            // use closes both streams even on failure. Any IOException, including a malformed URL
            // or a failed write, marks only this item as not fetched; the loop continues.
            URL(item.url).openStream().use { input -> File(directory, item.id).outputStream().use { input.copyTo(it) } }
            true
        } catch (e: IOException) {
            false
        }
        ArgBoundFunction(this, 6).invoke(item, fetched)
    }

    companion object {
        /** One media's result. */
        @JvmStatic
        fun onThumbnailFetched(job: FetchThumbnailJob, media: Media, fetched: Boolean): Any {
            job.results[media] = fetched
            // With three media, the third distinct result brings the size to 3 and triggers the
            // callback. A repeated media overwrites its entry, so it does not add to the count.
            if (job.results.size == job.media.size) job.callback(job.results.toMap())
            return Unit
        }
    }
}
