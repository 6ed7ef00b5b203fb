/*
 * Moves a transform along a path, translating it each frame by how far the path point for the
 * current progress has moved since the last frame, so the motion is relative to where the
 * transform starts.
 */
package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.curves.Curve;
import ie.ralvolin.game.graphics.geometry.Path2D;
import ie.ralvolin.game.graphics.geometry.Transform2D;
import ie.ralvolin.game.graphics.geometry.Vector2;

public class PathAnimation extends Animation {
    private Vector2 last = new Vector2();
    private boolean started = true;
    private Transform2D target;
    private Path2D path;

    /**
     * Initialises a new path animation with the specified transform and path.
     */
    public PathAnimation(Transform2D target, Path2D path, IComponentManager manager, Curve curve, float duration,
            boolean loop) {
        super(manager, curve, duration, loop);
        this.target = target;
        this.path = path;
    }

    @Override
    public void start() {
        super.start();
        started = true;
    }

    @Override
    protected boolean animate(double deltaTime, double progress) {
        Vector2 point = path.getPosition(progress);
        // On the first frame after start, last takes the current point, so the opening translation
        // is zero.
        if (started) {
            last.copy(point);
            started = false;
        }

        target.translate(point.x - last.x, point.y - last.y);

        last.copy(point);
        return true;
    }

    @Override
    public void finish() {
        // Update skips animate once progress reaches 1, so this applies the remaining step to the
        // path's end point.
        Vector2 end = path.getPosition(1.0);
        target.translate(end.x - last.x, end.y - last.y);
        super.finish();
    }

}
