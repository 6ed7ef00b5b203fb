package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.view.View;

/**
 * An animation for toggling the visiblity of a view for a set duration.
 */
public class BlinkAnimation extends Animation {
    /**
     * Blinks per second. The value 2 gives a 0.5 second period.
     */
    public static final float DEFAULT_BLINK_FREQUENCY = 2;
    private static final String FREQUENCY_KEY = "frequency";

    /** The frequency of the blink in Hz (pulses per second). */
    protected float frequency;
    /** The accumulated time passed during the animation. */
    protected float timeAnimating;
    private final View view;

    /**
     * Initialises a new blink animation with the specified game parent, blink
     * duration, and blink frequency. The animation will begin visible. By
     * initialising the animation in this way it will terminate after the
     * duration.
     * 
     * @param manager
     *            The game parent that will provide services the animation
     *            includes.
     * @param view
     *            The view to perform the blink effect on.
     * @param duration
     *            The duration of the blinking action.
     * @param frequency
     *            The frequency of the blink in Hz (pulses per second).
     */
    public BlinkAnimation(IComponentManager manager, View view, float duration, float frequency) {
        super(manager, new LinearCurve(), duration);
        this.view = view;
        this.frequency = frequency;
    }

    /**
     * Initialises a new blink animation that will last forever with the
     * specified game parent and blink frequency.
     * 
     * @param manager
     *            The parent of the component.
     * @param view
     *            The View object that will be blinked by the animation.
     * @param frequency
     *            The length of the full blink (ie. off then on) in Hz (pulses
     *            per second).
     */
    public BlinkAnimation(IComponentManager manager, View view, float frequency) {
        // One period per loop, with looping on, so it blinks until stopped. For example, a
        // frequency of 4 gives a duration of 0.25.
        super(manager, new LinearCurve(), 1f / frequency, true);
        this.view = view;
        this.frequency = frequency;
    }

    /**
     * Initialises a new blink animation that will last forever with the
     * specified game parent at the DEFAULT blink frequency.
     * 
     * @param manager
     *            The game parent that will provide services the animation
     *            includes.
     * @param view
     *            The view to perform the blink effect on.
     */
    public BlinkAnimation(IComponentManager manager, View view) {
        this(manager, view, DEFAULT_BLINK_FREQUENCY);
    }

    public BlinkAnimation(IComponentManager manager, View view, LayoutAttributes attributes) {
        super(manager, view, attributes);
        this.view = view;
        this.frequency = attributes.getValue(FREQUENCY_KEY, DEFAULT_BLINK_FREQUENCY);

        // The layout form always loops, whatever the loop attribute says.
        setShouldLoop(true);
    }

    @Override
    public boolean animate(double deltaTime, double progress) {
        // timeAnimating is kept separately because progress wraps back to 0 on every loop.
        boolean changed = true;

        // Count up the time animating to allow the animation to persist forever.
        timeAnimating += deltaTime;

        // Toggle the view with a wave function of the frequency.
        if (timeAnimating * frequency % 1f < 0.5f != view.isVisible()) {
            view.setVisible(!view.isVisible() ? true : false);
        } else {
            changed = false;
        }
        return changed;
    }

    @Override
    public void reset() {
        super.reset();
        // Restarting the accumulated time means each start() begins in the visible half.
        this.timeAnimating = 0f;
    }

    @Override
    public void finish() {
        // Leaves the view visible before listeners are notified and the chain continues.
        view.setVisible(true);
        super.finish();
    }
}
