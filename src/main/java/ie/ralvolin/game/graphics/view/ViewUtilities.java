package ie.ralvolin.game.graphics.view;

import ie.ralvolin.game.graphics.animation.OpacityAnimation;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.game.graphics.geometry.Matrix3;
import ie.ralvolin.game.graphics.geometry.OverlapTester;
import ie.ralvolin.game.graphics.geometry.Vector2;

public class ViewUtilities {


    /**
     * Shared static scratch objects: these helpers overwrite them on every call and must not run
     * concurrently.
     */
    private static final Frame scratchFrame1 = new Frame(0,0,0,0);
    private static final Frame scratchFrame2 = new Frame(0,0,0,0);
    private static final Matrix3 scratchMat = new Matrix3();

    /**
     * Compares the views' centre rectangles in window space; their sizes are scaled by each view's
     * accumulated draw scale and by scale. A scale of 0.8 shrinks both to 80%.
     */
    public static boolean OverlapViews(View v1, View v2, float scale) {
        scratchFrame1.x = v1.width / 2;
        scratchFrame1.y = v1.height / 2;
        scratchFrame1.width = v1.width * v1.getDrawTransform(scratchMat).getScaleX() * scale;
        // Reads scratchMat while it still holds v1's transform from the line above; the next
        // getDrawTransform overwrites it.
        scratchFrame1.height = v1.height * scratchMat.getScaleY() * scale;

        scratchFrame2.x = v2.width / 2;
        scratchFrame2.y = v2.height / 2;
        scratchFrame2.width = v2.width * v2.getDrawTransform(scratchMat).getScaleX() * scale;
        scratchFrame2.height = v2.height * scratchMat.getScaleY() * scale;

        // Called only after both sizes are read, because these calls overwrite scratchMat.
        CalculatePositionInWindow(v1, scratchFrame1);
        CalculatePositionInWindow(v2, scratchFrame2);

        return OverlapTester.overlapRectangles(scratchFrame1, scratchFrame2);
    }

    /**
     * Transform a point from window space into the given View's space.
     * @param v the View whose space the point is moved into
     * @param point the point to transform in place
     * @return the transformed point
     */
    public static Vector2 CalculatePositionInView(View v, Vector2 point) {
        v.getDrawTransform(scratchMat);
        // Moves the origin from the view's centre to the corner at its left and bottom padding,
        // the space children are placed in.
        scratchMat.translate(v.paddingLeft - v.width / 2, v.paddingBottom - v.height / 2);
        // The inverse of CalculatePositionInWindow's matrix, so the two calls undo each other. The
        // point is changed in place.
        scratchMat.inverse().mult(point);
        return point;
    }

    /**
     * Transform a point from the given View's space into window space.
     * @param v the View whose space the point is in
     * @param point the point to transform in place
     * @return the transformed point
     */
    public static Vector2 CalculatePositionInWindow(View v, Vector2 point) {
        v.getDrawTransform(scratchMat);
        scratchMat.translate(v.paddingLeft - v.width / 2, v.paddingBottom - v.height / 2);
        scratchMat.mult(point);
        return point;
    }

    /**
     * Fades from the current opacity to fully opaque over half a second.
     */
    public static void FadeIn(View v) {
        FadeIn(v, v.getOpacity(), 1.0f, 0.5f);
    }

    public static void FadeIn(View v, float from, float to, float secs) {
        new OpacityAnimation(v.getViewController(), new LinearCurve(), secs, v, from, to).start();
    }

    /**
     * Both fades share one body; only from and to decide the direction.
     */
    public static void FadeOut(View v) {
        FadeIn(v, v.getOpacity(), 0.0f, 0.5f);
    }

    public static void FadeOut(View v, float from, float to, float secs) {
        new OpacityAnimation(v.getViewController(), new LinearCurve(), secs, v, from, to).start();
    }
}
