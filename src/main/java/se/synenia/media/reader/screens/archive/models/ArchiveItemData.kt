package se.synenia.media.reader.screens.archive.models

import se.synenia.prenly.domain.model.IssueInfo

/** An issue as the archive shows it. */
data class ArchiveItemData(val issue: IssueInfo)
