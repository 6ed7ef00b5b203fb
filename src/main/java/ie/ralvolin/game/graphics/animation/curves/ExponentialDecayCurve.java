/*
 * Approaches end fast, then slows: 0 to 100 at time 0.5 gives about 95. boundsCheck snaps time 1
 * to end, and all three easings match.
 */
package ie.ralvolin.game.graphics.animation.curves;

public class ExponentialDecayCurve extends Curve {


	@Override
	public double easeIn(double time, double start, double end) {
		return easeOut(time, start, end);
	}

	@Override
	public double easeOut(double time, double start, double end) {
		double distance = end - start;
		double result = end - Math.exp(-6 * time) * distance;
		return boundsCheck(result, time, start, end);
	}

	@Override
	public double easeInOut(double time, double start, double end) {
		return easeOut(time, start, end);
	};

}
