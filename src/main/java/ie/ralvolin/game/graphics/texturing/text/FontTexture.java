package ie.ralvolin.game.graphics.texturing.text;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.text.TextPaint;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.drawing.utilities.TextHelper;
import ie.ralvolin.game.graphics.texturing.Texture;
import ie.ralvolin.game.graphics.texturing.TextureRegion;

public class FontTexture extends Texture implements Comparable<FontTexture> {
	public static final String TAG = "FontTexture";
	/**
	 * Largest relative height difference at which two fonts still compare equal.
	 */
	public static final float ACCEPTABLE_SIZE_TOLERANCE = 0.2f;
	/**
	 * Shared by all fonts. initialize must set it before any text size is computed.
	 */
	private static float PixelsPerWorldUnit = 0f;

	// Parameters for this bitmap font
	protected final String fontName;
	protected final float fontHeight;
	protected final boolean smallCaps;

	protected BitmapFont fontSheet;
	protected TextureRegion[] charRegions;

	protected float[] worldWidths;

	protected float worldCellWidth;
	protected float worldCellHeight;
	protected float worldLeftPadding;
	protected float worldYPadding;

	/**
	 * 
	 * <p>Initialize the {@link FontTexture} class.
	 * 
	 * @param pixelsPerWorldUnit	The native pixels per world unit
	 */
	public static void initialize(float pixelsPerWorldUnit) {
		FontTexture.PixelsPerWorldUnit = pixelsPerWorldUnit;
	}

	
	/**
	 * <p>Generate a custom sized {@link FontTexture}.
	 * 
	 * @param fontName			The font name, looked up in {@link TypefaceCache}; null for the default font.
	 * @param worldSizeOfFont The world height of the font's character cell.
	 * @param smallCaps Create this font with small caps.
	 */
	public FontTexture(String fontName, float worldSizeOfFont, boolean smallCaps) {
		// No bitmap yet; prepare renders one.
		super(null);
		this.fontName = fontName;
		this.fontHeight = worldSizeOfFont;
		this.smallCaps = smallCaps;

		if(worldSizeOfFont <= 0)
			throw new RuntimeException("Can't create bitmap font with size:" + worldSizeOfFont);

		// Use linear filtering by default
		magFilter = GLES20.GL_LINEAR;
		minFilter = GLES20.GL_LINEAR;
	}

	/**
	 * <p>Retrieve a {@link TextHelper} that can parse a String and generate a mesh from the font.
	 * @param scale Scaling factor ot apply to all characters in this {@link TextHelper} instance.
	 * @return {@link TextHelper} that can parse Strings.
	 */
	public TextHelper getTextHelper(float scale) {
		if (fontSheet == null) {
			generate();
		}
		// Builds the metrics on first use even if no texture has been uploaded.
		return new TextHelper(scale, fontHeight, charRegions, worldWidths, worldCellWidth, worldCellHeight, worldLeftPadding, worldYPadding);
	}

	/**
	 * <p>The text size in pixels that makes the character cell of the given paint's font as tall as
	 * the given world size, using the pixels per world unit set by {@link #initialize(float)}.</p>
	 *
	 * @param paint     The default text paint for the font name.
	 * @param worldSize The world size of the font
	 * @return the text size in pixels.
	 */
	protected static float worldSizeTextInPixels(TextPaint paint, float worldSize) {
		if (PixelsPerWorldUnit <= 0) throw new RuntimeException("FontTexture not initialized.");

		// Measure the cell height at a large test size and scale to the requested world size.
		TextPaint testPaint = new TextPaint(paint);
		// Text bounds are whole pixels, so measuring at a large size keeps the rounding error
		// small.
		float largeTestSize = 1000f;
		testPaint.setTextSize(largeTestSize);
		Rect charBounds = BitmapFont.getCellSize(testPaint);
		float fontHeight = (float) charBounds.height();

		// Example: if a 1000 px paint gives a 1250 px cell and PixelsPerWorldUnit is 100, a world
		// size of 0.5 needs 0.5 * 100 * 0.8 = 40 px.
		return (worldSize * PixelsPerWorldUnit * (largeTestSize / fontHeight));
	}


	/**
	 * <p>Generate the font and the {@link TextureRegion}s. At this point, the char
	 * widths have already been determined by {@link #generateBitmapFont(String, float, boolean)}.</p>
	 */
	protected void generate() {
		this.fontSheet = generateBitmapFont(fontName, fontHeight, smallCaps);

		generateTextureRegions();
	}

