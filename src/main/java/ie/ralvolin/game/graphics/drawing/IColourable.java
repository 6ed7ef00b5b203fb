package ie.ralvolin.game.graphics.drawing;

public interface IColourable {

	/**
	 * Colour integer meant to be in the form 0xAARRGGBB
	 * so for example 0xFF123456 would be a solid colour.
	 */
    int getColour();

    /**
     * Takes the same 0xAARRGGBB packing that getColour returns.
     */
    void setColour(int colour);
}
