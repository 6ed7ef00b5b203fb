package ie.ralvolin.game.graphics.view;

import android.graphics.Color;

import ie.ralvolin.game.component.IDrawable;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.drawing.utilities.TextHelper;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.layout.LayoutConstructor;
import ie.ralvolin.game.graphics.texturing.text.FontGenerator;
import ie.ralvolin.game.graphics.texturing.text.FontTexture;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The basic renderable view.  Text.
 */
public class Label extends View {
	/**
	 * The name of the font to use.
	 */
	public static final String FONT_KEY = "font";
	/**
	 * The real-world height to display fonts at.  If it is not positive, the font will be scaled to
	 * the frame bounds.
	 */
	public static final String FONT_HEIGHT_KEY = "fontHeight";
	/**
	 * Optional argument for declaring the emphasis of the text.
	 */
	public static final String EMPHASIS_KEY = "emphasis";
	/**
	 * A set of flags for controlling how the label is displayed.
	 */
	public static final String GRAVITY_KEY = "gravity";
	/**
	 * Optional shorthand for setting the multiplier of line heights for multi-line text.  This is a
	 * percentage.
	 */
	public static final String LINE_SPACING_KEY = "lineSpacing";
	/**
	 * Optional property for the drop shadow colour of the font.  If missing, the shadow is fully
	 * transparent.
	 */
	public static final String SHADOW_KEY = "shadow";
	/**
	 * The key for specifying the text to be rendered by this view.
	 */
	public static final String STRING_KEY = "string";
	/**
	 * The key for specifying whether the text should line break.
	 */
	public static final String LINE_BREAK_KEY = "lineBreak";
	/**
	 * Optional static text setting.
	 */
	protected String text;
	/**
	 * The name of the font used, minus the size.
	 */
	protected String fontName;
	/**
	 * The actual bitmap fonts for this text.
	 */
	protected FontTexture bitmapFont;
	/**
	 * The generator for the bitmap fonts.
	 */
	protected FontGenerator fontGenerator;
	/**
	 * The desired text height.
	 */
	protected float fontHeight;
	/**
	 * The original text colour.  Useful since "setColour" is used on the label by some effects.
	 */
	public int originalColour;
	/**
	 * The drop shadow colour.
	 */
	protected int shadowColour;
	/**
	 * The drawing type for the text.
	 */
	protected int textGravity;
	/**
	 * How space should be added or removed between multi-line text sentences.
	 */
	protected float lineSpacing;
	/**
	 * The emphasis override parameter.
	 */
	protected int emphasis;
	/**
	 * The graphical helper of all of the text data.
	 */
	protected TextHelper textHelper;
	/**
	 * Whether the text should line break.
	 */
	protected boolean lineBreaks;
	/**
	 * The final scaling.
	 */
	private float scale = 1f;

	private List<Label> scaleMatchedLabels = new ArrayList<Label>();

	/**
	 * Constructor to create a Label from an XML layout definition.
	 *
	 * @param controller       The controller of where things are displayed.
	 * @param parent           The view directly above this one in the hierarchy.
	 * @param frame            The absolute position in the game world.
	 * @param layoutAttributes The XML attributes relevant to this object.
	 */
	public Label(ViewController controller, View parent, Frame frame, LayoutAttributes layoutAttributes) {
		super(controller, parent, frame, layoutAttributes);
		fontName = layoutAttributes.getValue(FONT_KEY, null);
		// colour has no fallback, unlike shadow, so labels defined in a layout must declare it.
		originalColour = Color.parseColor(layoutAttributes.getValue("colour"));
		shadowColour = Color.parseColor(layoutAttributes.getValue(SHADOW_KEY, "#00000000"));
		// An explicit gravity attribute wins, and the legacy alignment attributes only supply its
		// default.
		textGravity = Gravity.getGravity(layoutAttributes.getValue(GRAVITY_KEY, getLegacyAlignment(layoutAttributes)));
		lineSpacing = 1f;
		emphasis = Emphasis.getEmphasis(layoutAttributes.getValue(EMPHASIS_KEY));
		// The default of -1 is not positive, which setFontHeight treats as following the frame
		// height.
		fontHeight = LayoutConstructor.convertUnit(height, layoutAttributes.getValue(FONT_HEIGHT_KEY, "-1"), 0);
		lineBreaks = layoutAttributes.getValue(LINE_BREAK_KEY, false);
		try {
			NumberFormat nf = NumberFormat.getInstance();
			// NumberFormat uses the default locale and stops at the first character it cannot
			// read, so "120%" parses as 120 and gives 1.2. Unreadable text keeps 1.
			lineSpacing = nf.parse(layoutAttributes.getValue(LINE_SPACING_KEY, "100%")).floatValue() / 100f;
		} catch (ParseException e) {
			lineSpacing = 1f;
		}
		// No text helper exists yet, so the frame bounds are adjusted later, when setFontHeight
		// runs on load.
		setText(layoutAttributes.getValue(STRING_KEY));
	}

