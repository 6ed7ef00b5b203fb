/*
 * Loops a frame's width and height through a pulse: the first half of each cycle grows them by
 * expand percent of their sizes at start, and the second half shrinks them back.
 */
package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.game.graphics.view.Frame;

public class PulsateAnimation extends Animation {
    private float changeHeight;
    private float changeWidth;
    private float originalHeight;
    private float originalWidth;
    private boolean ending = false;
    private Frame frame;
    /** The percentage to pulsate by. */
    private float expand;

    public PulsateAnimation(GameScreen parent, Frame frame, float duration, float expand) {
        super(parent, new LinearCurve(), duration, true);
        this.frame = frame;
        this.expand = expand;
    }

    @Override
    public void start() {
        super.start();
        ending = false;
        originalWidth = frame.width;
        originalHeight = frame.height;
        // expand is a percentage, so a 200-wide frame with expand 10 grows by 20.
        changeWidth = originalWidth * expand / 100f;
        changeHeight = originalHeight * expand / 100f;
    }

    @Override
    public boolean animate(double deltaTime, double progress) {
        if (progress > 0.5) {
            // Is ending && last frame?
            if (ending && progress >= 1) {
                frame.width = originalWidth;
                frame.height = originalHeight;
                // Control flag method to stop this component from super class
                super.stop();
            } else {
                // (progress - 0.5) * 2 rescales 0.5–1 to 0–1, and the eased amount is subtracted
                // from the enlarged size.
                frame.width = (float) (originalWidth + changeWidth - getCurve().easeIn(
                        (progress - 0.5) * 2d, 0d, changeWidth));
                frame.height = (float) (originalHeight + changeHeight - getCurve().easeIn(
                        (progress - 0.5) * 2d, 0d, changeHeight));
            }
        } else {
            // Doubling progress maps 0–0.5 onto the curve's 0–1 input, so growth completes at the
            // cycle's midpoint.
            frame.width = (float) (originalWidth + getCurve().easeIn(2 * progress, 0d, changeWidth));
            frame.height = (float) (originalHeight + getCurve().easeIn(2 * progress, 0d, changeHeight));
        }
        return true;
    }

    @Override
    public void stop() {
        // Replaces the base stop, so the component stays enabled and only the ending flag is set.
        ending = true;
    }
}
