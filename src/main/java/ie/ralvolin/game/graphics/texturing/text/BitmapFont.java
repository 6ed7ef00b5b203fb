package ie.ralvolin.game.graphics.texturing.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;

/**
 * Renders the characters from space to tilde, plus a trailing space, into equal cells on a
 * power-of-two bitmap, and records each character's advance width.
 */
public class BitmapFont {
	public static final int MIN_BITMAP_SIZE = 256;
	/**
	 * Not final: FontTexture overwrites it before building each font, and the new value applies to
	 * every BitmapFont built afterwards.
	 */
	public static       int MAX_BITMAP_SIZE = 2048;

	public static final int CHAR_START = 32;           //   First character (space)
	public static final int CHAR_END = 126;            //   Last character (tilde)
	/**
	 * 126 - 32 + 1 = 95 printable characters, plus one extra space cell, makes 96.
	 */
	public static final int CHAR_COUNT = 96;           //   Characters from CHAR_START to CHAR_END plus a trailing space

	public static final int CHAR_NONE = ' ';           //   Character to use for space (ASCII 32)
	public static final int CHAR_UNKNOWN = '_';        //   Character to use for unknown (ASCII 95)

	public static final int DEFAULT_X_PADDING = 2;             //
	public static final int DEFAULT_Y_PADDING = 2;             //   Default spacing constants

	protected int fontPadY;        // Internal padding for font
	protected int fontPadLeft;	   // This font's left padding
	protected int fontPadRight;	   // This font's right padding

	protected int cellWidth;           //
	protected int cellHeight;          //   Dimensions for character cell
	/**
	 * Union of glyph bounds relative to the origin and baseline: left and top are zero or
	 * negative, right and bottom zero or positive.
	 */
	private Rect cellSize;
	protected int bitmapWidth;         //   Dimensions of bitmap texture
	protected int bitmapHeight;        //   Dimensions of bitmap texture


	/** The advance width of each character in pixels */
	protected float[] charWidths = new float[CHAR_COUNT];

	protected TextPaint textPaint;
	protected boolean smallCaps;

	public static final float SMALL_CAPS_SCALE = 0.72f;

	/**
	 * Creates a new bitmap font from the given text paint and computes its metrics.
	 *
	 * @param font The text paint to render the characters with.
	 * @param smCaps Render lower case letters as scaled-down capitals.
	 * @param xPadding Left and right padding of each character cell.
	 * @param yPadding Top and bottom padding of each character cell.
	 */
	public BitmapFont(TextPaint font, boolean smCaps, int xPadding, int yPadding) {
		textPaint = new TextPaint(font);
		this.smallCaps = smCaps;
		this.fontPadLeft = xPadding;
		this.fontPadRight = xPadding;
		this.fontPadY = yPadding;
		calculateMetrics();
	}

	public BitmapFont(TextPaint font) {
		this(font, false);
	}

	public BitmapFont(TextPaint font, boolean smCaps) {
		this(font, smCaps, DEFAULT_X_PADDING, DEFAULT_Y_PADDING);
	}

	public Rect calculateMetrics() {
		TextPaint smallCapsPaint = null;
		if (smallCaps) {
			smallCapsPaint = new TextPaint(textPaint);
			smallCapsPaint.setTextSize(textPaint.getTextSize() * SMALL_CAPS_SCALE);
		}

		// Each character is followed by a newline, so character c's width sits at index 2 * (c -
		// CHAR_START).
		char charBuffer[] = new char[CHAR_COUNT * 2];
		float charWidthBuffer[] = new float[CHAR_COUNT * 2];

		char idx = ' ';
		for (int i = 0; idx <= '~'; idx++, i += 2) {
			charBuffer[i] = idx;
			charBuffer[i + 1] = '\n';
		}
		// The loop fills slots 0 to 189; slots 190 and 191 hold the trailing space cell.
		charBuffer[CHAR_COUNT * 2 - 2] = ' ';
		charBuffer[CHAR_COUNT * 2 - 1] = '\n';

		textPaint.getTextWidths(charBuffer, 0, CHAR_COUNT * 2, charWidthBuffer);

		if (smallCaps) {
			float smidx[] = new float[('Z' - 'A' + 1) * 2];
			// Measures A to Z at the reduced size (26 letters with their newlines, 52 entries) and
			// writes the results over the a to z slots, because lower case is drawn as small
			// capitals.
			smallCapsPaint.getTextWidths(charBuffer, ('A' - CHAR_START)*2, smidx.length, smidx);
			System.arraycopy(smidx, 0, charWidthBuffer, ('a' - CHAR_START)*2, smidx.length);
		}

		for (int i = 0; i < CHAR_COUNT; i++) {
			charWidths[i] = charWidthBuffer[i*2];
		}

		cellSize = getCellSize(textPaint);

		// Get the drawing width and height
		// of a character cell
		cellWidth = cellSize.width() + (fontPadLeft + fontPadRight);
		cellHeight = cellSize.height() + (fontPadY * 2);

		// cellSize.left is never positive, so this moves the draw origin right by the glyphs' left
		// overhang. It adds to the stored padding, so each call to this method shifts it again.
		fontPadLeft += -cellSize.left;

		// Start with a 256x256 bitmap
		// and grow it while the font
		// doesn't fit
		bitmapWidth = MIN_BITMAP_SIZE;
		bitmapHeight = MIN_BITMAP_SIZE;

		// Find a power-of-two texture
		// size that will fit the characters.
		while (true) {
			// Determine the maximum number
			// of characters that can fit
			// in the current texture size
			int maxRows  = bitmapHeight / cellHeight;
			// Example: 20x30 cells on 256x256 give 8 rows of 12 columns = 96, just enough.
			int maxChars = maxRows * (bitmapWidth / cellWidth);

			// If the texture is too small,
			// increase the size and continue
			if (CHAR_COUNT > maxChars) {
				// Sizes grow 256x256, 512x256, 256x512, 512x512, 1024x512 and so on. Only a width
				// above MAX_BITMAP_SIZE stops the loop.
				if (bitmapWidth == bitmapHeight) {
					// Width first, then height
					bitmapWidth *= 2;

					if (bitmapWidth > MAX_BITMAP_SIZE)
						throw new RuntimeException("Bitmap font size outside of allowed bounds: " + cellWidth + "x" + cellHeight);
				}
				else if (bitmapWidth > bitmapHeight) {
					// Swap width and height
					int tmp = bitmapWidth;
					bitmapWidth = bitmapHeight;
					bitmapHeight = tmp;
				}
				else {
					// When width is less
					// than height, just
					// match height so that
					// the next cycle
                    // doubles the width
					bitmapWidth = bitmapHeight;
				}
			}
			else {
				// Exit if the font is 'just right'
				break;
			}
		}
		// Return the cell size inthe event the user would like to reap the rewards over his dutiful labour.
		return cellSize;
	}

