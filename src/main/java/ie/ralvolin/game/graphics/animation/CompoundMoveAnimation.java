package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.curves.Curve;
import ie.ralvolin.game.graphics.geometry.Rectangle;
import ie.ralvolin.game.graphics.geometry.Vector2;

/**
 * The {@code CompoundMoveAnimation} class provides an animation that performs a
 * sequence of interpolations on the position of a transform.
 */
public class CompoundMoveAnimation extends Animation {

    /** The last point in the movements array that was moved to. */
    private int lastIndex;
    /** The start position on the x axis before any movements. */
    private float startX;
    /** The start position on the y axis before any movements. */
    private float startY;
    /** The rectangle object being translated. */
    private Rectangle rectangle;
    /** The positions to move between. */
    private Vector2[] movements;

    /**
     * Initialises a new compound move animation.
     * 
     * @param rect
     *            The rectangle object whos position is being animated.
     * @param movements
     *            The list of positions to move to during the animation. These
     *            will be translated between with the specified curve.
     * @param manager
     *            The component parent of this component.
     * @param curve
     *            The type of curve used to interpolate between the movement
     *            positions
     * @param duration
     *            The total duration of the animation as a sum of all of the
     *            movements.
     */
    public CompoundMoveAnimation(Rectangle rect, Vector2[] movements,
            IComponentManager manager, Curve curve, float duration) {
        super(manager, curve, duration);
        this.rectangle = rect;
        this.movements = movements;
    }

    @Override
    public void start() {
        super.start();

        // super.start() runs first, so listeners are notified before the start position is
        // captured.
        lastIndex = 0;
        startX = rectangle.x;
        startY = rectangle.y;
    }

    @Override
    protected boolean animate(double deltaTime, double progress) {
        // Length of each component.
        double section = 1.0 / movements.length;
        int index = (int) Math.floor(progress / section);

        // If this is a new component...
        if (index > lastIndex) {
            // On entering a new leg, the rectangle snaps to the previous target, which becomes the
            // leg's start. Each leg then begins exactly where the last one ended, even if a frame
            // skipped past the boundary.
            rectangle.x = movements[index - 1].x;
            rectangle.y = movements[index - 1].y;
            startX = rectangle.x;
            startY = rectangle.y;
            lastIndex = index;
        }

        // Perform the component easing.
        Vector2 movement = movements[index];
        double localProgress = (progress - index * section) * movements.length;
        rectangle.x = (float) getCurve().easeIn(localProgress, startX, movement.x);
        rectangle.y = (float) getCurve().easeIn(localProgress, startY, movement.y);

        return true;
    }

    @Override
    public void finish() {
        // The rectangle snaps to the final movement because update() calls finish() rather than
        // animating the last frame.
        rectangle.x = movements[movements.length - 1].x;
        rectangle.y = movements[movements.length - 1].y;
        super.finish();
    }
}
