/*
 * Turns a press into a scale pulse and holds back the click until the pulse ends. A press shrinks
 * the local transform to 0.95. A release grows it from 0.95 to 1.05 and back to 1.0, and only then
 * calls the click recognizer's click. A failed gesture returns the scale from 0.95 to 1.0. The
 * gesture callbacks start an animation only when none is running, and animationDidEnd chains the
 * next one. touchUpOccurred and the recognizer's enabled flag carry the gesture outcome between
 * these steps.
 */
package ie.ralvolin.game.graphics.view;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.ScaleAnimation;
import ie.ralvolin.game.graphics.animation.curves.QuadraticCurve;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.view.touch.GestureRecognizer;

public class PulsateButton extends Button implements Animation.Listener {

    /**
     * Each animation starts at the scale the previous one ends on, so the full pulse runs 1.0 to
     * 0.95 to 1.05 to 1.0 without a jump.
     */
    private static final float SHRINK_EXTENT = 0.95f;
    private static final float EXPAND_EXTENT = 1.05f;
    /**
     * A completed click pulse takes shrink, expand and return in turn: 0.15 + 0.15 + 0.075 = 0.375
     * in the animations' time units.
     */
    private static final float SHRINK_DURATION = 0.15f;
    private static final float RETURN_DURATION = 0.075f;
    private static final float EXPAND_DURATION = 0.15f;

    /**
     * Set on release and cleared when the expand return ends, so a shrink that is still running
     * knows at its end to go on to the expand rather than back.
     */
    private boolean      touchUpOccurred     = false;

    private Animation    shrinkAnimation     = null;
    private Animation    shrinkReturnAnimation  = null;
    private Animation    expandAnimation     = null;
    private Animation    expandReturnAnimation  = null;

    /**
     * Constructs a pulsate button
     * 
     * @param viewController
     *            the view controller
     * @param parent
     *            the parent view
     * @param frame
     *            the frame of this view
     * @param attributes
     *            the layout attributes
     */
    public PulsateButton(final ViewController viewController,
            final View parent,
            final Frame frame,
            final LayoutAttributes attributes) {
        super(viewController, parent, frame, attributes);

        // create shrink, expand and return animations
        shrinkAnimation = new ScaleAnimation(localTransform,
                1.0f,
                SHRINK_EXTENT,
                this,
                new QuadraticCurve(),
                SHRINK_DURATION);
        shrinkReturnAnimation = new ScaleAnimation(localTransform,
                SHRINK_EXTENT,
                1.0f,
                this,
                new QuadraticCurve(),
                RETURN_DURATION);
        // Starts at SHRINK_EXTENT, not 1.0, because it expects the button to sit at the shrunk
        // scale.
        expandAnimation = new ScaleAnimation(localTransform,
                SHRINK_EXTENT,
                EXPAND_EXTENT,
                this,
                new QuadraticCurve(),
                EXPAND_DURATION);
        expandReturnAnimation = new ScaleAnimation(localTransform,
                EXPAND_EXTENT,
                1.0f,
                this,
                new QuadraticCurve(),
                RETURN_DURATION);

        // These registrations let animationDidEnd run the chain of animations.
        shrinkAnimation.addListener(this);
        shrinkReturnAnimation.addListener(this);
        expandAnimation.addListener(this);
        expandReturnAnimation.addListener(this);

        // The click for this button is issued from animationDidEnd after the expand return, not
        // directly at release.
        shouldClick = false;
    }

    /*
     * (non-Javadoc)
     * @see ie.ralvolin.game.graphics.view.Button#onStateChange(ie.ralvolin.game.graphics.view.touch.GestureRecognizer,
     *      ie.ralvolin.game.graphics.view.touch.GestureRecognizer.State,
     *      ie.ralvolin.game.graphics.view.touch.GestureRecognizer.State)
     */
    @Override
    public void onStateChange(GestureRecognizer recognizer,
            GestureRecognizer.State next,
            GestureRecognizer.State previous) {
        super.onStateChange(recognizer, next, previous);

        // on start, shrink animation as long as none are running
        if (next == GestureRecognizer.State.BEGAN) {
            // A press while any pulse animation runs starts nothing, so a pulse in progress is
            // never restarted from 1.0.
            if (!animationIsRunning()) {
                shrinkAnimation.start();
            }
        }
        // on finish, expand animation as long as none are running
        else if (next == GestureRecognizer.State.RECOGNIZED) {
            touchUpOccurred = true;
            // Disabling blocks new gestures until the pulse ends. If the shrink is still running,
            // the expand starts from its end through touchUpOccurred.
            recognizer.setEnabled(false);
            if (!animationIsRunning()) {
                expandAnimation.start();
            }
        }
        // on failed cancel, return from the shrink
        else if (next == GestureRecognizer.State.FAILED) {
            // If the shrink is still running, its end finds the recognizer disabled with no
            // touch-up and starts the return then.
            recognizer.setEnabled(false);
            if (!animationIsRunning()) {
                shrinkReturnAnimation.start();
            }
        }
    }

    /*----------------------------------*/
    /* Animation Listener methods       */
    /*----------------------------------*/

    /*
     * (non-Javadoc)
     * @see ie.ralvolin.game.graphics.animation.Animation.Listener#animationDidBegin(ie.ralvolin.game.graphics.animation.Animation)
     */
    @Override
    public void animationDidBegin(Animation animation) {
    }

    /*
     * (non-Javadoc)
     * @see ie.ralvolin.game.graphics.animation.Animation.Listener#animationDidEnd(ie.ralvolin.game.graphics.animation.Animation)
     */
    @Override
    public void animationDidEnd(Animation animation) {
        // shrink return
        if (animation == shrinkReturnAnimation) {
            // allow for new touch events
            if (clickRecognizer != null) {
                clickRecognizer.setEnabled(true);
            }

        }
        // expand return - notify the click
        else if (animation == expandReturnAnimation) {
            touchUpOccurred = false;
            if (clickRecognizer != null) {
                // Re-enabled before click() so the button accepts the next press as soon as the
                // click is reported.
                clickRecognizer.setEnabled(true);
                clickRecognizer.click();
            }
        }
        // shrink
        else if (animation == shrinkAnimation) {
            // touch up occurred
            if (touchUpOccurred) {
                expandAnimation.start();
            }
            // click recogniser disabled
            else if (clickRecognizer != null && !clickRecognizer.enabled()) {
                // A disabled recognizer without a touch-up means the gesture failed while the
                // shrink ran.
                shrinkReturnAnimation.start();
            }
        }
        // expand
        else if (animation == expandAnimation) {
            expandReturnAnimation.start();
        }
    }

    /*----------------------------------*/
    /* Private Methods                  */
    /*----------------------------------*/

    /**
     * Checks to see if any of the animations is running
     */
    private boolean animationIsRunning() {
        // Checked by each gesture callback so that only one pulse step runs at a time.
        return shrinkAnimation.isRunning() ||
                shrinkReturnAnimation.isRunning() ||
                expandAnimation.isRunning() ||
                expandReturnAnimation.isRunning();
    }
}
