/*
 * Keeps the drawing state for OpenGL ES 2.0: the camera, five shaders, the current transform, the
 * last texture and shader made current, and a stack of scissor clip frames. Draw calls premultiply
 * the colour and pass it with the transform and the matching shader to RectHelper or TextHelper
 * along with the batcher. Texture, shader and clip-frame changes, flushes and surface creation are
 * announced to each ContextChangeListener in the publisher. onSurfaceCreated must run before
 * drawing or clipping, since it builds the shaders and the camera that resetCamera and clip rely
 * on.
 */
package ie.ralvolin.game.graphics;

import android.opengl.GLES20;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.core.utilities.ObjectPool;
import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.game.graphics.drawing.batching.Batcher;
import ie.ralvolin.game.graphics.drawing.batching.IBatcher;
import ie.ralvolin.game.graphics.drawing.utilities.RectHelper;
import ie.ralvolin.game.graphics.drawing.utilities.TextHelper;
import ie.ralvolin.game.graphics.geometry.Matrix3;
import ie.ralvolin.game.graphics.geometry.OverlapTester;
import ie.ralvolin.game.graphics.geometry.Rectangle;
import ie.ralvolin.game.graphics.shader.SegmentShader;
import ie.ralvolin.game.graphics.shader.ShaderProgram;
import ie.ralvolin.game.graphics.shader.SolidShader;
import ie.ralvolin.game.graphics.shader.SpriteShader;
import ie.ralvolin.game.graphics.shader.TextShader;
import ie.ralvolin.game.graphics.shader.TiledSpriteShader;
import ie.ralvolin.game.graphics.texturing.Texture;
import ie.ralvolin.game.graphics.texturing.TextureRegion;

import java.util.Stack;

public class GraphicsContext {

    /**
     * Texture, shader and clip-frame callbacks get the old value then the new one; the old one is
     * null when nothing was set before.
     */
    public interface ContextChangeListener {
        void onSurfaceCreated(GraphicsContext context, GameSuite suite);
        void onFrameChange(GraphicsContext context);
        void onShaderChange(GraphicsContext context, ShaderProgram oldShader, ShaderProgram newShader);
        void onClipFrameChange(GraphicsContext context, Rectangle oldFrame, Rectangle newFrame);
        void onTextureChange(GraphicsContext context, Texture oldTexture, Texture newTexture);
    }

    private Batcher batcher;

    private SpriteShader spriteShader;
    private TextShader textShader;
    private SolidShader solidShader;
    private SegmentShader segmentShader;
    private TiledSpriteShader tiledSpriteShader;

    private GameSuite suite;

    private Camera2D camera;

    private float[] worldSpace = new float[2];
    private float[] windowSpace = new float[2];

    /**
     * Popped frames go back here through free, so rectangles are recycled across pushes.
     */
    private ObjectPool<Rectangle> clipFramePool = null;
    /**
     * The top frame is the active scissor region, in world units after the transform, already cut
     * to the frame beneath it.
     */
    private Stack<Rectangle> clipFrames = new Stack<>();

    private Matrix3 transform = new Matrix3();

    /**
     * Last texture and shader made current; flush clears both so the next bind or use always goes
     * through.
     */
    private Texture texture;
    private ShaderProgram shader;

    private float[] vector = new float[2];

    private Publisher<ContextChangeListener> publisher = new Publisher<>();

    private static final int BATCH_SIZE = 8192;

    /**
     * Only the pool and batcher are made here; shaders and camera wait for onSurfaceCreated.
     */
    public GraphicsContext(GameSuite suite) {
        clipFramePool = new ObjectPool<>(new ObjectPool.ObjectFactory<Rectangle>() {
            @Override
            public Rectangle create() {
                return new Rectangle(0, 0, 0, 0);
            }
        }, 30);
        batcher = new Batcher(this);
        this.suite = suite;
    }

