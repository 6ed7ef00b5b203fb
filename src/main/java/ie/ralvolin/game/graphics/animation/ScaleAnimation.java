package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.curves.Curve;
import ie.ralvolin.game.graphics.animation.curves.ExponentialDecayCurve;
import ie.ralvolin.game.graphics.geometry.Transform2D;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.view.View;

public class ScaleAnimation extends Animation {
    private static final String SCALE_KEY = "scale";
    private float current;
    public Transform2D target;
    private float end;

    public ScaleAnimation(Transform2D target, float start, float end, IComponentManager manager, Curve curve,
            float duration) {
        super(manager, curve, duration);
        this.target = target;
        // Stored as a ratio, because scaling is applied multiplicatively on top of the transform's
        // current scale. For example, a start of 2 and an end of 3 give a factor of 1.5.
        this.end = end / start;
    }

    /**
     * Initialises a new scale animation with the specified target objects,
     * using an exponential decay curve.
     * 
     * @param target
     *            The transform being scaled.
     * @param start
     *            the starting scale value.
     * @param end
     *            the target scale.
     * @param manager
     *            The parent of the component.
     * @param duration
     *            The time in seconds the animation will take for the attribute
     *            to transition.
     */
    public ScaleAnimation(Transform2D target, float start, float end, IComponentManager manager, float duration) {
        this(target, start, end, manager, new ExponentialDecayCurve(), duration);
    }

    public ScaleAnimation(IComponentManager manager, View target, LayoutAttributes attributes) {
        super(manager, target, attributes);
        this.target = target.localTransform;
        // The layout form reads the scale attribute directly as the factor relative to the current
        // scale.
        this.end = attributes.getValue(SCALE_KEY, 1f);
    }

    @Override
    protected boolean animate(double deltaTime, double progress) {
        // Applies only the step since the last frame, so the cumulative factor equals newScale.
        // For example, going from 1.2 to 1.5 multiplies the scale by 1.25.
        float newScale = (float) this.getCurve().easeIn(progress, 1, end);
        this.target.scale(newScale / current, newScale / current);
        current = newScale;
        return true;
    }

    @Override
    public void reset() {
        super.reset();

        // No scale has been applied yet.
        current = 1;
    }

    @Override
    public void finish() {
        // Applies the remaining factor so the total reaches exactly end.
        target.scale(end / current, end / current);
        super.finish();
    }
}
