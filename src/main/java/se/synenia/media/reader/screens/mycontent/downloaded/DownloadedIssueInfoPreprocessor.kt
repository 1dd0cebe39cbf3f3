package se.synenia.media.reader.screens.mycontent.downloaded

import se.synenia.prenly.domain.model.IssueInfo

/** Orders downloaded issues for the my content list. */
object DownloadedIssueInfoPreprocessor {
    /** Newest download first, by the download times (ms) kept per issue uid; issues without one last. */
    @JvmStatic
    fun compareByDownloadTime(downloadTimes: Map<String?, Long>, first: IssueInfo, second: IssueInfo): Int =
        compareValues(downloadTimes[second.uid], downloadTimes[first.uid])
}