	/**
	 * Constructor for code defined labels.
	 *
	 * @param controller  The controller of where things are displayed.
	 * @param parent      The view directly above this one in the hierarchy.
	 * @param frame       The absolute position in the game world.
	 * @param fontName    The font to use.  Set this to null if it is not declared.
	 * @param colour      The text colour to display by default.
	 * @param shadowColour What colour the drop shadow is, if applicable.  If it should not be
	 *                     drawn, set this to alpha 0
	 * @param fontHeight   Unused.
	 * @param gravity      What drawing type the text should default to.
	 * @param lineSpacing  How much additional spacing, if any, to put in between lines of text.
	 * @param emphasis     What emphasis flags to use for any text shapes that do not already contain them.
	 */
	public Label(ViewController controller, View parent, Frame frame, String fontName, int colour, int shadowColour, float fontHeight, int gravity, float lineSpacing, int emphasis) {
		super(controller, parent, frame);
		this.fontName = fontName;
		// The fontHeight argument is never stored. The field stays 0, which setFontHeight treats
		// as following the frame height. A gravity of 0 gets all three defaults.
		this.textGravity = gravity == 0 ? Gravity.HORIZONTAL_DEFAULT | Gravity.VERTICAL_DEFAULT | Gravity.MODIFIER_DEFAULT : gravity;
		originalColour = colour;
		this.shadowColour = shadowColour;
		this.lineSpacing = lineSpacing;
		this.emphasis = emphasis;
		setColour(colour);
	}

	public Label(ViewController controller, View parent, Frame frame, int colour) {
		// This uses no font name, a transparent shadow, the default gravity and single line
		// spacing.
		this(controller, parent, frame, null, colour, 0, -1f, 0, 1f, 0);
	}

	/**
	 * Converts old XML information into a one-flag-gravity call.  This will be replaced by the proper
	 * flag if it exists.
	 *
	 * @param layoutAttributes The attributes of this view, mostly utilised for legacy code.
	 * @return A horizontal, vertical, and (non-)expand flag bitstring.
	 */
	@Deprecated
	protected String getLegacyAlignment(LayoutAttributes layoutAttributes) {
		String vertical = layoutAttributes.getValue("valignment");
		String horizontal = layoutAttributes.getValue("alignment");
		String layout = layoutAttributes.getValue("layout");

		// For example, valignment TOP, alignment LEFT and layout SHRINK give
		// "top|left|shrink_horizontal". A trailing '|' adds nothing once getGravity splits the
		// string.
		String gravity = "";

		if (vertical != null) {
			if (vertical.equalsIgnoreCase("TOP")) {
				gravity += "top|";
			} else if (vertical.equalsIgnoreCase("BOTTOM")) {
				gravity += "bottom|";
			} else if (vertical.equalsIgnoreCase("CENTER")) {
				gravity += "center_vertical|";
			}
		}

		if (horizontal != null) {
			if (horizontal.equalsIgnoreCase("LEFT")) {
				gravity += "left|";

			} else if (horizontal.equalsIgnoreCase("RIGHT")) {
				gravity += "right|";

			} else if (horizontal.equalsIgnoreCase("CENTER")) {
				gravity += "center_horizontal|";
			}
		}

		if (layout != null) {
			if (layout.equalsIgnoreCase("SHRINK")) {
				gravity += "shrink_horizontal";
			} else if (layout.equalsIgnoreCase("MULTILINE")) {
				gravity += "expand_vertical";
			} else if (layout.equalsIgnoreCase("ELLIPSIZE")) {
				gravity += "clip_horizontal";
			}
		}

		return gravity.length() > 0 ? gravity : null;
	}

	@Override
	public void loadContent() {
		// The font is only built on first load, and later size changes go through layout.
		if (getLoadState() == IDrawable.LoadState.UNLOADED) {
			setFontHeight(fontHeight);
		}
		super.loadContent();
	}

	@Override
	public void unloadContent() {
		if (getLoadState() == IDrawable.LoadState.LOADED) {
			super.unloadContent();
			// Releasing hands the bitmap font back to the generator. bitmapFont is cleared so the
			// next setFontHeight generates a fresh one.
			if (fontGenerator != null) {
				fontGenerator.release(bitmapFont);
			}
			bitmapFont = null;
		}
	}

