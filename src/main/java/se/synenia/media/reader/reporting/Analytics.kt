/*
 * Turns the reader's page and playback events into the reporter's parameter objects and logs each
 * one once. Each method copies the fields of its source object into the parameter type in
 * constructor order, adds the numbers that the caller passes, and returns Unit.
 */
package se.synenia.media.reader.reporting

import unnamed.AlternateAnalyticsTarget
import unnamed.AnalyticsReporter
import unnamed.AnalyticsTarget
import unnamed.ArticleAudioStopParams
import unnamed.PodcastEpisodeStopParams
import unnamed.ReplicaPageOpenParams
import unnamed.ReportRequest

/** The app's reports, each built from its caller's values and logged to one reporter. */
object Analytics {
    /** A replica page open: the request's publication at page pageNumber. */
    @JvmStatic
    fun forwardToReporter(request: ReportRequest, pageNumber: Int, reporter: AnalyticsReporter): Any {
        // The page number comes from the caller, not from the request.
        reporter.logReplicaPageOpen(with(request) {
            ReplicaPageOpenParams(titleUid, titleSlug, publicationUid, publicationSlug, pageNumber, partSlug, publicationDate, pageViewId, url)
        })
        return Unit
    }

    /** An article's audio stopped at playbackPosition, after playedDuration of audioDuration. */
    @JvmStatic
    fun reportTarget(target: AnalyticsTarget, playbackPosition: Int, audioDuration: Long, playedDuration: Int, reporter: AnalyticsReporter): Any {
        reporter.logArticleAudioStop(with(target) {
            // audioDuration is narrowed with toInt, which keeps only the low 32 bits, so values
            // above Int.MAX_VALUE wrap around.
            ArticleAudioStopParams(titleUid, titleSlug, publicationDate, publicationSlug, publicationUid, articleUid, articleName,
                articleSlug, playbackPosition, audioDuration.toInt(), playedDuration)
        })
        return Unit
    }

    /** A podcast episode stopped, with the same three numbers. */
    @JvmStatic
    fun reportAlternateTarget(target: AlternateAnalyticsTarget, playbackPosition: Int, audioDuration: Long, playedDuration: Int, reporter: AnalyticsReporter): Any {
        // audioDuration is narrowed with toInt in the same way as for article audio.
        reporter.logPodcastEpisodeStop(PodcastEpisodeStopParams(target.podcastUid, target.episodeUid, playbackPosition, audioDuration.toInt(), playedDuration))
        return Unit
    }
}
