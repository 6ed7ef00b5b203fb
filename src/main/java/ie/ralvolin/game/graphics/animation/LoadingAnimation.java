/*
 * Shows a list of views one by one as progress advances, hiding those not yet reached, and tells
 * the base update whether any view's visibility flipped.
 */
package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.game.graphics.view.View;

import java.util.List;

public class LoadingAnimation extends Animation {
    private double displayIndex;
    private List<? extends View> views;

    public LoadingAnimation(IComponentManager manager, List<? extends View> views, float duration, boolean loop) {
        super(manager, new LinearCurve(), duration, loop);
        this.views = views;

    }

    @Override
    public boolean animate(double deltaTime, double progress) {
        displayIndex = getCurve().easeIn(progress, 0, views.size() + 1);
        boolean changed = false;
        for (int i = 0; i < views.size(); i++) {
            // View i is shown once displayIndex reaches i + 1, so with three views and a
            // displayIndex of 2.5, views 0 and 1 show and view 2 hides.
            if (views.get(i).isVisible() != !(displayIndex < i + 1)) {
                changed = true;
            }
            views.get(i).setVisible(!(displayIndex < i + 1));
        }
        return changed;
    }
}
