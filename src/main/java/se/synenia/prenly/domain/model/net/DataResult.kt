/*
 * Holds either a value or the Throwable that ended the request; the constructor is private, so
 * only success and failure can make one.
 */
package se.synenia.prenly.domain.model.net

/**
 * The outcome of a request: its data, or the error that ended it.
 */
class DataResult<T> private constructor(private val value: T?, val error: Throwable?) {

    /**
     * Throws when the request failed; check indicatesSuccess() first.
     */
    val data: T get() = if (error == null) value as T else throw IllegalStateException("No data in a failed result", error)

    /**
     * A success whose data is null still counts as success.
     */
    fun indicatesSuccess() = error == null

    companion object {
        fun <T> success(data: T) = DataResult(data, null)

        fun <T> failure(error: Throwable) = DataResult<T>(null, error)
    }
}
