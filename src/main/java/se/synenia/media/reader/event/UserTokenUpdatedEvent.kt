package se.synenia.media.reader.event

/**
 * Posted on the EventBus when the user's token changes (login, logout, refresh).
 */
class UserTokenUpdatedEvent
