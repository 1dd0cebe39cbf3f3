/*
 * Identifies a session by a callback binder, a PendingIntent, or both, and requires at least one
 * of them at construction. Equality and hashing look at the PendingIntent first. They fall back to
 * the session's binder only when neither token has a PendingIntent, so tokens that share a binder
 * but hold different intents are unequal.
 */
package unnamed;

import android.support.customtabs.ICustomTabsCallback;
import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;

public final class SessionToken {
    public final ICustomTabsCallback session;
    public final PendingIntent pendingCallback;

    public SessionToken(ICustomTabsCallback session, PendingIntent pendingCallback) {
        // Having both values null is rejected, because equals and hashCode need at least one of
        // them to compare.
        if (session == null && pendingCallback == null) {
            throw new IllegalStateException("CustomTabsSessionToken must have either a session id or a callback (or both).");
        }
        this.session = session;
        this.pendingCallback = pendingCallback;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof SessionToken)) {
            return false;
        }
        SessionToken sessionToken = (SessionToken) obj;
        PendingIntent otherCallback = sessionToken.pendingCallback;
        // A token with a PendingIntent never equals one without, whatever their sessions hold.
        if ((this.pendingCallback == null) != (otherCallback == null)) {
            return false;
        }
        PendingIntent ownCallback = this.pendingCallback;
        if (ownCallback != null) {
            return ownCallback.equals(otherCallback);
        }
        // Reached only when both tokens lack a PendingIntent. Equality then depends on the
        // binders, and a missing session on either side throws instead of returning false.
        IInterface ownSession = this.session;
        if (ownSession == null) {
            throw new IllegalStateException("CustomTabSessionToken must have valid binder or pending session");
        }
        IBinder binder = ownSession.asBinder();
        IInterface otherSession = sessionToken.session;
        if (otherSession != null) {
            return binder.equals(otherSession.asBinder());
        }
        throw new IllegalStateException("CustomTabSessionToken must have valid binder or pending session");
    }

    @Override
    public final int hashCode() {
        // Hashes the same value that equals compares: the PendingIntent's hash when present,
        // otherwise the session binder's hash.
        PendingIntent callback = this.pendingCallback;
        if (callback != null) {
            return callback.hashCode();
        }
        IInterface ownSession = this.session;
        if (ownSession != null) {
            return ownSession.asBinder().hashCode();
        }
        throw new IllegalStateException("CustomTabSessionToken must have valid binder or pending session");
    }
}
