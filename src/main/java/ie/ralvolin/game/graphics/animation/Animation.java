package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.component.Component;
import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.curves.Curve;
import ie.ralvolin.game.graphics.animation.curves.QuadraticCurve;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@code Animation} class provides utility members for managing components
 * that change an attribute of an object over a sequence of frames. Examples
 * include fading, changing value and motion.
 */
public abstract class Animation extends Component {
    /**
     * Keys read from LayoutAttributes by the layout constructor. When a key is absent, the curve
     * name falls back to DEFAULT_CURVE, duration to 1 and looping to off.
     */
    public static final String CURVE_KEY = "curve";
    public static final String DEFAULT_CURVE = "quadratic";
    public static final String DURATION_KEY = "duration";
    public static final String LOOP_KEY = "loop";

    /** The listeners for the animation's events. */
    protected List<Listener> listeners = new ArrayList<Listener>();

    /** Indicates if the animation should loop. */
    private boolean loop = false;
    /**
     * Next link in a singly linked chain. finish() starts it, and stop() passes the stop along it.
     */
    private Animation next = null;

    /** The type of curve used to vary the animation's value. */
    private Curve curve;
    /** The total time to animate for. */
    private double duration;
    /** The percentage completion of the animation. */
    private double progress;

    /**
     * Initialises an animation with the specified curve and duration.
     * 
     * @param manager
     *            The parent of this component.
     * @param curve
     *            The type of curve used for changing the value.
     * @param duration
     *            The total time to animate for.
     * @param loop
     *            Whether or not the animation should loop.
     */
    public Animation(IComponentManager manager, Curve curve, float duration, boolean loop) {
        super(manager, false);
        this.curve = curve;
        this.duration = duration;
        this.progress = 0.0;
        this.loop = loop;
    }

    public Animation(IComponentManager manager, View target, LayoutAttributes attributes) {
        super(manager, false);
        // The target view is not kept here, so subclasses using this constructor store their own
        // reference.
        this.curve = Curve.getCurve(attributes.getValue(CURVE_KEY, DEFAULT_CURVE), new QuadraticCurve());
        this.duration = attributes.getValue(DURATION_KEY, 1f);
        this.loop = attributes.getValue(LOOP_KEY, false);
        this.progress = 0.0;
    }

    /**
     * Initialises an animation with the specified curve and duration and sets
     * the <code>shouldLoop</code> property to false.
     * 
     * @param manager
     *            The parent of this component.
     * @param curve
     *            The type of curve used for changing the value.
     * @param duration
     *            The total time to animate for.
     */
    public Animation(IComponentManager manager, Curve curve, float duration) {
        this(manager, curve, duration, false);
    }

    /**
     * Starts the animation by enabling the component.
     */
    public void start() {
        // Progress is cleared before enabling and before listeners run, so a restarted animation
        // always begins from 0.
        reset();
        setEnabled(true);

        // Notify listeners
        for (Listener listener : listeners) {
            listener.animationDidBegin(this);
        }
    }

    /**
     * Progress advances by deltaTime / duration per update. For example, with a duration of 2 an
     * update of 0.5 adds 0.25. A zero duration jumps straight to 1, so the animation completes on
     * its first update.
     */
    @Override
    public boolean update(double deltaTime) {
        // prevent divide by zero.
        if (duration == 0) {
            progress = 1.0;
        } else {
            // Set progress
            progress += (deltaTime) / duration; // progress as a percentage
        }

        // Check if finished
        if (progress >= 1.0) {
            // A non-looping animation calls finish() instead of animate() once progress reaches 1.
            // The last animated frame therefore stops short of the end value, and subclasses write
            // their exact end state in finish().
            if (!loop) {
                finish();
                return true; // animation has changed variable
            } else {
                // willLoop() runs while progress is still at or above 1. The modulo then keeps
                // only the fraction, so 1.25 becomes 0.25. With a zero duration and looping on,
                // every update animates at progress 0.
                willLoop();
                // If looping undo a multiple of 100%
                progress %= 1.0;
            }
        }

        // Otherwise update animation
        return animate(deltaTime, progress);
    }

    /**
     * Stops the animation and any animation chained after it.
     */
    public void stop() {
        // Disables without notifying listeners and without starting the chained animation. Stop
        // propagates down the whole chain.
        setEnabled(false);

        if (next != null) {
            next.stop();
        }
    }

