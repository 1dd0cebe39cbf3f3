package se.synenia.media.reader.imageloader

import se.synenia.prenly.domain.model.IssueIdentifier

/** An image of an issue's media: the issue and the image's path on the media host. */
data class IssueMediaThumbnail(val issueIdentifier: IssueIdentifier, val thumbnail: String?)
