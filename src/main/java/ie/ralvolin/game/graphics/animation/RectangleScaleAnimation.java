package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.curves.Curve;
import ie.ralvolin.game.graphics.geometry.Rectangle;

/**
 * The {@code RectangleScaleAnimation} class provides an animation that alters
 * the width and height of a {@link Rectangle} object towards an end width and
 * height.
 */
public class RectangleScaleAnimation extends Animation {
    /** Starting frame height and width. */
    private float startWidth, startHeight;
    private float endWidth, endHeight;
    /** Rectangle to scale. */
    private Rectangle rect;

    public RectangleScaleAnimation(IComponentManager manager, Curve curve, float duration, Rectangle rect, float width,
            float height) {
        super(manager, curve, duration);
        this.rect = rect;
        this.endWidth = width;
        this.endHeight = height;
    }

    public RectangleScaleAnimation(IComponentManager manager, Curve curve, float duration, Rectangle rect, float scale) {
        // The end size comes from the rectangle's size at construction, not at start. For example,
        // a scale of 2 on a 50 x 30 rectangle gives an end size of 100 x 60.
        this(manager, curve, duration, rect, rect.width * scale, rect.height * scale);
    }

    @Override
    public void start() {
        super.start();
        // Captured after listeners run, so a size change made in animationDidBegin becomes the
        // start size.
        this.startWidth = rect.width;
        this.startHeight = rect.height;
    }

    @Override
    protected boolean animate(double deltaTime, double progress) {
        rect.width = (float) getCurve().easeIn(progress, startWidth, endWidth);
        rect.height = (float) getCurve().easeIn(progress, startHeight, endHeight);
        return true;
    }

    @Override
    public void finish() {
        // super.finish() runs first, so listeners and any chained animation see the size from
        // before the end values are written.
        super.finish();
        rect.width = endWidth;
        rect.height = endHeight;
    }
}
