package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.curves.Curve;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.game.graphics.drawing.IColourable;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@code ColourRotateAnimation} class provides an animation for cycling the
 * colour of a {@link IColourable} object through a predetermined list of
 * colours.
 */
public class ColourRotateAnimation extends Animation {

    /** The list of colours the animation will cycle through. */
    private List<Integer> colours = new ArrayList<Integer>();
    /** The last index of colours used. */
    private int lastIndex = -1;
    /** The coloured object the animation will cycle the colour of. */
    private IColourable subject;

    /**
     * Initialises a new colour rotate animation with the specified list of
     * colours.
     * 
     * @param colourable
     *            The object the animation will be applied to.
     * @param manager
     *            The parent of this component.
     * @param duration
     *            The duration of one iteration through all of the colours.
     * @param colours
     *            The listof colours the animation will cycle the colourable's
     *            colour through repeatedly at a regular time laps specified by
     *            the duration of the animation.
     */
    public ColourRotateAnimation(IColourable colourable, IComponentManager manager, float duration,
            List<Integer> colours) {
        // Loops by default, so the colours cycle repeatedly with one pass per duration.
        super(manager, new LinearCurve(), duration, true);
        this.subject = colourable;
        this.colours = colours;
    }

    /**
     * Initialises a new colour rotate animation with the specified list of
     * colours and a specified curve.
     * 
     * @param subject
     *            The object the animation will be applied to.
     * @param manager
     *            The parent of the animation.
     * @param curve
     *            The curve of the animation.
     * @param duration
     *            The duration of one iteration through all of the colours.
     * @param loop
     *            Whether or not to loop or play once.
     */
    public ColourRotateAnimation(IColourable subject, IComponentManager manager, Curve curve, float duration, boolean loop) {
        // This form leaves the colour list empty, so nothing is set until colours are added
        // through getColours().
        super(manager, curve, duration, loop);
        this.subject = subject;
    }

    /**
     * Returns the internal list of colours the animation cycles through.
     * 
     * @return The list of colours used by the animation.
     */
    public List<Integer> getColours() {
        // Returns the list itself, so adding to it changes the colours being cycled.
        return colours;
    }

    @Override
    protected boolean animate(double deltaTime, double progress) {
        // lastIndex starts at -1, so the first animated frame always applies a colour. Later
        // frames apply one only when the index changes.
        boolean changed = false;

        // Nothing to cycle through without colours.
        if (colours.size() != 0) {
            // Set the colour once every interval
            int index = (int) Math.floor(colours.size() * progress);

            // If the index is valid (ie. avoid weird floating point behaviour).
            // Only sets colour when colour changes.
            if (index >= 0 && index < colours.size() && index != lastIndex) {
                // Set the colour.
                subject.setColour(colours.get(index));
                // The index has been modified during the animation loop.
                lastIndex = index;
                changed = true;
            }
        }

        return changed;
    }
}
