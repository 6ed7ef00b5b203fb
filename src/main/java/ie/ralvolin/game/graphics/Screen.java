package ie.ralvolin.game.graphics;

/**
 * The Size of the GL Surface in Pixels
 * 
 */
public class Screen {

	/**
	 * The Surface Size in Pixels
	 */
	private int width, height;

	/**
	 * Default Constructor, Set the Surface Size
	 * 
	 * @param width The Width in Pixels
	 * @param height The Height in Pixels
	 */
	public Screen(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * @return The Width in Pixels
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @return The Height in Pixels
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @param width The Width in Pixels
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @param height The Height in Pixels
	 */
	public void setHeight(int height) {
		this.height = height;
	}

}
