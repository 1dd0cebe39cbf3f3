/*
 * Error with a message that adds nothing to MessageError beyond that message.
 */
package unnamed;

public final class SimpleMessageError extends MessageError {
    public SimpleMessageError(String str) {
        super(str);
    }
}
