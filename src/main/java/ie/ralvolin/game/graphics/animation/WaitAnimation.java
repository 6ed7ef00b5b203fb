package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.view.View;

/**
 * An animation which sole purpose it is to do nothing for a
 * specified time.
 */
public class WaitAnimation extends Animation {

	/**
	 * Creates a WaitAnimation with specified duration
	 * in seconds.
	 */
	public WaitAnimation(IComponentManager parent, float duration) {
		// The curve only fills the base constructor; animate ignores progress and returns false,
		// so this just occupies its duration.
		super(parent, new LinearCurve(), duration);
	}

	public WaitAnimation(IComponentManager parent, View target, LayoutAttributes atts) {
		super(parent, target, atts);
	}

	/**
	 * Do nothing really.
	 */
	@Override
	protected boolean animate(double delta, double progress) {

		// Do nothing.
		return false;
	}
}
