/*
 * Quadratic easings between start and end, moving downward when end is below start.
 */
package ie.ralvolin.game.graphics.animation.curves;

public class QuadraticCurve extends Curve {


	@Override
	public double easeIn(double time, double start, double end) {
		double distance = Math.abs(end - start);
		double progress = distance * time * time;
		return end < start ? boundsCheck(start - progress, time, start, end) : boundsCheck(start + progress, time, start, end);
	}

	@Override
	public double easeOut(double time, double start, double end) {
		double distance = Math.abs(end - start);
		// distance·t·(2 − t) starts fast and ends slow; at t 0.5 it has covered 0.75 of the
		// distance.
		double progress = -distance * time * (time - 2);
		return end < start ? boundsCheck(start - progress, time, start, end) : boundsCheck(start + progress, time, start, end);
	}
	
	@Override
	public double easeInOut(double time, double start, double end) {
		
		// boundsCheck
		if (time <= 0) {
			return start;
		}
		if (time >= 1) {
			return end;
		}
		// Time is doubled so each half runs over 0 to 1; the second half, with time reduced by
		// one, rises from half the distance to all of it.
		time *= 2;
        if (time < 1)
            return (end-start) /2* time * time + start;

        time--;
        return -(end-start)/2 * ((time)*(time-2) - 1) + start;
	};

}
