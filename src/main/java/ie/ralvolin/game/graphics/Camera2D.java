/*
 * Maps between world units and screen pixels for an orthographic 2D view. The constructor fixes
 * the frustum size, optionally widening one axis to match the screen's shape, and puts the centre
 * at half the frustum so the world starts at (0,0) in the bottom-left. generateMVPMatrix builds
 * the projection from centre and zoom, and the touch methods apply the same centre and zoom in
 * reverse, rewriting input positions in place.
 */
package ie.ralvolin.game.graphics;

import android.opengl.Matrix;

import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.graphics.geometry.Vector2;

import java.util.List;

public class Camera2D {
    public final static float DEFAULT_FRUSTUM_WIDTH = 1600.0f;
    public final static float DEFAULT_FRUSTUM_HEIGHT = 1000.0f;

    private float[] mvpMatrix = new float[16];

    private Screen screen;

    public final float frustumWidth;
    public final float frustumHeight;

    public final Vector2 center;

    public float zoom = 1.0f;

    public Camera2D(Screen screen, float frustumWidth, float frustumHeight, boolean setNativeAspectRatio) {
        this.screen = screen;

        // Example with the 1600x1000 default: a 1920x1080 screen gives 1.78 > 1.6, so width
        // becomes 1.78/1.6*1600 ≈ 1778 and height stays 1000; a 1024x768 screen gives 1.33, so
        // height becomes 1.6/1.33*1000 = 1200.
        if (setNativeAspectRatio) {
            float requiredAspectRatio = frustumWidth / frustumHeight;

            float screenAspectRatio = screen.getWidth() / (float) screen.getHeight();

            // Make portrait or landscape the same
            if (screenAspectRatio < 1.0f) {
                screenAspectRatio = 1.0f / screenAspectRatio;
            }

            if (screenAspectRatio > requiredAspectRatio) {
                this.frustumWidth = screenAspectRatio / requiredAspectRatio * frustumWidth;
                this.frustumHeight = frustumHeight;
            } else {
                this.frustumWidth = frustumWidth;
                this.frustumHeight = requiredAspectRatio / screenAspectRatio * frustumHeight;
            }
        } else {
            this.frustumWidth = frustumWidth;
            this.frustumHeight = frustumHeight;
        }

        // X & Y positions of world's centre
        center = new Vector2(this.frustumWidth / 2.0f, this.frustumHeight / 2.0f);
    }

    public Screen getScreen() {
        return screen;
    }

    /**
     * Must run again after center or zoom change, since nothing else updates the matrix.
     */
    public void generateMVPMatrix() {
        Matrix.orthoM(mvpMatrix, 0, center.x - frustumWidth * zoom / 2, center.x + frustumWidth * zoom / 2, center.y - frustumHeight * zoom / 2, center.y + frustumHeight * zoom / 2, -25.0f, 25.0f);
    }

    public void project(float[] object, float[] window) {
        // Takes no zoom into account; with the default centre the offset is zero, so x 800 on a
        // 1920-pixel screen over a 1778-wide frustum maps to about 864.
        window[0] = (object[0] + ((frustumWidth / 2.0f) - center.x)) * (screen.getWidth() / frustumWidth);
        window[1] = (object[1] + ((frustumHeight / 2.0f) - center.y)) * (screen.getHeight() / frustumHeight);
    }

    public float pixelToWorld(float pixel) {
        return pixel / screen.getWidth() * frustumWidth * zoom;
    }

    public void touchToWorld(Vector2 touch) {
        touch.x = touch.x / (float) screen.getWidth() * frustumWidth * zoom;

        // Touch y grows downward on screen, so it is flipped before scaling.
        touch.y = (1 - touch.y / (float) screen.getHeight()) * frustumHeight * zoom;

        touch.add(center).subtract(frustumWidth * zoom / 2, frustumHeight * zoom / 2);
    }

    public void touchesToWorld(List<Input.TouchEvent> events) {
        for (Input.TouchEvent e : events) {
            touchToWorld(e);
        }
    }

    /**
     * Uses the default frustum, not this camera's: 1920x1080 gives ratios 1.2 and 1.08, so
     * 1.08*1600 = 1728.
     */
    public int getWorldPixelWidth() {
        float pxWorldWidthRatio = screen.getWidth() / DEFAULT_FRUSTUM_WIDTH;
        float pxWorldHeightRatio = screen.getHeight() / DEFAULT_FRUSTUM_HEIGHT;
        return Math.round(Math.min(pxWorldWidthRatio, pxWorldHeightRatio) * DEFAULT_FRUSTUM_WIDTH);
    }

    /**
     * Same mapping as the Vector2 overload, with each result rounded to a whole number.
     */
    public void touchToWorld(Input.TouchEvent event) {
        event.x = Math.round(event.x / screen.getWidth() * frustumWidth * zoom + center.x - frustumWidth * zoom / 2);
        event.y = Math.round((1 - event.y / screen.getHeight()) * frustumHeight * zoom + center.y - frustumHeight * zoom / 2);
    }

    /**
     * Returns the same array each time; its contents change only when generateMVPMatrix runs.
     */
    public float[] getMVPMatrix() {
        return mvpMatrix;
    }
}
