/*
 * Checked exception that carries only a message.
 */
package unnamed;

public final class DecodeException extends Exception {
    public DecodeException(String msg) {
        super(msg);
    }
}
