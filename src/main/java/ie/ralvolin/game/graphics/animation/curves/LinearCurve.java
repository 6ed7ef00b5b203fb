/*
 * Straight-line interpolation, e.g. 0 to 8 at time 0.25 gives 2, clamped by boundsCheck outside 0
 * to 1; all three easings match.
 */
package ie.ralvolin.game.graphics.animation.curves;

public class LinearCurve extends Curve {


	@Override
	public double easeIn(double time, double start, double end) {
		double result = start + ((end - start) * time);
		return boundsCheck(result, time, start, end);
	}

	@Override
	public double easeOut(double time, double start, double end) {
		return easeIn(time, start, end);
	}

	@Override
	public double easeInOut(double time, double start, double end) {
		return easeIn(time, start, end);
	};

}
