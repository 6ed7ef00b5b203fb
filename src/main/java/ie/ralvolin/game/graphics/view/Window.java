package ie.ralvolin.game.graphics.view;

public class Window extends Frame {

    /**
     * Playable-area size used when a Window is created without one.
     */
    private static final float PLAYABLE_AREA_WIDTH = 1600;
    private static final float PLAYABLE_AREA_HEIGHT = 1000;

    /**
     * The size of the true playable area of the game inside this Window.
     */
    private float playableWidth;
    private float playableHeight;

    public Window(float x, float y, float width, float height) {
        this(x, y, width, height, PLAYABLE_AREA_WIDTH, PLAYABLE_AREA_HEIGHT);
    }

    public Window(float x, float y, float width, float height, float playableAreaWidth, float playableAreaHeight) {
        super(x, y, width, height);
        playableWidth = playableAreaWidth;
        playableHeight = playableAreaHeight;
    }

    public float getPlayableAreaWidth() {
        return playableWidth;
    }

    public float getPlayableAreaHeight() {
        return playableHeight;
    }

    /**
     * The playable area is centred vertically. For example, y 0, height 1200 and playable height
     * 1000 give 100.
     */
    public float getPlayableAreaY() {
        return y + (height / 2 - playableHeight / 2);
    }

    /**
     * Resize this window.
     * @param w the new width of this window.
     * @param h the new height of this window.
     */
    public void resize(float x, float y, float w, float h) {
        // x and y arrive as a centre and are stored half a size lower. For example, resize(800,
        // 500, 1600, 1000) gives x 0 and y 0. The playable size is unchanged.
        this.x = x - w / 2;
        this.y = y - h / 2;
        this.width = w;
        this.height = h;
    }
}
