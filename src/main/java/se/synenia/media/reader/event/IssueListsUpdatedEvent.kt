package se.synenia.media.reader.event

/**
 * Posted on the EventBus when the issue lists of these titles change.
 */
class IssueListsUpdatedEvent(val titleIds: Collection<Int>)