	/**
	 * Generate and draw a bitmap based on the supplied metrics.
	 *
	 * "calculateMetrics()" must be called before this.
	 *
	 * @return Returns a bitmap in the given pixel config with the generated bitmap font data.
	 */

	public Bitmap generateBitmap(Bitmap.Config pixelConfig) {
		TextPaint smallCapsPaint = null;
		if (smallCaps) {
			smallCapsPaint = new TextPaint(textPaint);
			smallCapsPaint.setTextSize(textPaint.getTextSize() * SMALL_CAPS_SCALE);
		}

		Bitmap bmp  = Bitmap.createBitmap (bitmapWidth,bitmapHeight,pixelConfig);
		Canvas canvas = new Canvas(bmp);

		// Clear the graphic to transparency
		canvas.drawColor(Color.TRANSPARENT);

		// Draw all of the characters from
		// space(32) to tilde(126)
		int x = (fontPadLeft);
		// Baseline of the first row: the bottom of the cell less the deepest descent and the
		// bottom padding.
		int y = cellHeight - 1 - cellSize.bottom - fontPadY;

		char[] ch = new char[1];
		for (char idx = ' '; idx <= '~'; idx++) {
			ch[0] = idx;
			TextPaint paint = textPaint;
			// Lower case letters are drawn as the upper case glyph with the smaller paint.
			if (smallCaps && idx >= 'a' && idx <= 'z') {
				paint = smallCapsPaint;
				ch[0] = (char)(idx + 'A' - 'a');
			}
			canvas.drawText(ch,0,1,x, y, paint);
			x += cellWidth;
			// Wraps when the next cell would pass the right edge.
			// FontTexture.generateTextureRegions uses the same rule so its regions line up with
			// these glyphs.
			if ((x + cellWidth - (fontPadLeft)) > bitmapWidth) {
				x = (fontPadLeft);
				y += cellHeight;
			}
		}

		// Draw the trailing space after the last character
		ch[0] = ' ';
		canvas.drawText(ch,0,1, x, y, textPaint);

		// Return the buffered image
		return bmp;
	}

	/**
	 * Returns a bounds of the maximum size character(s).
	 * @param textPaint The paint to measure the characters with.
	 * @return The union of the bounds of all characters from space to tilde.
	 */
	public static Rect getCellSize(TextPaint textPaint) {
		// Starts as an empty rect at the origin, so the result always contains the origin.
		Rect cellBounds = new Rect();

		Rect testCharSize = new Rect();

		char[] charBuffer = new char[2];

		for (char idx = ' '; idx <= '~'; idx++) {
			charBuffer[0] = idx;
			textPaint.getTextBounds(charBuffer, 0, 1, testCharSize);
			if (cellBounds.top > testCharSize.top) cellBounds.top = testCharSize.top;
			if (cellBounds.bottom < testCharSize.bottom) cellBounds.bottom = testCharSize.bottom;
			if (cellBounds.left > testCharSize.left) cellBounds.left = testCharSize.left;
			if (cellBounds.right < testCharSize.right) cellBounds.right = testCharSize.right;
		}
		return cellBounds;
	}

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}
}
