/*
 * Checked exception raised when a parcel field's one-byte type tag does not match the type a
 * reader asked for.
 */
package ie.ralvolin.game.networking.message;

public class FieldTypeMismatchException extends Exception {

    /**
     * The encoded side is the raw tag byte, so the message shows a number such as 2 rather than a
     * class name.
     */
    public FieldTypeMismatchException(Class<?> requested, byte encoded) {
        super("Deserialize Attempt for Encoded Type '" + encoded + "' with Outgoing Type '" + requested.getName() + "'");
    }

    public FieldTypeMismatchException(Class<?> requested, Class<?> encoded) {
        super("Deserialize Attempt for Encoded Type '" + encoded.getName() + "' with Outgoing Type '" + requested.getName() + "'");
    }
}
