package ie.ralvolin.game.graphics.drawing;

/**
 * DrawableState describes whether or not an AbsDrawable
 * is loaded and ready for drawing or not.
 */
public enum DrawableState {

	/**
	 * Initial state of a drawable, must not be used for drawing
	 */
	UNLOADED,

	/**
	 * Used to indicate that the drawable is ready to be used.
	 */
	LOADED
}
