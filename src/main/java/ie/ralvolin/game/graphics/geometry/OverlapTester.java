/*
 * Static overlap and containment tests for rectangles, circles, an axis-aligned ellipse and a
 * triangle. Rectangle objects and the first float overload use a lower-left corner plus width and
 * height. The centred float overload and the View overloads treat x and y as the centre. Boundary
 * handling differs: some tests count edge points as inside and others exclude them.
 */
package ie.ralvolin.game.graphics.geometry;

import ie.ralvolin.game.graphics.view.View;

public class OverlapTester {
	
	public static boolean overlapRectangles(Rectangle r1, Rectangle r2) {
		// Strict comparisons mean rectangles that only share an edge do not overlap. For example,
		// r1 at x 0 with width 2 against r2 at x 2 fails on 0 + 2 > 2.
		return r1.lowerLeftX() < r2.lowerLeftX() + r2.width && r1.lowerLeftX() + r1.width > r2.lowerLeftX() &&
	           r1.lowerLeftY() < r2.lowerLeftY() + r2.height && r1.lowerLeftY() + r1.height > r2.lowerLeftY();
	}

	public static boolean overlapRectangles(float x1, float y1, float width1, float height1, float x2, float y2, float width2, float height2) {
		return x1 < x2 + width2 && x1 + width1 > x2 && 
			   y1 < y2 + height2 && y1 + height1 > y2;
	}

	public static boolean overlapCircles(float x1, float y1, float r1, float x2, float y2, float r2) {
		float x = x2 - x1;
		float y = y2 - y1;
		float r = r1 + r2;
		// Compares squared distance with the squared radius sum, so no square root is needed, and
		// touching circles count. Centres 3 and 4 apart (distance 5) with radii 2 and 3 give 25 >=
		// 25, which is true.
		return r * r >= x * x + y * y;
	}

	public static boolean pointInRectangle(Rectangle r, float x, float y) {
		// Inclusive on every edge, unlike the centre-based overload below, which excludes its
		// edges.
		return r.lowerLeftX() <= x && r.lowerLeftX() + r.width >= x &&
			   r.lowerLeftY() <= y && r.lowerLeftY() + r.height >= y;
	}

	public static boolean pointInRectangle(Rectangle r, Vector2 p) {
		return pointInRectangle(r, p.x, p.y);
	}

	// x1, y1 is the center of the rectangle
	public static boolean pointInRectangle( float x1, float y1, float width, float height, float x, float y) {
		// Uses half-extents around the centre with open bounds. A centre x of 10 and width 4
		// accepts only x strictly between 8 and 12.
		return x > x1 - width / 2.0f && x < width / 2.0f + x1 && y > y1 - height / 2.0f && y < height / 2.0f + y1;
	}

	public static boolean pointInRectangle(float x1, float y1, float width, float height, Vector2 point) {
		return pointInRectangle(x1, y1, width, height, point.x, point.y);
	}
	
	public static boolean pointInRectangle(View view, float x, float y) {
		return pointInRectangle(view.x, view.y, view.width, view.height, x, y);
	}

	public static boolean pointInCircle(Circle c, Vector2 p) {
		// A point lying exactly on the circle is outside.
		return c.center.distanceSquared(p) < c.radius * c.radius;
	}

	public static boolean pointInCircle(Circle c, float x, float y) {
		return c.center.distanceSquared(x, y) < c.radius * c.radius;
	}

	public static boolean pointInCircle(float centerX, float centerY, float radius, float x, float y) {
		float distX = centerX - x;
		float distY = centerY - y;
		return distX * distX + distY * distY < radius * radius;
	}	
	
	public static boolean pointInCircle(View view, float x, float y) {
		// The radius is half the view width, and the height is ignored.
		return pointInCircle(view.x, view.y, view.width / 2.0f, x, y);
	}

	public static boolean pointInEllipse(Vector2 p, float major, float minor, float x, float y) {
		// p is the centre. Dividing each offset by its semi-axis maps the ellipse to a unit
		// circle, and the boundary counts as inside.
		return Math.pow((p.x - x)/major, 2) + Math.pow((p.y - y)/minor, 2) <= 1;
	}

	// barycentric test: s and t are the point's coordinates relative to v0
	public static boolean pointInTriangle(Vector2 v0, Vector2 v1, Vector2 v2, Vector2 p) {
		float area = 0.5f *(-v1.y*v2.x + v0.y*(-v1.x + v2.x) + v0.x*(v1.y - v2.y) + v1.x*v2.y);
		// Dividing by twice the signed area makes s and t independent of the vertices' winding
		// order.
		float s = 1/(2*area)*(v0.y*v2.x - v0.x*v2.y + (v2.y - v0.y)*p.x + (v0.x - v2.x)*p.y);
		float t = 1/(2*area)*(v0.x*v1.y - v0.y*v1.x + (v0.y - v1.y)*p.x + (v1.x - v0.x)*p.y);
	
		// s weights v2 and t weights v1. The point is inside, edges included, when both are
		// non-negative and they sum to at most 1.
		return s >= 0 && t >= 0 && s + t <= 1;
	}
}
