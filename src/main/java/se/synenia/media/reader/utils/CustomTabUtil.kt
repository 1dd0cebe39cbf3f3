/*
 * Maps the header names a web tab asks for to values taken from the user token. Only two names are
 * recognised.
 */
package se.synenia.media.reader.utils

import se.synenia.media.reader.usermanager.UserManager

/**
 * Headers that a web tab sends with its page, built from the user session.
 */
object CustomTabUtil {
    const val HEADER_AUTHORIZATION = "Authorization"
    const val HEADER_USER_TOKEN = "X-User-Token"

    /**
     * The requested headers that the session can fill: the token as a bearer authorization or as
     * is. Unknown names, and every header while logged out, are left out.
     */
    fun createHeaders(userManager: UserManager, headerNames: List<String>): Map<String, String> {
        val token = userManager.userToken ?: return emptyMap()
        // For example, token abc with names [Authorization, Accept] gives {Authorization: Bearer
        // abc}. A name listed twice yields a single entry.
        return headerNames.mapNotNull { name ->
            when (name) {
                HEADER_AUTHORIZATION -> name to "Bearer $token"
                HEADER_USER_TOKEN -> name to token
                else -> null
            }
        }.toMap()
    }
}
