package ie.ralvolin.game.graphics.animation.curves;

/**
 * Curve is a function used to determine the value, between some bounds,
 * at some percentage through time. Useful in animation.
 */
public abstract class Curve {

	/**
	 * Time is a fraction from 0 to 1; the shown curves return start at or below 0 and end at or
	 * above 1.
	 */
	public abstract double easeIn(double time, double start, double end);
	
	public abstract double easeOut(double time, double start, double end);
	
	public abstract double easeInOut(double time, double start, double end);
	
	/**
	 * Returns start at or before time 0, end at or after time 1,
	 * and the given value in between.
	 * @param value
	 * @param time
	 * @param start
	 * @param end
	 * @return
	 */
	protected double boundsCheck(double value, double time, double start, double end) {
		if (time <= 0) {
			return start;
		}
		if (time >= 1) {
			return end;
		}
		return value;
	}
	
	/**
	 * Names match ignoring case; an unknown name returns defaultCurve, which may be null, and a
	 * null string throws NullPointerException.
	 */
	public static Curve getCurve(String string, Curve defaultCurve) {
		Curve curve = defaultCurve;
		if (string.equalsIgnoreCase("linear")) {
			curve = new LinearCurve();
		}
		else if (string.equalsIgnoreCase("quadratic")) {
			curve = new QuadraticCurve();
		}
		else if (string.equalsIgnoreCase("exponential")) {
			curve = new ExponentialDecayCurve();
		}
		return curve;
	}

}
