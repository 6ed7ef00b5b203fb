package ie.ralvolin.game.graphics.view;

import android.graphics.Color;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.layout.LayoutConstructor;
import ie.ralvolin.game.graphics.texturing.TextureRegion;
import ie.ralvolin.game.graphics.view.touch.ClickRecognizer;
import ie.ralvolin.game.graphics.view.touch.GestureRecognizer;

/**
 * Specialised view for keys for use with {@link Keyboard}
 */
public class Key extends Solid implements GestureRecognizer.Listener {
	/**
	 * Identifies an image to display over the button view in it's normal state.
	 */
	private static final String GLYPH_TEXTURE_KEY = "glyphTexture";
	/**
	 * Identifies an image to display over the button view in it's pressed state.
	 */
	private static final String GLYPH_PRESSED_TEXTURE_KEY = "glyphPressedTexture";
	/**
	 * Identifies a string to display over the button view in it's normal state.
	 */
	private static final String GLYPH_CHARACTER_KEY = "glyphCharacter";
	/**
	 * Identifies the font to use for the glyph string.
	 */
	private static final String GLYPH_FONT_KEY = "glyphFont";
	/**
	 * Identifies a colour to use for the font.  Default is #FFFFFF.
	 */
	private static final String GLYPH_FONT_COLOUR_KEY = "glyphFontColour";
	/**
	 * Identifies a colour to use for the font in the pressed state.
	 */
	private static final String GLYPH_FONT_PRESSED_COLOUR_KEY = "glyphFontPressedColour";
	/**
	 * Identifies a relative width for the glyph.
	 */
	private static final String GLYPH_WIDTH_KEY = "glyphWidth";
	/**
	 * Identifies a relative height for the glyph.
	 */
	private static final String GLYPH_HEIGHT_KEY = "glyphHeight";
	/**
	 * Identifies what colour to display while in the pressed state.  Default is #BB3333.
	 */
	private static final String PRESSED_COLOUR_KEY = "pressedColour";
	/**
	 * The default font to use for the glyph if no font is provided.
	 */
	private static final String DEFAULT_GLYPH_FONT = null;
	/**
	 * The default colour to use for the glyph.
	 */
	private static final String DEFAULT_GLYPH_FONT_COLOUR = "#FFFFFF";
	/**
	 * The default size of the glyph to use relative to the box size.
	 */
	private static final String DEFAULT_GLYPH_WIDTH = "80%";
	/**
	 * The default size of the glyph to use relative to the box size.
	 */
	private static final String DEFAULT_GLYPH_HEIGHT = "80%";
	/**
	 * The default colour of the box in pressed state.
	 */
	private static final String DEFAULT_PRESSED_COLOUR = "#BB3333";
	/**
	 * How long to show the active state when a key is released.
	 */
	private static final float ACTIVE_STATE_TIME = 0.1f;
	/**
	 * The minimum time gap between repeated key triggers during constant touch-down.
	 */
	private final static float MIN_REPEAT_INTERVAL = 0.1f;
	/**
	 * The maximum time gap between repeated key triggers during constant touch-down.
	 */
	private final static float MAX_REPEAT_INTERVAL = 0.7f;
	/**
	 * The time between decreasing the time until repeated triggering during constant touch-down.
	 */
	private final static float REPEAT_INTERVAL_CHANGE_TIME = 0.5f;
	/**
	 * How much to decrease the repeat interval per cycle of {@link #REPEAT_INTERVAL_CHANGE_TIME}.
	 */
	private final static float REPEAT_INTERVAL_REDUCTION = 0.2f;
	/**
	 * The colour used by the button in it's non-pressed state.
	 */
	private int inactiveColour = 0x00000000;
	/**
	 * The colour to use while displaying the pressed state by default.
	 */
	private int pressedColour = Color.parseColor(DEFAULT_PRESSED_COLOUR);
	/**
	 * A flag for whether the key should stay pressed for a little while after a click.
	 */
	protected boolean touchUp = false;
	/**
	 * The count since the last touch up occurred.
	 */
	protected float touchUpTime = 0f;
	/**
	 * The texture to show on the key if it is relevant.
	 */
	protected TextureRegion glyphTexture = null;
	/**
	 * The texture to show on the key if it is relevant in it's pressed state.
	 */
	protected TextureRegion pressedTexture = null;
	/**
	 * The original colour of the text on the key.
	 */
	protected int glyphColour = 0;
	/**
	 * The colour for the text on the key in the pressed state.
	 */
	protected int pressedGlyphColour = 0;
	/**
	 * A flag for whether to change the text colour in the pressed state.
	 */
	protected boolean changeGlyphColour = false;
	/**
	 * How much time since the repeat interval was last reduced during constant touch-down.
	 */
	protected float lastChangeTime = 0f;
	/**
	 * How much time since the last repeated trigger during constant touch-down.
	 */
	protected float lastClickTime = 0f;
	/**
	 * How much time to wait between triggers during constant touch-down.
	 */
	protected float repeatInterval = MAX_REPEAT_INTERVAL;
	/**
	 * Whether to allow keys to be repeatedly triggered by holding them down.
	 */
	private boolean repeat = true;
	/**
	 * The click recognizer if it exists so we don't have to keep iterating the list of recognizers.
	 */
	protected ClickRecognizer clickRecognizer = null;


