package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.graphics.animation.curves.Curve;
import ie.ralvolin.game.graphics.geometry.Rectangle;

/**
 * The {@code ResizeAnimation} class provides a basic animation for resizing a
 * {@link Rectangle} from its current size to a set size.
 * 
 * @param <T>
 *            The type of {@link Rectangle} object the animation operates on.
 */
public class ResizeAnimation<T extends Rectangle> extends Animation {

    /** The width and height at the start of the animation. */
    private float startWidth, startHeight;
    /** The target being resized. */
    private T target;
    /** The ending width of the target. */
    private float endWidth;
    /** The ending height of the target. */
    private float endHeight;

    /**
     * Initialises a new resize animation with the specified target and end size.
     * The default value is the current value.
     * 
     * @param parent
     *            The handler giving access to services provided to the state.
     * @param curve
     *            The curve for the animation to follow.
     * @param duration
     *            The time in seconds the animation will take to complete.
     * @param target
     *            The object being resized towards the end size.
     * @param endWidth
     *            The target width.
     * @param endHeight
     *            The target height.
     */
    public ResizeAnimation(GameScreen parent, Curve curve, float duration, T target, float endWidth, float endHeight) {
        // Never loops.
        super(parent, curve, duration, false);
        this.target = target;
        this.endWidth = endWidth;
        this.endHeight = endHeight;

    }

    @Override
    public void start() {
        super.start();
        // Captured after super.start() notifies listeners, so a size set in animationDidBegin
        // becomes the start size.
        startWidth = target.getWidth();
        startHeight = target.getHeight();
    }

    @Override
    protected boolean animate(double deltaTime, double progress) {
        // Uses the setters rather than the fields, so T's own setWidth and setHeight behaviour
        // applies.
        target.setWidth((float) getCurve().easeIn(progress, startWidth, endWidth));
        target.setHeight((float) getCurve().easeIn(progress, startHeight, endHeight));
        return true;
    }

    @Override
    public void finish() {
        // The end size is written before super.finish(), so listeners and chained animations see
        // the final size.
        target.setWidth(endWidth);
        target.setHeight(endHeight);
        super.finish();
    }
}
