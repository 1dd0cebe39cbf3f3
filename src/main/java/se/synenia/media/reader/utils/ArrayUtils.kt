/*
 * A static list mapper for Java callers that returns a new list.
 */
package se.synenia.media.reader.utils

object ArrayUtils {
    /** Each element of the list mapped by fn, in order. */
    @JvmStatic
    fun <A, B> convert(list: List<A>, fn: (A) -> B): List<B> = list.map(fn)
}
