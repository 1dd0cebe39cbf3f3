/*
 * Declares the download states that the publication repository reports for each issue.
 */
package se.synenia.media.reader.issuemanager

/** Issues on the device. */
interface IssueManager {
    enum class DownloadStatus { NOT_DOWNLOADED, DOWNLOAD_IN_PROGRESS, DOWNLOADED }
}
