/*
 * Holds the session token and announces each change on the event bus.
 */
package se.synenia.media.reader.usermanager

import de.greenrobot.event.EventBus
import se.synenia.media.reader.event.UserTokenUpdatedEvent

/**
 * The user session: the token the user's requests carry, null when logged out.
 */
class UserManager {

    /**
     * Volatile, so a token written on one thread is seen by reads on others.
     */
    @Volatile
    var userToken: String? = null
        private set

    /**
     * Keeps the new token and tells the app about it with UserTokenUpdatedEvent.
     */
    fun updateUserToken(token: String?) {
        // Set before posting, so subscribers that read userToken see the new value.
        userToken = token
        EventBus.getDefault().post(UserTokenUpdatedEvent())
    }
}
