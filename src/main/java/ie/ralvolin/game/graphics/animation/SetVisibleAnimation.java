/*
 * Sets a view's visibility when it finishes, acting as a zero-duration step that completes on its
 * first update, for instance between chained animations.
 */
package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.view.View;

public class SetVisibleAnimation extends Animation {
    protected View view;
    protected boolean visible;

    public SetVisibleAnimation(IComponentManager manager, View view, boolean visible) {
        super(manager, new LinearCurve(), 0, false);
        this.view = view;
        this.visible = visible;
    }

    public SetVisibleAnimation(IComponentManager parent, View view, LayoutAttributes attributes) {
        super(parent, view, attributes);
        this.view = view;
        this.visible = attributes.getValue("visible", true);
        // Overrides any duration read from the attributes, so update sets progress to 1 and calls
        // finish, which applies visible.
        setDuration(0f);
    }

    @Override
    protected boolean animate(double deltaTime, double progress) {
        return false;
    }

    @Override
    public void finish() {
        view.setVisible(visible);
        super.finish();
    }

}
