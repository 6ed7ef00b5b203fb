/*
 * Fades a view's opacity from a start value to an end value along the animation's curve, then sets
 * the exact end value on finish.
 */
package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.curves.Curve;
import ie.ralvolin.game.graphics.view.View;

public class OpacityAnimation extends Animation {
    private View view;
    private float start;
    private float end;

    public OpacityAnimation(IComponentManager manager, Curve curve, float duration, View view, float start, float end) {
        super(manager, curve, duration);
        this.view = view;
        this.start = start;
        this.end = end;
    }

    @Override
    protected boolean animate(double deltaTime, double progress) {
        view.setOpacity((float) getCurve().easeIn(progress, start, end));
        return true;
    }

    @Override
    public void finish() {
        // Update skips animate once progress reaches 1, so this sets the exact end opacity before
        // listeners and any chained animation run.
        view.setOpacity(end);
        super.finish();
    }

}
