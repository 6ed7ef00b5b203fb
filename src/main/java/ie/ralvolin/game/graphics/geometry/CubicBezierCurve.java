/*
 * Evaluates a cubic Bezier curve through four stored control points and clamps progress outside
 * 0..1 to the first or last point. getPosition writes into one reused Vector2, so each call
 * overwrites the vector returned by the last one; callers must copy it to keep a position.
 */
package ie.ralvolin.game.graphics.geometry;

public class CubicBezierCurve implements Path2D {
	
	private Vector2 result = new Vector2();
	
	private Vector2 p0, p1, p2, p3;
	
	public CubicBezierCurve(Vector2 p0, Vector2 p1, Vector2 p2, Vector2 p3) {
		this.p0 = p0;
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
	}

	@Override
	public Vector2 getPosition(double progress) {
		if(progress > 1.0) {
			result.x = p3.x;
			result.y = p3.y;
		}
		else if(progress < 0.0) {
			result.x = p0.x;
			result.y = p0.y;
		}
		else {
			// Bernstein weights in float; at t = 0.5 they are 0.125, 0.375, 0.375 and 0.125, and
			// they always sum to 1.
			float t = (float)progress;
			float u = 1.0f - t;
			float tt = t*t;
			float uu = u*u;
			float uuu = uu * u;
			float ttt = tt * t;
			result.x = (uuu * p0.x) + (3 * uu * t * p1.x) + (3 * u * tt * p2.x) + (ttt * p3.x);
			result.y = (uuu * p0.y) + (3 * uu * t * p1.y) + (3 * u * tt * p2.y) + (ttt * p3.y);
		}
		return result;
	}
}
