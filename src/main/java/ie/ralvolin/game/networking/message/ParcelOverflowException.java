package ie.ralvolin.game.networking.message;

/**
 * Unchecked, so the throws clauses on Parcel writes are documentation and do not force a catch.
 */
public class ParcelOverflowException extends RuntimeException {

    /**
     * Constructs an exception with the specified detail message
     *
     * @param message The detail message of the exception
     */
    public ParcelOverflowException(String message) {
        super(message);
    }

    /**
     * Constructs an exception with the specified cause
     *
     * @param cause The cause of the exception
     */
    public ParcelOverflowException(Exception cause) {
        super(cause);
    }

    /**
     * Constructs an exception with no detail message
     */
    public ParcelOverflowException() {
        super();
    }
}
