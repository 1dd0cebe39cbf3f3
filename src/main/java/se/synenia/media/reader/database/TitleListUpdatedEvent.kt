package se.synenia.media.reader.database

/**
 * Posted on the EventBus when TitleCache has fetched the titles.
 */
class TitleListUpdatedEvent