	/**
	 * Constructor for a {@link Key} view with a box sized region on the screen.  This will display
	 * a key of {@link #pressedColour} while held down, and optionally either a texture or a
	 * character.
	 *
	 * @param controller       The view controller in charge of this view.
	 * @param parent           The parent view of this view.
	 * @param frame            The size region to draw the key in.
	 * @param layoutAttributes The XML attributes found in the XML layout asset.
	 */
	public Key(ViewController controller, View parent, Frame frame, LayoutAttributes layoutAttributes) {
		super(controller, parent, frame, layoutAttributes);
		// Captures the box colour the layout gave this view, so enterInactiveState can restore it
		// after a press.
		inactiveColour = getColour();
		View view = null;

		String glyphText = null;
		String glyphWidth = layoutAttributes.getValue(GLYPH_WIDTH_KEY, DEFAULT_GLYPH_WIDTH);
		String glyphHeight = layoutAttributes.getValue(GLYPH_HEIGHT_KEY, DEFAULT_GLYPH_HEIGHT);
		// The glyph fills the key frame, with its size scaled from the key's own size. With the
		// default 80%, a key 50 wide gets a glyph 40 wide.
		Frame glyphFrame = Frame.fill(frame);
		glyphFrame.width = LayoutConstructor.convertUnit(frame.width, glyphWidth, 0);
		glyphFrame.height = LayoutConstructor.convertUnit(frame.height, glyphHeight, 0);

		if (layoutAttributes.getValue(PRESSED_COLOUR_KEY) != null) {
			pressedColour = Color.parseColor(layoutAttributes.getValue(PRESSED_COLOUR_KEY));
		}
		// A texture wins over a character, so if both are declared the character is ignored. The
		// pressed texture is only read when a normal texture exists.
		if (layoutAttributes.getValue(GLYPH_TEXTURE_KEY) != null) {
			glyphTexture = getViewController().getAssetContext()
					.load(layoutAttributes.getValue(GLYPH_TEXTURE_KEY), TextureRegion.class);
			view = new Sprite(controller, this, glyphTexture, glyphFrame);

			if (layoutAttributes.getValue(GLYPH_PRESSED_TEXTURE_KEY) != null) {
				pressedTexture = getViewController().getAssetContext()
						.load(layoutAttributes.getValue(GLYPH_PRESSED_TEXTURE_KEY), TextureRegion.class);
			}
		} else if (layoutAttributes.getValue(GLYPH_CHARACTER_KEY) != null) {
			// Colour strings go through Color.parseColor, which throws on a string it cannot
			// parse. glyphColour stays 0 for texture keys.
			glyphColour = Color.parseColor(layoutAttributes.getValue(GLYPH_FONT_COLOUR_KEY, DEFAULT_GLYPH_FONT_COLOUR));
			view = new Label(controller, this, glyphFrame, layoutAttributes.getValue(GLYPH_FONT_KEY, DEFAULT_GLYPH_FONT),
					glyphColour, 0, -1f, 0, 1f, 0);
			glyphText = layoutAttributes.getValue(GLYPH_CHARACTER_KEY);

			if (layoutAttributes.getValue(GLYPH_FONT_PRESSED_COLOUR_KEY) != null) {
				pressedGlyphColour = Color.parseColor(layoutAttributes.getValue(GLYPH_FONT_PRESSED_COLOUR_KEY));
				changeGlyphColour = true;
			}
		}

		// With neither a texture nor a character there is no child, and the state methods then
		// never touch child 0 because none of their flags or textures get set.
		if (view != null) {
			addChild(view);
		}
		// glyphText is only set in the character branch, so view is a Label here.
		if (glyphText != null) {
			((Label) view).setText(glyphText);
		}
		touchScale = 1.1f;
	}