    /**
     * Finishes the animation by disabling the component.
     */
    public void finish() {
        // The order is disable, notify listeners, then start the next animation. Listeners
        // therefore see this animation as no longer running.
        setEnabled(false);

        // Notify listeners, over a copy: a listener may remove itself (InfoScreen's bottom menu).
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.animationDidEnd(this);
        }

        if (next != null) {
            next.start();
        }
    }

    /**
     * Resets the progress of the animation and thus restarting it.
     */
    public void reset() {
        this.progress = 0.0;
    }

    /**
     * Chains in another animation to be run after this one finishes.
     * 
     * @param animation
     *            The next animation to run.
     */
    public Animation chain(Animation animation) {
        // Appends to the tail of the chain rather than replacing the next link. Returns this so
        // calls can be chained fluently.
        if (next == null) {
            next = animation;
        } else {
            next.chain(animation);
        }
        return this;
    }

    /**
     * Removes the previously chained animation from the chain.
     */
    public void unchain() {
        // Only the head link is held, so this drops every animation after this one.
        next = null;
    }

    /**
     * Abstract method for updating the animation.
     * 
     * @param deltaTime
     *            The time that has passed.
     * @param progress
     *            The progress as a percentage [0.0, 1.0] of the animation.
     * @return Whether or not this animation has changed game values during
     *         animate.
     */
    protected abstract boolean animate(double deltaTime, double progress);

    /**
     * Tests if the animation is still running.
     * 
     * @return True if the animation isn't finished.
     */
    public boolean isRunning() {
        return isEnabled();
    }

    /**
     * Gets the type of curve used by the animation to vary the attribute.
     * 
     * @return The type of curve used by the animation to vary the attribute.
     */
    public Curve getCurve() {
        return this.curve;
    }

    /**
     * Sets the type of curve used by the animation to vary the attribute.
     * 
     * @param curve
     *            The type of curve used to vary the attribute value.
     */
    public void setCurve(Curve curve) {
        this.curve = curve;
    }

    /**
     * Gets the percentage progress of the animation's attribute.
     * 
     * @return The percentage progress of the animation's attribute.
     */
    public double getProgress() {
        return this.progress;
    }

    /**
     * Gets the duration of the animation.
     * 
     * @return The duration of the animation.
     */
    public double getDuration() {
        return duration;
    }

    /**
     * Sets the duration of the animation.
     * 
     * @param duration
     *            The duration of the animation.
     */
    public void setDuration(float duration) {
        // Progress is a fraction and is not rescaled. Changing the duration mid-run changes the
        // time remaining from the current fraction.
        this.duration = duration;
    }

    /**
     * Adds a listener to the animation's events.
     * 
     * @param listener
     *            The listener for the animation's events.
     */
    public void addListener(Listener listener) {
        // Removing first keeps each listener registered at most once.
        removeListener(listener);
        listeners.add(listener);
    }

    /**
     * Removes a listener from the animation's events.
     * 
     * @param listener
     *            The listener to remove.
     */
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Removes all listeners.
     */
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Sets whether or not this animation should loop when it is reaches
     * completion.
     * 
     * @param loop
     *            True if the animation should restart when completed and loop
     *            repeatedly.
     */
    public void setShouldLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Returns whether or not this animation should loop when finished.
     * 
     * @return True if scheduled to loop, false if not.
     */
    public boolean shouldLoop() {
        return this.loop;
    }

    /**
     * Runs some code when this animation loops.
     */
    public void willLoop() {

    }

    /**
     * Follows the next links to the tail, or returns this when nothing is chained.
     */
    public Animation last() {
        return next != null ? next.last() : this;
    }

    /**
     * Starts all animations in the specified list.
     * 
     * @param animations
     *            The list of animations to start.
     */
    public static <A extends Animation> void start(List<A> animations) {
        // Each animation starts independently; the list does not chain them.
        for (A animation : animations) {
            animation.start();
        }
    }

    /**
     * The {@code Animation.Listener} interface provides an interface for
     * listening to animation related events.
     */
    public interface Listener {
        /**
         * Callback event method. Invoked when an animation begins.
         * 
         * @param animation
         *            The animation that has begun.
         */
        public void animationDidBegin(Animation animation);

        /**
         * Callback event method. Invoked when an animation ends.
         * 
         * @param animation
         *            The animation that has ended.
         */
        public void animationDidEnd(Animation animation);
    }

}
