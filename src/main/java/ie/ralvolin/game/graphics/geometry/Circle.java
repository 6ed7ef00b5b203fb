package ie.ralvolin.game.graphics.geometry;

/**
 * A Circle Given by its Centre and Radius
 * 
 */
public class Circle {

	/**
	 * The Centre of the Circle
	 */
	public Vector2 center = new Vector2();

	/**
	 * The Radius of the Circle
	 */
	public float radius;

}