	/**
	 * Displays the button in it's pressed state.
	 */
	private void enterActiveState() {
		setColour(pressedColour);
		// Child 0 is the glyph added in the constructor. It is a Sprite when a pressed texture
		// exists and a Label when a pressed font colour exists. A texture key without a pressed
		// texture only changes the box colour.
		if (pressedTexture != null) {
			((Sprite) getChildren().get(0)).setTexture(pressedTexture);
		} else if (changeGlyphColour) {
			((Label) getChildren().get(0)).setColour(pressedGlyphColour);
		}
	}

	/**
	 * Displays the button in it's non-pressed state.
	 */
	private void enterInactiveState() {
		setColour(inactiveColour);
		if (glyphTexture != null) {
			((Sprite) getChildren().get(0)).setTexture(glyphTexture);
		} else if (changeGlyphColour) {
			((Label) getChildren().get(0)).setColour(glyphColour);
		}
	}

	@Override
	public boolean update(double deltaTime) {
		boolean handled = false;
		super.update(deltaTime);

		// Keep showing the active state for a little while after release.
		if (touchUp) {
			// The release branch takes priority, so no repeat firing happens while the short
			// pressed look is still showing.
			handled = true;
			// After a release the pressed look lasts ACTIVE_STATE_TIME, 0.1 seconds of accumulated
			// frame time, and then reverts.
			touchUpTime += deltaTime;
			if (touchUpTime >= ACTIVE_STATE_TIME) {
				enterInactiveState();
				touchUp = false;
			}
		}
		// Fast-fire while held down.
		else if (repeat && clickRecognizer != null && clickRecognizer.state() == GestureRecognizer.State.BEGAN) {
			handled = true;
			lastChangeTime += deltaTime;
			lastClickTime += deltaTime;
			// Each repeat fires the recognizer's click, so listeners see an ordinary click. The
			// timer resets to 0 rather than carrying over the excess.
			if (lastClickTime > repeatInterval && clickRecognizer != null) {
				clickRecognizer.click();
				lastClickTime = 0;
			}
			// Every half second held, the interval drops by 0.2, giving 0.7, 0.5, 0.3 and so on.
			// It stops dropping once it is no longer above MIN_REPEAT_INTERVAL.
			if (lastChangeTime > REPEAT_INTERVAL_CHANGE_TIME && repeatInterval > MIN_REPEAT_INTERVAL) {
				repeatInterval -= REPEAT_INTERVAL_REDUCTION;
				lastChangeTime = 0;
			}
		}

		return handled;
	}

	@Override
	public void onStateChange(GestureRecognizer sender, GestureRecognizer.State state, GestureRecognizer.State lastState) {
		// Each new touch restarts the repeat schedule at the slowest rate, so the first repeat
		// comes only after 0.7 seconds held.
		if (state == GestureRecognizer.State.BEGAN) {
			enterActiveState();
			touchUp = false;
			lastChangeTime = 0f;
			lastClickTime = 0f;
			repeatInterval = MAX_REPEAT_INTERVAL;
		} else if (state == GestureRecognizer.State.RECOGNIZED) {
			// On a completed click the key keeps its pressed look, and update turns it back after
			// ACTIVE_STATE_TIME.
			enterActiveState();
			touchUp = true;
			touchUpTime = 0;
		} else if (state == GestureRecognizer.State.FAILED) {
			// A cancelled gesture reverts at once and drops any pending release timer.
			enterInactiveState();
			touchUp = false;
		}
	}

	/**
	 * Sets whether to allow keys to be repeatedly triggered by holding them down.
	 */
	public void setAllowRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	@Override
	public void lostFocus() {
		super.lostFocus();
		enterInactiveState();
	}

	@Override
	public View addRecognizer(GestureRecognizer recognizer) {
		// Only one ClickRecognizer is kept. Any earlier one is removed before this one is
		// registered and cached for update. Keyboard.setDisplayMode clears and re-adds one, which
		// refreshes the cache. Other recognizers pass straight through.
		if (recognizer instanceof ClickRecognizer) {
			removeRecognizer(ClickRecognizer.class);
			recognizer.getPublisher().registerListener(this);
			clickRecognizer = (ClickRecognizer) recognizer;
		}
		return super.addRecognizer(recognizer);
	}
}
