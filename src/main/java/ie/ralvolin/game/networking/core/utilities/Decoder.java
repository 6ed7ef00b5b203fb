/*
 * Maps an integer code back to the first Coded value that carries it, or to a default.
 */
package ie.ralvolin.game.networking.core.utilities;

public class Decoder {

	public static <T extends Coded> T decode(T[] possibilities, int code, T def) {

		for (T p : possibilities) {

			if (p.getCode() == code) {
				return p;
			}
		}
		return def;
	}

}
