package se.synenia.prenly.domain.response

/**
 * The answer of a request that returns nothing.
 */
object EmptyResponse