    public IBatcher getBatcher() {
        return batcher;
    }

    public void enableClipping() {
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
    }

    public boolean isClippingEnabled() {
        return GLES20.glIsEnabled(GLES20.GL_SCISSOR_TEST);
    }

    public void disableClipping() {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    /**
     * The origin goes through the full transform, but width and height are only multiplied by
     * getScaleX and getScaleY. The frame is then cut to the current top: top (0,0,100,100) and new
     * (80,-20,50,50) give x 80, width 50-30=20, then y 0, height 50-20=30, so (80,0,20,30).
     */
    public void pushClippingFrame(float x, float y, float w, float h) {
        Rectangle currentClipFrame = null;
        Rectangle newClipFrame = clipFramePool.getObject();

        vector[0] = x;
        vector[1] = y;
        transform.mult(vector);

        newClipFrame.x = vector[0];
        newClipFrame.y = vector[1];
        newClipFrame.width = transform.getScaleX() * w;
        newClipFrame.height = transform.getScaleY() * h;

        // A frame pushed on an empty stack is not cut to anything, not even the screen.
        if (clipFrames.size() > 0) {
            currentClipFrame = clipFrames.peek();

            if (newClipFrame.x < currentClipFrame.x) {
                newClipFrame.width -= currentClipFrame.x - newClipFrame.x;
                newClipFrame.x = currentClipFrame.x;
            }

            if (newClipFrame.x + newClipFrame.width > currentClipFrame.x + currentClipFrame.width) {
                newClipFrame.width -= (newClipFrame.x + newClipFrame.width) - (currentClipFrame.x + currentClipFrame.width);
            }


            if (newClipFrame.y < currentClipFrame.y) {
                newClipFrame.height -= currentClipFrame.y - newClipFrame.y;
                newClipFrame.y = currentClipFrame.y;
            }

            if (newClipFrame.y + newClipFrame.height > currentClipFrame.y + currentClipFrame.height) {
                newClipFrame.height -= (newClipFrame.y + newClipFrame.height) - (currentClipFrame.y + currentClipFrame.height);
            }

            // A frame outside the one below it is cut to nothing.
            newClipFrame.width = Math.max(newClipFrame.width, 0);
            // Width is clamped the same way: a new frame at x 150, width 20, over a top of width
            // 100 ends at 170, loses 70, and its width of -50 becomes 0.
            newClipFrame.height = Math.max(newClipFrame.height, 0);
        }

        // Listeners run before the push, so during the callback the stack top is still the old
        // frame.
        for (int i = 0; i < publisher.getListenerCount(); i++) {
            publisher.getListener(i).onClipFrameChange(this, currentClipFrame, newClipFrame);
        }

        clipFrames.push(newClipFrame);

        clip(newClipFrame.x, newClipFrame.y, newClipFrame.width, newClipFrame.height);
    }

    /**
     * Needs a camera. Position goes through project, while sizes are only scaled by pixels per
     * world unit and truncated: on a 3200x2000 screen the frustum stays 1600x1000, so width 100
     * becomes 200 pixels.
     */
    protected void clip(float x, float y, float w, float h) {
        enableClipping();
        worldSpace[0] = x;
        worldSpace[1] = y;
        int scissorWidth = (int) (camera.getScreen().getWidth() / camera.frustumWidth * w);
        int scissorHeight = (int) (camera.getScreen().getHeight() / camera.frustumHeight * h);
        camera.project(worldSpace, windowSpace);
        GLES20.glScissor((int) (windowSpace[0]), (int) (windowSpace[1]), scissorWidth, scissorHeight);
    }

    /**
     * Does nothing on an empty stack; the popped rectangle goes back to the pool only after
     * listeners have seen it.
     */
    public void popClippingFrame() {
        if (clipFrames.size() > 0) {
            Rectangle top = clipFrames.pop();

            if (clipFrames.size() > 0) {
                Rectangle next = clipFrames.peek();

                for (int i = 0; i < publisher.getListenerCount(); i++) {
                    publisher.getListener(i).onClipFrameChange(this, top, next);
                }

                // The frame below was already cut when pushed, so it is reapplied as it is.
                clip(next.x, next.y, next.width, next.height);
            } else {
                // With no frame left, listeners get a fresh rectangle of the camera centre and
                // frustum size as the new frame, and scissoring is turned off.
                Rectangle next = new Rectangle(camera.center.x, camera.center.y, camera.frustumWidth, camera.frustumHeight);

                for (int i = 0; i < publisher.getListenerCount(); i++) {
                    publisher.getListener(i).onClipFrameChange(this, top, next);
                }

                disableClipping();
            }

            clipFramePool.free(top);
        }
    }

    /**
     * Coarse bounding-circle test: the frame is a circle at the origin with radius half its
     * diagonal, and the clip region a circle at its transformed x and y with radius its full
     * diagonal; the frame's own x and y are not read. A 60x80 frame gives radius 50. The parameter
     * hides the transform field, and the shared vector is overwritten.
     */
    public boolean inClippingFrame(Rectangle frame, Matrix3 transform) {
        float width, height;

        if (clipFrames.size() > 0) {
            Rectangle clipFrame = clipFrames.peek();
            width = clipFrame.width;
            height = clipFrame.height;
            vector[0] = clipFrame.x;
            vector[1] = clipFrame.y;
        } else {
            width = camera.frustumWidth;
            height = camera.frustumHeight;
            vector[0] = camera.center.x;
            vector[1] = camera.center.y;
        }

        transform.mult(vector);

        return OverlapTester.overlapCircles(0, 0, (float) Math.sqrt((frame.width / 2.0f) * (frame.width / 2.0f) + (frame.height / 2.0f) * (frame.height / 2.0f)), vector[0], vector[1], (float) Math.sqrt(width * width + height * height));
    }

    /**
     * Each draw call passes the batcher, the live transform, its own shader and the premultiplied
     * colour to RectHelper or TextHelper.
     */
    public void sprite(TextureRegion region, int colour, float x, float y, float width, float height) {
        RectHelper.sprite(batcher, getTransform(), spriteShader, region, preMultiplyAlpha(colour), x, y, width, height);
    }

    public void solid(int colour, float x, float y, float width, float height) {
        RectHelper.solid(batcher, getTransform(), solidShader, preMultiplyAlpha(colour), x, y, width, height);
    }

    public void tiledSprite(TextureRegion region, int colour, float x, float y, float width, float height, float xTileCount, float yTileCount) {
        RectHelper.tiledSprite(batcher, getTransform(), tiledSpriteShader, region, preMultiplyAlpha(colour), x, y, width, height, xTileCount, yTileCount);
    }

    public void segment(TextureRegion region, int colour, float x, float y, float width, float height, float start, float sweep) {
        RectHelper.segment(batcher, getTransform(), segmentShader, region, preMultiplyAlpha(colour), x, y, width, height, start, sweep);
    }

    public void character(TextureRegion region, int colour, float x, float y, float width, float height) {
        TextHelper.character(batcher, getTransform(), textShader, region, preMultiplyAlpha(colour), x, y, width, height);
    }

    /**
     * Listeners are told before the field changes. An equal texture is skipped; null on either
     * side always notifies, and null only clears the field without any GL call.
     */
    public void bind(Texture texture) {
        if (this.texture == null || texture == null || !this.texture.equals(texture)) {
            for (int i = 0; i < publisher.getListenerCount(); i++) {
                publisher.getListener(i).onTextureChange(this, this.texture, texture);
            }

            this.texture = texture;

            if (this.texture != null) {
                this.texture.bind();
            }
        }
    }

    /**
     * Same rule as bind: equal shaders are skipped, and null always notifies but issues no GL
     * call.
     */
    public void use(ShaderProgram shader) {
        if (this.shader == null || shader == null || !this.shader.equals(shader)) {
            for (int i = 0; i < publisher.getListenerCount(); i++) {
                publisher.getListener(i).onShaderChange(this, this.shader, shader);
            }

            this.shader = shader;

            if (this.shader != null) {
                this.shader.use();
            }
        }
    }

    /**
     * Clearing texture and shader makes the next bind and use notify and rebind even for the same
     * objects; clip frames and transform are left as they are.
     */
    public void flush() {
        for (int i = 0; i < publisher.getListenerCount(); i++) {
            publisher.getListener(i).onFrameChange(this);
        }

        texture = null;
        shader = null;
    }

    /**
     * Does not touch the shader matrices; only resetCamera passes a camera's matrix to the
     * shaders.
     */
    public void setCamera(Camera2D camera) {
        this.camera = camera;
    }

    public Camera2D getCamera() {
        return camera;
    }

    /**
     * Replaces any camera from setCamera with one built from the default frustum fitted to the
     * screen's shape at zoom 1, and hands its matrix to all five shaders, which must already
     * exist.
     */
    public void resetCamera(Screen screen) {
        camera = new Camera2D(screen, Camera2D.DEFAULT_FRUSTUM_WIDTH, Camera2D.DEFAULT_FRUSTUM_HEIGHT, true);
        camera.generateMVPMatrix();

        segmentShader.getTransformUniform().setMatrix(camera.getMVPMatrix());
        spriteShader.getTransformUniform().setMatrix(camera.getMVPMatrix());
        solidShader.getTransformUniform().setMatrix(camera.getMVPMatrix());
        tiledSpriteShader.getTransformUniform().setMatrix(camera.getMVPMatrix());
        textShader.getTransformUniform().setMatrix(camera.getMVPMatrix());
    }

    /**
     * Returns the live matrix, so changes to it affect later draws and clip pushes.
     */
    public Matrix3 getTransform() {
        return transform;
    }

    public void setTransform(Matrix3 transform) {
        this.transform = transform;
    }

    public void onSurfaceCreated(GameSuite suite) {
        // If any shader is missing, all five are built again, including those that already
        // existed.
        if (spriteShader == null || textShader == null || solidShader == null || segmentShader == null || tiledSpriteShader == null) {
            spriteShader = new SpriteShader(suite);
            solidShader = new SolidShader(suite);
            tiledSpriteShader = new TiledSpriteShader(suite);
            segmentShader = new SegmentShader(suite);
            textShader = new TextShader(suite);
        }

        // The camera comes after the shaders because resetCamera writes to them; listeners run
        // last, so they see both.
        resetCamera(suite.getScreen());

        for (int i = 0; i < publisher.getListenerCount(); i++) {
            publisher.getListener(i).onSurfaceCreated(this, suite);
        }
    }

    public Publisher<ContextChangeListener> getContextChangePublisher() {
        return publisher;
    }

    /**
     * Colours are ints with alpha in the top byte. Opaque colours come back unchanged; otherwise
     * each channel is scaled by alpha/255 and truncated, so 0x00FFFFFF becomes 0.
     */
    private static int preMultiplyAlpha(int colour) {
        // The unsigned shift keeps the sign bit from spreading, so full alpha compares as 255.
        if ((colour >>> 24) != 0xff) {
            float alpha = (colour >>> 24) / 255.0f;
            float r = ((colour >>> 16) & 0xff) / 255.0f;
            float g = ((colour >>> 8) & 0xff) / 255.0f;
            float b = ((colour >>> 0) & 0xff) / 255.0f;

            int premultiplied = (int)(alpha * 0xff) << 24 | (int)(r * alpha * 0xff) << 16 | (int)(g * alpha * 0xff) << 8 | (int)(b * alpha * 0xff);
            return premultiplied;
        }

        return colour;
    }
}