	@Override
	public void draw() {
		// Only draw when there is text and a font to draw it with.
		if (textHelper != null && text != null && text.length() > 0) {
			float x = this.x;
			float y = this.y;
			this.x = 0;
			this.y = 0;

			// Matched labels draw at no more than the smallest scale the others last used. If this
			// label last drew at 1.0 and a matched one at 0.8, this one is capped at 0.8. The scale
			// returned becomes this label's own.
			float maxScale = 1f;

			// Use the smallest scale among the matched labels.
			for (int i = 0; i < scaleMatchedLabels.size(); i++) {
				if (scaleMatchedLabels.get(i).scale < maxScale) {
					maxScale = scaleMatchedLabels.get(i).scale;
				}
			}

			scale = textHelper.drawStringInFrame(getViewController().getGame().getGraphicsContext(), this, text, getColour(), shadowColour, textGravity, lineSpacing, maxScale);
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Gets the text of the label.
	 *
	 * @return The text to currently be used in the label.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Changes the height of the font to be used if compatible with the layout file configuration.
	 * Setting a value not greater than 0 will mean that the font will resize to match the view frame.
	 *
	 * @param fontHeight The height of the font.
	 * @return This label.
	 */
	public Label setFontHeight(float fontHeight) {
		// A height that is not positive becomes the frame height only when the modifier bits are
		// exactly EXPAND_VERTICAL (16). CLIP_VERTICAL (48) also has bit 16 set but does not match.
		if ((textGravity & Gravity.MODIFIER_MASK) == Gravity.EXPAND_VERTICAL.flag && fontHeight <= 0f) {
			fontHeight = height;
		}
		this.fontHeight = fontHeight;
		fontGenerator = getViewController().getAssetContext().load(fontName, FontGenerator.class);

		if (fontGenerator != null) {
			// A font is identified by name, size and small caps. It is regenerated only when these
			// differ, and the old one is released first so each generate is paired with a release.
			FontTexture font = new FontTexture(fontName, fontHeight > 0f ? fontHeight : height, (emphasis & Emphasis.SMALL_CAPS.flag) != 0);
			if (bitmapFont == null || bitmapFont.compareTo(font) != 0) {
				if (bitmapFont != null) {
					fontGenerator.release(bitmapFont);
				}
				bitmapFont = fontGenerator.generate(font);
			}
			// Glyphs are scaled from the generated size to the wanted size. If the generated font
			// were 64 high, a request for 32 would draw at 0.5.
			textHelper = bitmapFont.getTextHelper(((fontHeight > 0f) ?
					fontHeight : height) / bitmapFont.getFontHeight());
			if (text != null) {
				textHelper.adjustFrameBounds(text, this, textGravity, lineSpacing);
			}

			textHelper.setShouldLineBreak(lineBreaks);
		}

		return this;
	}

	@Override
	public View layout() {
		if (needsLayout) {
			// Resizes and gravity changes take effect here, since needsLayout triggers a font
			// rebuild and a frame adjustment.
			setFontHeight(fontHeight);
		}
		return super.layout();
	}

	/**
	 * Gets the helper used to draw the text.
	 *
	 * @return The underlying text helper to deal with the font.
	 */
	public TextHelper getTextHelper() {
		return textHelper;
	}

	/**
	 * Changes what text should be displayed by this view.
	 *
	 * @param text The label text.
	 * @return This label.
	 */
	public Label setText(String text) {
		// Without a helper, or with null text, the bounds are left as they are. Null or empty text
		// is simply not drawn.
		if (textHelper != null && text != null) {
			textHelper.adjustFrameBounds(text, this, textGravity, lineSpacing);
		}
		this.text = text;
		setNeedsLayout();
		return this;
	}

	/**
	 * Sets the gravity, how the text will be displayed inside the frame.
	 *
	 * @param gravity Gravity flags.
	 */
	public void setGravity(int gravity) {
		this.textGravity = gravity;
		setNeedsLayout();
	}

	public void addScaleMatchedLabel(Label label, boolean bilateral) {
		// Self-links and duplicates are ignored. The reverse link is added with bilateral false so
		// the two calls do not recurse forever.
		if (!scaleMatchedLabels.contains(label) && label != this) {
			scaleMatchedLabels.add(label);
		}

		if (bilateral && label != this) {
			label.addScaleMatchedLabel(this, false);
		}
	}

	/**
	 * Resets the colour of the text to the one it was originally started with.
	 */
	public void setOriginalColor() {
		setColour(originalColour);
	}

	/**
	 * Returns true if the text allows for multiple lines versus wrapping it.
	 *
	 * @return True is multiple lines are allowed.
	 */
	public boolean willLineBreak() {
		return this.lineBreaks;
	}

	/**
	 * Sets whether multiple lines are allowed versus wrapping it.
	 *
	 * @param newLineBreaks True is multiple lines are allowed.
	 */
	public void setShouldLineBreak(boolean newLineBreaks) {
		this.lineBreaks = newLineBreaks;
	}

	/**
	 * The flags for the way to parse text information.
	 */
	public enum Gravity {
		/**
		 * Do not apply any alignment flags to the text.
		 */
		NONE(0),
		/**
		 * Top-align the text.
		 */
		TOP(1 << 2),
		/**
		 * Bottom-align the text.
		 */
		BOTTOM(1 << 3),
		/**
		 * Left-align the text.
		 */
		LEFT(1),
		/**
		 * Right-align the text.
		 */
		RIGHT(1 << 1),
		/**
		 * Align the entire vertical block of lines for the sentence.
		 */
		CENTER_VERTICAL(TOP.flag | BOTTOM.flag),
		/**
		 * Center-align all lines horizontally.
		 */
		CENTER_HORIZONTAL(LEFT.flag | RIGHT.flag),
		/**
		 * Do a vertical and horizontal center.
		 */
		CENTER(CENTER_HORIZONTAL.flag | CENTER_VERTICAL.flag),
		/**
		 * Use multiple lines for a single label.
		 */
		EXPAND_VERTICAL(1 << 4),
		/**
		 * Stretch the text bounds to fit the view region horizontally.
		 */
		EXPAND_HORIZONTAL(1 << 4 | 1 << 5 | 1 << 6),
		/**
		 * Allow text to break to the vertical height of itself.
		 */
		CLIP_VERTICAL(1 << 4 | 1 << 5),
		/**
		 * Allow text to break to the edges of itself.
		 */
		CLIP_HORIZONTAL(15 << 4),
		/**
		 * Shrink text to fit on one line in it's frame bounds.
		 */
		SHRINK_HORIZONTAL(1 << 7 | 1 << 4 | 1 << 5),
		/**
		 * Shrink text to fit vertically in it's frame bounds.
		 */
		SHRINK_VERTICAL(1 << 7 | 1 << 5);

		/**
		 * A mask to check for the three horizontal alignment flags.
		 */
		public static final int HORIZONTAL_MASK = 3;
		/**
		 * A mask to check for the various expand and clip flags.
		 */
		public static final int MODIFIER_MASK = 240;
		/**
		 * A mask to check for the three vertical alignment flags.
		 */
		public static final int VERTICAL_MASK = 12;
		/**
		 * The default horizontal flag.
		 */
		public static final int HORIZONTAL_DEFAULT = Gravity.CENTER_HORIZONTAL.flag;
		/**
		 * The default vertical flag.
		 */
		public static final int VERTICAL_DEFAULT = Gravity.CENTER_VERTICAL.flag;
		/**
		 * The default horizontal expansion flag.
		 */
		public static final int MODIFIER_DEFAULT = Gravity.EXPAND_HORIZONTAL.flag;

		public int flag;

		Gravity(int flag) {
			this.flag = flag;
		}

		/**
		 * Names are split on '|' and upper-cased, and unknown or padded names such as " top" are
		 * dropped silently. Each empty group gets its default, so "left" gives 1 | 12 | 112 = 125.
		 * Modifiers share bits, so combining two can form a third: expand_vertical|shrink_vertical
		 * is 16 | 160 = 176, which is SHRINK_HORIZONTAL.
		 */
		public static int getGravity(String vals) {
			int alignment = NONE.flag;
			if (vals != null) {
				String[] gravities = vals.split("[|]");
				for (String gravity : gravities) {
					try {
						alignment |= valueOf(gravity.toUpperCase(Locale.US)).flag;
					} catch (Exception e) {
					}
				}
			}

			// No horizontal flag set; use the default.
			if ((alignment & HORIZONTAL_MASK) == NONE.flag) {
				alignment |= HORIZONTAL_DEFAULT;
			}

			// No vertical flag set; use the default.
			if ((alignment & VERTICAL_MASK) == NONE.flag) {
				alignment |= VERTICAL_DEFAULT;
			}

			if ((alignment & MODIFIER_MASK) == NONE.flag) {
				alignment |= MODIFIER_DEFAULT;
			}

			return alignment;
		}
	}

	public enum Emphasis {
		NONE(0),
		BOLD(1),
		ITALICS(1 << 1),
		UNDERLINE(1 << 2),
		SMALL_CAPS(1 << 3);

		public int flag;

		/**
		 * This parses the same way as Gravity: unknown names are dropped and null gives 0. Each
		 * flag has its own bit, so they combine freely.
		 */
		public static int getEmphasis(String vals) {
			int emphasis = NONE.flag;
			if (vals != null) {
				String[] emphases = vals.split("[|]");
				for (String empha : emphases) {
					try {
						emphasis |= valueOf(empha.toUpperCase(Locale.US)).flag;
					} catch (Exception e) {
					}
				}
			}

			return emphasis;
		}

		private Emphasis(int flag) {
			this.flag = flag;
		}
	}
}
