package ie.ralvolin.game.asset.decoder;

import ie.ralvolin.game.core.io.Resource;

/**
 * Thrown When an Asset Cannot Be Decoded From its Resources. It is a
 * Checked Exception Apart From IOException, So Callers Can Catch Both.
 * 
 */
public class DecodeException extends Exception {

	/**
	 * The Resource Which Failed to Decode, or null if Unknown
	 */
	private final transient Resource resource;

	/**
	 * Create a DecodeException With a Message Only
	 * 
	 * @param message The Description of the Failure
	 */
	public DecodeException(String message) {
		super(message);
		this.resource = null;
	}

	/**
	 * Create a DecodeException Wrapping its Cause
	 * 
	 * @param cause The Exception Which Caused the Failure
	 */
	public DecodeException(Throwable cause) {
		super(cause);
		this.resource = null;
	}

	/**
	 * Create a DecodeException With a Message and its Cause
	 * 
	 * @param message The Description of the Failure
	 * @param cause The Exception Which Caused the Failure
	 */
	public DecodeException(String message, Throwable cause) {
		this(message, cause, null);
	}

	/**
	 * Create a DecodeException With a Message, its Cause and the Resource
	 * Which Failed
	 * 
	 * @param message The Description of the Failure
	 * @param cause The Exception Which Caused the Failure, May Be null
	 * @param resource The Resource Which Failed to Decode, May Be null
	 */
	public DecodeException(String message, Throwable cause, Resource resource) {
		super(message, cause);
		this.resource = resource;
	}

	/**
	 * Get the Resource Which Failed to Decode
	 * 
	 * @return The Resource, or null if None Was Given
	 */
	public Resource getResource() {
		return resource;
	}

}
