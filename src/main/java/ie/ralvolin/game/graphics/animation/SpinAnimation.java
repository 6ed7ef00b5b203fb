package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.curves.Curve;
import ie.ralvolin.game.graphics.geometry.Transform2D;

/**
 * Used to animate the rotation of a transform2D. Similar to TranslateAnimation.
 */
public class SpinAnimation extends Animation {

	// Animations may explicitly set angle range
	private final float	startAngle, endAngle;
	/**
	 * The angle already applied to target, so each frame rotates only by the change since the last
	 * frame.
	 */
	private float	current;
	private final Transform2D		target;
	// Angles snap to nearest multiple of this step
	private float	stepAngle;


	/**
	 * Used to animate the rotation of a transform2D.
	 * @param parent
	 * @param target
	 * @param curve
	 * @param duration
	 * @param startAngle
	 * @param endAngle
	 * @param stepAngle
	 * @param loop
	 */
	public SpinAnimation(IComponentManager parent, Transform2D target, Curve curve, float duration, float startAngle,
							float endAngle, float stepAngle, boolean loop) {

		super(parent, curve, duration, loop);

		this.startAngle = startAngle;
		this.endAngle	= endAngle;
		this.current	= startAngle;

		this.target = target;
		this.stepAngle = stepAngle;
	}

	/**
	 * Called every frame, while running. Set the rotation.
	 * @param delta
	 * @param progress
	 * @return
	 */
	@Override
	protected boolean animate(double delta, double progress) {

		float newAngle = (float)getCurve().easeIn(progress, startAngle, endAngle);
		
		// Restrict angle steps to multiples of this
		if (stepAngle > 0) {
			// Java's % keeps the sign of the dividend, so angles snap toward zero: with step 90,
			// 135 gives 90 and -135 gives -90.
			newAngle -= newAngle % stepAngle;
		}

		target.rotate(newAngle - current);

		current = newAngle;

		return true;
	}

	/**
	 * Used to finish the animation at the correct end rotation.
	 */
	@Override
	public void finish() {

		// Lands exactly on endAngle even when stepping or the curve stopped short of it.
		target.rotate(endAngle - current);
		
		super.finish();
	}


}
