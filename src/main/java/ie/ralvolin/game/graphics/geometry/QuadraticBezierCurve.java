/*
 * Evaluates a quadratic Bezier curve over three control points and clamps progress to the end
 * points. The result Vector2 is shared and overwritten by every call.
 */
package ie.ralvolin.game.graphics.geometry;

public class QuadraticBezierCurve implements Path2D {

	private Vector2 result = new Vector2();
	
	private Vector2 p0, p1, p2;

	public QuadraticBezierCurve(Vector2 p0, Vector2 p1, Vector2 p2) {
		this.p0 = p0;
		this.p1 = p1;
		this.p2 = p2;
	}
	
	/**
	 * Builds a curve relative to start rather than at absolute positions. With start (2,3) and end
	 * (5,7), the points become (0,0), (3,0) and (3,4), so the curve heads along x before bending
	 * toward the offset.
	 */
	public QuadraticBezierCurve (Vector2 start, Vector2 end) {
		this(new Vector2(0,0), new Vector2(end.x - start.x,0), new Vector2(end.x-start.x,end.y-start.y));
	}
	
	@Override
	public Vector2 getPosition(double progress) {
		
		if(progress > 1.0) {
			result.x = p2.x;
			result.y = p2.y;
		}
		else if(progress < 0.0) {
			result.x = p0.x;
			result.y = p0.y;
		}
		else {
			float t = (float)progress;
			float u = 1.0f - t;
			float tt = t*t;
			float uu = u * u;
			result.x = (uu * p0.x) + (2 * u * t * p1.x) + (tt * p2.x);
			result.y = (uu * p0.y) + (2 * u * t * p1.y) + (tt * p2.y);
		}
		return result;
	}
}
