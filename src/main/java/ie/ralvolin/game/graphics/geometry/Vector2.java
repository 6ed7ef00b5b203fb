package ie.ralvolin.game.graphics.geometry;

/**
 * A Mutable 2D Vector or Point. Methods Without an Output Argument Change
 * This Vector and Return It, So Calls Can Be Chained.
 * 
 * Equality is Identity (equals and hashCode Are Not Overridden): Views Are
 * Vector2s, and Lists of Views Must Not Merge Two Views at the Same Place.
 * 
 */
public class Vector2 {

	/**
	 * Multiply Radians by This to Get Degrees
	 */
	public static final float TO_DEGREES = (float) (180.0 / Math.PI);

	/**
	 * The Coordinates
	 */
	public float x, y;

	/**
	 * Create the Vector (0, 0)
	 */
	public Vector2() {
		this(0, 0);
	}

	/**
	 * Create the Vector (x, y)
	 * 
	 * @param x The X Coordinate
	 * @param y The Y Coordinate
	 */
	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Create a Copy of Another Vector
	 * 
	 * @param other The Vector to Copy
	 */
	public Vector2(Vector2 other) {
		this(other.x, other.y);
	}

	/**
	 * Set This Vector to Another's Coordinates
	 * 
	 * @param other The Vector to Copy
	 * @return This Vector
	 */
	public Vector2 copy(Vector2 other) {
		this.x = other.x;
		this.y = other.y;
		return this;
	}

	/**
	 * @param y The New Y Coordinate
	 */
	public void setY(float y) {
		this.y = y;
	}

	/**
	 * Add Another Vector to This One
	 * 
	 * @param other The Vector to Add
	 * @return This Vector
	 */
	public Vector2 add(Vector2 other) {
		return add(other.x, other.y);
	}

	/**
	 * Add an Offset to This Vector
	 * 
	 * @param dx The X Offset
	 * @param dy The Y Offset
	 * @return This Vector
	 */
	public Vector2 add(float dx, float dy) {
		this.x += dx;
		this.y += dy;
		return this;
	}

	/**
	 * Subtract Another Vector From This One
	 * 
	 * @param other The Vector to Subtract
	 * @return This Vector
	 */
	public Vector2 subtract(Vector2 other) {
		return subtract(other.x, other.y);
	}

	/**
	 * Subtract an Offset From This Vector
	 * 
	 * @param dx The X Offset
	 * @param dy The Y Offset
	 * @return This Vector
	 */
	public Vector2 subtract(float dx, float dy) {
		this.x -= dx;
		this.y -= dy;
		return this;
	}

	/**
	 * Store This Vector Minus Another in an Output Vector. This Vector is
	 * Not Changed.
	 * 
	 * @param other The Vector to Subtract
	 * @param out The Vector Receiving the Result
	 * @return The Output Vector
	 */
	public Vector2 subtract(Vector2 other, Vector2 out) {
		out.x = this.x - other.x;
		out.y = this.y - other.y;
		return out;
	}

	/**
	 * Store This Vector Scaled by a Factor in an Output Vector. This Vector
	 * is Not Changed.
	 * 
	 * @param scale The Scale Factor
	 * @param out The Vector Receiving the Result
	 * @return The Output Vector
	 */
	public Vector2 multiply(float scale, Vector2 out) {
		out.x = this.x * scale;
		out.y = this.y * scale;
		return out;
	}

	/**
	 * @return The Length of This Vector
	 */
	public float length() {
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * @param other The Other Point
	 * @return The Distance Between This Point and the Other
	 */
	public float distance(Vector2 other) {
		return (float) Math.sqrt(distanceSquared(other));
	}

	/**
	 * @param other The Other Point
	 * @return The Squared Distance Between This Point and the Other
	 */
	public float distanceSquared(Vector2 other) {
		return distanceSquared(other.x, other.y);
	}

	/**
	 * @param x The Other Point's X Coordinate
	 * @param y The Other Point's Y Coordinate
	 * @return The Squared Distance Between This Point and the Other
	 */
	public float distanceSquared(float x, float y) {
		float dx = this.x - x;
		float dy = this.y - y;
		return dx * dx + dy * dy;
	}

	/**
	 * The Unsigned Angle Between This Vector and Another, in Degrees (0 to
	 * 180). NaN if Either Vector Has Zero Length.
	 * 
	 * @param other The Other Vector
	 * @return The Angle in Degrees
	 */
	public float angle(Vector2 other) {
		double cos = (x * other.x + y * other.y) / ((double) length() * other.length());
		// Rounding can push the cosine just outside [-1, 1], where acos gives NaN.
		cos = Math.max(-1.0, Math.min(1.0, cos));
		return (float) Math.toDegrees(Math.acos(cos));
	}

}
