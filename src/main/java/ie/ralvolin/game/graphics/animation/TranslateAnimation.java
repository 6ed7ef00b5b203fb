/*
 * Moves a Transform2D from its translation at start() to an end point, applying per-frame offsets
 * from the curve's easeIn. The end point is set by setTranslation, translate or layout attributes,
 * and stays (0,0) if none of these sets it. finish() applies whatever offset is left, so the
 * target lands exactly on the end point.
 */
package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.curves.Curve;
import ie.ralvolin.game.graphics.animation.curves.QuadraticCurve;
import ie.ralvolin.game.graphics.geometry.Transform2D;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.view.View;

/**
 * Used to translate a 2D transform.
 */
public class TranslateAnimation extends Animation {

	private static final String X_KEY = "x", Y_KEY = "y", DX_KEY = "dX", DY_KEY = "dY";
	
	/**
	 * Captured in start(), not at construction, so any movement made before start becomes the
	 * starting point.
	 */
	private float startX, startY;
	// Animations may explicitly set target
	private float	endX, endY;
	private float	currentX, currentY;
	private Transform2D target;


	/**
	 * Used to animate the translation of a transform.
	 * @param target
	 * @param parent
	 * @param duration
	 */
	public TranslateAnimation(Transform2D target, IComponentManager parent, float duration) {

		this (target, parent, new QuadraticCurve(), duration);
	}

	/**
	 * Used to animate the translation of of a transform.
	 * @param target
	 * @param parent
	 * @param curve
	 * @param duration
	 */
	public TranslateAnimation(Transform2D target, IComponentManager parent, Curve curve, float duration) {

		super(parent, curve, duration);

		this.target = target;
	}


	public TranslateAnimation(IComponentManager parent, View target, LayoutAttributes attributes) {
		super(parent, target, attributes);

		this.target = target.localTransform;
		// An absolute x or y is read first; a dX or dY then replaces it with the target's
		// translation at construction time plus that offset.
		endX = attributes.getValue(X_KEY, 0f);
		endY = attributes.getValue(Y_KEY, 0f);
		
		// Add on specified offset
		if (attributes.contains(DX_KEY)) {
						
			endX = this.target.getTranslationX() + attributes.getValue(DX_KEY, 0f);
		}
		if (attributes.contains(DY_KEY)) {
			
			endY = this.target.getTranslationY() + attributes.getValue(DY_KEY, 0f);	
		}
	}

	@Override
	public void start() {
		
		super.start();

		this.startX = this.currentX = target.getTranslationX();
		this.startY = this.currentY = target.getTranslationY();
	}
	
	public void setTranslation(float xTranslation, float yTranslation) {
		
		endX = xTranslation;
		endY = yTranslation;
	}

	public void translate(float xTranslation, float yTranslation) {
		// The offset is added to the target's translation now, not at start(); e.g. at x 5,
		// translate(3, 0) sets endX to 8.
		setTranslation(target.getTranslationX() + xTranslation, target.getTranslationY() + yTranslation);
	}
	
	@Override
	public void finish() {
		
		target.translate(endX - currentX, endY - currentY);
		
		super.finish();
	}
	
	@Override
	protected boolean animate(double delta, double progress) {

		float newX	= (float)getCurve().easeIn(progress, startX, endX);
		float newY	= (float)getCurve().easeIn(progress, startY, endY);
		
		// Only the change since the last frame is applied, so other translations made to the same
		// transform in between are kept.
		target.translate(newX - currentX, newY - currentY);
		
		currentX	= newX;
		currentY	= newY;

		return true;
	}
}
