/*
 * Sets a view's interactive flag when it finishes; with zero duration the first update finishes it
 * at once, so it acts as an instant step in a chain of animations.
 */
package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.view.View;

public class SetInteractiveAnimation extends Animation {
    protected View view;
    protected boolean interactive;

    public SetInteractiveAnimation(IComponentManager manager, View view, boolean interactive) {
        super(manager, new LinearCurve(), 0, false);
        this.view = view;
        this.interactive = interactive;
    }

    public SetInteractiveAnimation(IComponentManager parent, View view, LayoutAttributes attributes) {
        super(parent, view, attributes);
        this.view = view;
        this.interactive = attributes.getValue("interactive", true);
        // The attribute constructor reads a duration from the attributes, and forcing it to zero
        // makes the first update set progress to 1 and finish.
        setDuration(0f);
    }

    @Override
    protected boolean animate(double deltaTime, double progress) {
        return false;
    }

    @Override
    public void finish() {
        view.setInteractive(interactive);
        super.finish();
    }
}
