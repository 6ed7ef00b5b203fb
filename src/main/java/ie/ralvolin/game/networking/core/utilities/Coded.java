/*
 * Gives a value an integer code that Decoder matches against.
 */
package ie.ralvolin.game.networking.core.utilities;

public interface Coded {

	public int getCode();

}
