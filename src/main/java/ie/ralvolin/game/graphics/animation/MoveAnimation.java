package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.graphics.animation.curves.Curve;
import ie.ralvolin.game.graphics.animation.curves.QuadraticCurve;
import ie.ralvolin.game.graphics.view.View;

/**
 * The {@code MoveAnimation} class provides a basic animation for panning a
 * {@link View} from its current position to a set position.
 */
public class MoveAnimation extends Animation {
    /**
     * Duration in seconds used by the four-argument constructor.
     */
    public static final float DEFAULT_DURATION = 1f;

    /** The position on the x axis at the start of the animation. */
    private float startX;
    /** The position on the y axis at the start of the animation. */
    private float startY;

    /** The target being panned. */
    private View target;
    /** The ending x value of the target. */
    private float x;
    /** The ending y value of the target. */
    private float y;

    /**
     * Initialises a new move animation with the specified target and end
     * position. The default value is the current value.
     * 
     * @param parent
     *            The handler giving access to services provided to the state.
     * @param curve
     *            The {@link Curve} for the animation
     * @param duration
     *            The time in seconds the animation will take to move the
     *            target.
     * @param target
     *            The view to move.
     * @param x
     *            The x position of the full point.
     * @param y
     *            The y position of the full point.
     */
    public MoveAnimation(GameScreen parent, Curve curve, float duration, View target, float x, float y) {
        super(parent, curve, duration);
        this.target = target;
        this.x = x;
        this.y = y;
    }

    /**
     * Initialises a new move animation with the specified target and end
     * position, the default duration and a quadratic curve.
     * 
     * @param parent
     *            The handler giving access to services provided to the state.
     * @param target
     *            The target to move.
     * @param x
     *            The x position of the full point.
     * @param y
     *            The y position of the full point.
     */
    public MoveAnimation(GameScreen parent, View target, float x, float y) {
        this(parent, new QuadraticCurve(), DEFAULT_DURATION, target, x, y);
    }

    @Override
    public void start() {
        // The start position is captured before super.start() notifies listeners. A move made in
        // animationDidBegin is therefore overwritten by the first frame.
        startX = target.x;
        startY = target.y;
        super.start();
    }

    @Override
    protected boolean animate(double deltaTime, double progress) {
        // Use a casing to work out the point for the next position.
        float newX = (float) getCurve().easeIn(getProgress(), startX, x);
        float newY = (float) getCurve().easeIn(getProgress(), startY, y);
        target.x = (newX);
        target.y = (newY);
        return true;
    }

    @Override
    public void finish() {
        // set the target position to the end position just in case the progress
        // exceeded 100%.
        target.x = (x);
        target.y = (y);
        super.finish();
    }

    /**
     * Gets the ending x value of the target.
     * 
     * @return The ending x value of the target.
     */
    public float getX() {
        return x;
    }

    /**
     * Sets the ending x value of the target.
     * 
     * @param x
     *            The ending x value of the target.
     */
    public void setX(float x) {
        // Takes effect on the next frame. The start position is not recaptured until the next
        // start().
        this.x = x;
    }

    /**
     * Gets the ending y value of the target.
     * 
     * @return The ending y value of the target.
     */
    public float getY() {
        return y;
    }

    /**
     * Sets the ending y value of the target.
     * 
     * @param y
     *            The ending y value of the target.
     */
    public void setY(float y) {
        this.y = y;
    }

    /**
     * Gets the target being panned.
     * 
     * @return The target being panned.
     */
    public View getTarget() {
        return target;
    }

    /**
     * Sets the target being panned.
     * 
     * @param target
     *            The target being panned.
     */
    public void setTarget(View target) {
        // Swapping the target mid-run keeps the old start position until the next start().
        this.target = target;
    }
}
