package ie.ralvolin.game.networking.message;

/**
 * Unchecked, so the throws clauses on Parcel reads are documentation and do not force a catch.
 */
public class ParcelUnderflowException extends RuntimeException {

    /**
     * Constructs an exception with the specified detail message
     *
     * @param message The detail message of the exception
     */
    public ParcelUnderflowException(String message) {
        super(message);
    }

    /**
     * Constructs an exception with the specified cause
     *
     * @param cause The cause of the exception
     */
    public ParcelUnderflowException(Exception cause) {
        super(cause);
    }

    /**
     * Constructs an exception with no detail message
     */
    public ParcelUnderflowException() {
        super();
    }
}