	/**
	 * <p>Generate {@link TextureRegion}s from the grid and convert the widths and paddings to world units.</p>
	 */
	protected void generateTextureRegions() {
		// Walks cells in the same row-major order and wrap rule as BitmapFont.generateBitmap.
		// Index i is character CHAR_START + i up to 94, and 95 is the trailing space.
		charRegions = new TextureRegion[BitmapFont.CHAR_COUNT];
		worldWidths = new float[BitmapFont.CHAR_COUNT];

		worldCellWidth = (float) fontSheet.cellWidth / PixelsPerWorldUnit;
		worldCellHeight = (float) fontSheet.cellHeight / PixelsPerWorldUnit;

		worldLeftPadding = (float) fontSheet.fontPadLeft / PixelsPerWorldUnit;
		worldYPadding = (float) fontSheet.fontPadY / PixelsPerWorldUnit;


		// Initialize the source rectangle.
		int row = 0;
		int col = 0;
		for (int i = 0; i < BitmapFont.CHAR_COUNT; i++) {

			charRegions[i] = new TextureRegion(this,
					col,
					row,
					fontSheet.cellWidth,
					fontSheet.cellHeight);


			col += fontSheet.cellWidth;
			if ((col + fontSheet.cellWidth) > fontSheet.bitmapWidth) {
				col = 0;
				row += fontSheet.cellHeight;
			}
	
			worldWidths[i] = fontSheet.charWidths[i] / PixelsPerWorldUnit;

		}
	}

	public BitmapFont generateBitmapFont(String fontName, float fontSize, boolean smallCaps) {
		TextPaint textPaint = new TextPaint(
				TextPaint.ANTI_ALIAS_FLAG
				| TextPaint.FILTER_BITMAP_FLAG
				| TextPaint.SUBPIXEL_TEXT_FLAG
				| TextPaint.DEV_KERN_TEXT_FLAG);

		textPaint.setColor(Color.WHITE);
		if (fontName != null) {
			textPaint.setTypeface(TypefaceCache.get(fontName));
		}
		textPaint.setTextSize(worldSizeTextInPixels(textPaint, fontSize));
		// Writes a static, so the limit applies to every BitmapFont built afterwards.
		BitmapFont.MAX_BITMAP_SIZE = getMaxTextureSize();

		BitmapFont font = new BitmapFont(textPaint, smallCaps);
		this.width = font.getBitmapWidth();
		this.height = font.getBitmapHeight();
		return font;
	}

	/**
	 * <p>Returns the requested font height in world units.</p>
	 */
	public float getFontHeight() {
		return fontHeight;
	}

	@Override
	public void prepare() {
		if (fontSheet == null) generate();
		// ALPHA_8 keeps only coverage; colour comes from whatever draws the texture.
		textureBitmap = fontSheet.generateBitmap(Bitmap.Config.ALPHA_8);
		this.width = textureBitmap.getWidth();
		this.height = textureBitmap.getHeight();
		super.prepare();
	}

	@Override
	public void reload() {
		long startTime = System.nanoTime();
		super.reload();
		long loadedTime = System.nanoTime();
		Logger.verbose(TAG, "Font: " + fontName + " @ size " + fontHeight + " (" + width + "x" + height + ") rendered and loaded in " + ((loadedTime - startTime) / 1000000f) + "ms.");
		releaseBitmap();
	}

	@Override
	public int compareTo(FontTexture another) {
		int diff = 0;
		// Orders by name (null first), then small caps (false first), then height outside the
		// tolerance.
		if (fontName != null) {
			diff = (another.fontName != null) ? fontName.compareTo(another.fontName) : 1;
		} else {
			diff = (another.fontName != null) ? -1 : 0;
		}
		if (diff == 0) {
			diff = (smallCaps != another.smallCaps) ? ((smallCaps) ? 1 : -1) : 0;
			if (diff == 0) {
				// The ratio uses the other font's height, so order can matter: 10 against 12.5
				// gives 0.2 (equal), while 12.5 against 10 gives 0.25 (not equal).
				if ((Math.abs(this.fontHeight - another.fontHeight) / another.fontHeight) > ACCEPTABLE_SIZE_TOLERANCE) {
					diff = Float.compare(this.fontHeight, another.fontHeight);
				} else {
					diff = 0;
				}
			}
		}
		return diff;
	}

	public String toString() {
		return fontName + "@" + fontHeight;
	}
}
