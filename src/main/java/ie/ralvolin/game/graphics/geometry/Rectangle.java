package ie.ralvolin.game.graphics.geometry;

/**
 * An Axis-Aligned Rectangle. The Inherited x and y Are its Centre.
 * 
 */
public class Rectangle extends Vector2 {

	/**
	 * The Size of the Rectangle
	 */
	public float width, height;

	/**
	 * Create a Rectangle From its Centre and Size
	 * 
	 * @param x The Centre X Coordinate
	 * @param y The Centre Y Coordinate
	 * @param width The Width
	 * @param height The Height
	 */
	public Rectangle(float x, float y, float width, float height) {
		super(x, y);
		this.width = width;
		this.height = height;
	}

	/**
	 * @return The X Coordinate of the Lower-Left Corner
	 */
	public float lowerLeftX() {
		return x - width / 2;
	}

	/**
	 * @return The Y Coordinate of the Lower-Left Corner
	 */
	public float lowerLeftY() {
		return y - height / 2;
	}

	/**
	 * @return The Width
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * @return The Height
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * @param width The New Width
	 */
	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * @param height The New Height
	 */
	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * @return The Area (Width × Height)
	 */
	public float area() {
		return width * height;
	}

}
