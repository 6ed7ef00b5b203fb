/*
 * Lays out and draws bitmap-font text, where each character has a texture region and an unscaled
 * advance width, both looked up by getCharIndex. drawStringInFrame copies the text into a reusable
 * buffer and trims it. It then splits the text into lines according to the gravity modifier, using
 * getLines and breakText. Each line is placed by vertical and horizontal gravity and drawn through
 * drawString, which makes one context call per glyph. Calls on one instance share textBuffer,
 * tempBuffer and lineLengthsBuffer, and the shrink modes change scale during a call and restore it
 * before returning.
 */
package ie.ralvolin.game.graphics.drawing.utilities;

import ie.ralvolin.game.graphics.GraphicsContext;
import ie.ralvolin.game.graphics.drawing.batching.IBatcher;
import ie.ralvolin.game.graphics.geometry.Matrix3;
import ie.ralvolin.game.graphics.geometry.Rectangle;
import ie.ralvolin.game.graphics.shader.TextShader;
import ie.ralvolin.game.graphics.texturing.TextureRegion;
import ie.ralvolin.game.graphics.view.Label;

import java.util.ArrayList;
import java.util.List;

public class TextHelper {

	/**
	 * Floats per vertex; the shader attribute offsets index into this stride.
	 */
	private static final int CHARACTER_VERTEX_SIZE = 8;
	public static final String ELLIPSES = "...";
	/**
	 * breakText's word wrap scans back to the nearest space, hyphen or newline.
	 */
	public static final String LINE_BREAK_CHARS = " -\n";
	
	/**
	 * Builds one four-vertex quad in the static vertices and indices arrays and hands it to the
	 * batcher with the region's texture. RectHelper writes positions, then VertexHelper writes
	 * colour and UV, each at its shader attribute offset within a CHARACTER_VERTEX_SIZE stride.
	 * Every call overwrites the previous quad's data.
	 */
	public static void character(
			IBatcher batcher, 
			Matrix3 transform, 
			TextShader shader,
			TextureRegion region,
			int colour,
			float worldX, float worldY, 
			float worldWidth, float worldHeight) {
		RectHelper.rectangle(
				vertices, 
				indices,
				shader.getPositionAttribute().getOffset(), 
				CHARACTER_VERTEX_SIZE,
				transform, 
				worldX,
				worldY, 
				worldWidth, 
				worldHeight);
		VertexHelper.colour(vertices, colour, shader.getColourAttribute().getOffset(), CHARACTER_VERTEX_SIZE, CHARACTER_VERTEX_COUNT);
		VertexHelper.texture(vertices, region, shader.getUVAttribute().getOffset(), CHARACTER_VERTEX_SIZE, CHARACTER_VERTEX_COUNT);		
		batcher.batch(vertices, indices, CHARACTER_VERTEX_SIZE, region.texture, shader, shader.getUniforms());
	}
	
	private static final int QUAD_INDEX_COUNT = 6;
	private static final int CHARACTER_VERTEX_COUNT = 4;
	/**
	 * 4 vertices times 8 floats gives 32 floats, shared by every call to character.
	 */
	private static float vertices[] = new float[CHARACTER_VERTEX_COUNT * CHARACTER_VERTEX_SIZE];
	private static short indices[] = new short[QUAD_INDEX_COUNT];	

	/**
	 * The shrink-vertical loop stops after 10 passes, or sooner once the block overshoots the
	 * bounds height by less than 1% of that height.
	 */
	private static final int SHRINK_VERTICAL_ITERATION_LIMIT = 10;
	private static final float SHRINK_VERTICAL_ERROR_MARGIN = 0.01f;
	public static final String TAG = "TextHelper";
	
	/**
	 * When true, '\n' or '\r' ends a line in breakText; when false, those characters are skipped
	 * and add no width.
	 */
	private boolean lineBreaks = false;
	
	public void setShouldLineBreak(boolean lineBreak) {
		lineBreaks = lineBreak;
	}
	
	private float scale = 1.0f;
	
	public void setScale(float scale) {
		this.scale = scale;
	}
	
	/**
	 * Working copies reused across drawStringInFrame calls; lineLengthsBuffer holds each line's
	 * character count within textBuffer, in order.
	 */
	protected StringBuilder textBuffer = new StringBuilder();
	protected StringBuilder tempBuffer = new StringBuilder();
	protected ArrayList<Integer> lineLengthsBuffer = new ArrayList<Integer>(64);
	protected float fontHeight;
	/**
	 * Both arrays are indexed by getCharIndex, so they need at least 96 entries; worldWidths are
	 * unscaled advances.
	 */
	protected TextureRegion[] charRegions;
	protected float[] worldWidths;
	protected float worldCellWidth, worldCellHeight;
	protected float worldLeftPadding, worldYPadding;
	
	/**
	 * Shadow offset as fractions of the scaled font height: 2% right and 6% down.
	 */
	protected static final float shadowDx = 0.02f;
	protected static final float shadowDy = 0.06f;
	
	public TextHelper(float scale, float fontHeight, TextureRegion[] charRegions, float[] worldWidths, float worldCellWidth, float worldCellHeight, float worldLeftPadding, float worldYPadding) {
		this.fontHeight = fontHeight;
		this.charRegions = charRegions;
		this.worldWidths = worldWidths;		
		this.worldCellWidth = worldCellWidth;
		this.worldCellHeight = worldCellHeight;
		this.worldLeftPadding = worldLeftPadding;
		this.worldYPadding = worldYPadding;
		this.scale = scale;		
	}
	
	/**
	 * The start x is moved by half a scaled cell minus the scaled left padding, and y is lowered
	 * by half the text height. For example, with cell width 1, left padding 0.1 and scale 2,
	 * cursorX = x + 0.8. Glyphs advance by their own scaled width, not by the cell width.
	 */
	public void drawString(GraphicsContext context, float x, float y, CharSequence text, int startIndex, int length, int colour) {
		float worldCellWidth = this.worldCellWidth * scale;
		float worldCellHeight = this.worldCellHeight * scale;			
		float cursorX = x + ((this.worldCellWidth / 2.0f) - this.worldLeftPadding) * scale;
		float cursorY = y - getTextHeight() / 2.0f;		
		for(int i = startIndex; i < startIndex + length; i++) {
			int c = getCharIndex(text.charAt(i));
			context.character(charRegions[c], colour, cursorX, cursorY, worldCellWidth, worldCellHeight);
			cursorX += worldWidths[c] * scale;
		}
	}

	public float getTextWidth(String text) {
		return getTextWidth(text, 0, text.length(), scale, worldWidths);
	}

	public float drawStringInFrame(GraphicsContext context, Rectangle bounds, CharSequence text, int colour, int shadowColour, int gravity, float lineSpacing, float maxScale) {
		return drawStringInFrame(context, bounds, text, colour, shadowColour, gravity, lineSpacing, maxScale, false);
	}
	
	/**
	 * Returns the scale the text was drawn at; the instance scale is restored afterwards. For null
	 * or empty text it returns the current scale and draws nothing.
	 */
	public float drawStringInFrame(GraphicsContext context, Rectangle bounds, CharSequence text, int colour, int shadowColour, int gravity, float lineSpacing, float maxScale, boolean adjustBounds) {
		
		if(text == null || text.length() == 0) {
			return this.scale;
		}
		
		textBuffer.delete(0, textBuffer.length());
		textBuffer.append(text);
		trim(textBuffer, 0, textBuffer.length());
		lineLengthsBuffer.clear();		
		
		float startScale = scale;
		float fontHeight = getTextHeight();
		
		int numLines = 0;
		// Gravity bits: 0-1 are horizontal, 2-3 are vertical (0xc), and 4-7 hold the modifier.
		int vGravity = gravity & 0xc;
		int hGravity = gravity & 3;
		int modifier = gravity & 0xf0;
		
		if(modifier == Label.Gravity.CLIP_HORIZONTAL.flag) {
			numLines = 1;
			// Counts the characters that fit with room left for "..."; if they are fewer than the
			// whole text, the rest is cut and "..." appended.
			int numChars = breakText(textBuffer, 0, bounds.width, true, false, false, scale, worldWidths);
			if(numChars < textBuffer.length()) {
				textBuffer.delete(numChars, textBuffer.length()).append(ELLIPSES);
			}
			lineLengthsBuffer.add(textBuffer.length());
		}
		else if(modifier == Label.Gravity.EXPAND_HORIZONTAL.flag) {
			numLines = 1;
			lineLengthsBuffer.add(textBuffer.length());
			if(adjustBounds) {
				adjustFrameBounds(textBuffer, bounds, gravity, lineSpacing, numLines);
			}	
		}
		else if(modifier == Label.Gravity.SHRINK_HORIZONTAL.flag) {
			numLines = 1;
			lineLengthsBuffer.add(textBuffer.length());
			float unshrunkWidth = getTextWidth(textBuffer, 0, textBuffer.length(), scale, worldWidths);
			if(bounds.width < unshrunkWidth) {
				// Scales down in proportion; for example, width 10, unshrunk width 20 and start
				// scale 1 give scale 0.5, and fontHeight is then recomputed.
				setScale(((bounds.width / unshrunkWidth) * startScale));
				fontHeight = getTextHeight();
			}
		}
		else if(modifier == Label.Gravity.CLIP_VERTICAL.flag) {
			numLines = getLines(textBuffer, bounds.width, lineLengthsBuffer, lineBreaks, scale, worldWidths);
			if(numLines < 1) {
				return scale;
			}
			// The block is n-1 line spacings plus one line; for example, 3 lines, fontHeight 2 and
			// spacing 1.5 give 2*2*1.5+2 = 8.
			float textBlockHeight = ((numLines - 1) * fontHeight * lineSpacing) + fontHeight;
			if(textBlockHeight > bounds.height) {
				if(fontHeight > bounds.height) {
					numLines = 1;
				}
				else {
					// Counts the lines that fit; for example, height 7, fontHeight 2 and spacing
					// 1.5 give (7-2)/3 = 1.66, truncated to 1, plus 1, so 2 lines.
					numLines = (int)((bounds.height - fontHeight) / (fontHeight * lineSpacing)) + 1;
				}
			}
			// Trims each kept line and reduces its length by the spaces removed. startIndex is not
			// advanced past the last kept line, so it ends at that line's start.
			int startIndex = 0;
			for(int i = 0; i < numLines; i++) {
				int removed = trim(textBuffer, startIndex, lineLengthsBuffer.get(i) + startIndex);
				lineLengthsBuffer.set(i, lineLengthsBuffer.get(i) - removed);
				if(i < numLines - 1) {
					startIndex += lineLengthsBuffer.get(i);
				}
			}
			// Re-measures from the last kept line's start with room for the ellipsis. If fewer
			// characters fit than that line holds, everything after them is cut, "..." is
			// appended, and the line's length is set to run to the buffer end.
			int numChars = breakText(textBuffer, startIndex, bounds.width, true, false, lineBreaks, scale, worldWidths);
			if(numChars < lineLengthsBuffer.get(numLines - 1)) {
				textBuffer.delete(startIndex + numChars, textBuffer.length()).append(ELLIPSES);
				lineLengthsBuffer.set(numLines - 1, textBuffer.length() - startIndex);
			}
		}
		else if(modifier == Label.Gravity.EXPAND_VERTICAL.flag) {
			numLines = getLines(textBuffer, bounds.width, lineLengthsBuffer, lineBreaks, scale, worldWidths);
			int startIndex = 0;
			for(int i = 0; i < numLines; i++) {
				int removed = trim(textBuffer, startIndex, lineLengthsBuffer.get(i) + startIndex);
				lineLengthsBuffer.set(i, lineLengthsBuffer.get(i) - removed);
				startIndex += lineLengthsBuffer.get(i);
			}
			if(adjustBounds) {
				adjustFrameBounds(textBuffer, bounds, gravity, lineSpacing, numLines);
			}
		}	
		else if(modifier == Label.Gravity.SHRINK_VERTICAL.flag) {
			// Each pass caps scale at maxScale and re-wraps a fresh copy in tempBuffer at that
			// scale. It then trims the lines and measures the block. An over-tall block multiplies
			// scale by sqrt(height/textHeight); for example, height 10 and text height 16 give a
			// factor of about 0.79.
			int iteration = 0;
			do {
				if(scale > maxScale) {
					scale = maxScale;
				}
				fontHeight = getTextHeight();
				tempBuffer.delete(0, tempBuffer.length());
				tempBuffer.append(textBuffer.toString());
				numLines = getLines(tempBuffer, bounds.width, lineLengthsBuffer, lineBreaks, scale, worldWidths);
				int startIndex = 0;
				for(int i = 0; i < numLines; i++) {
					int removed = trim(tempBuffer, startIndex, lineLengthsBuffer.get(i) + startIndex);
					lineLengthsBuffer.set(i, lineLengthsBuffer.get(i) - removed);
					startIndex += lineLengthsBuffer.get(i);
				}
				float textHeight = ((numLines - 1) * fontHeight * lineSpacing) + fontHeight;
				if(textHeight > bounds.height) {
					scale =(float) (scale * Math.sqrt((bounds.height / textHeight)));
				}				
				// Exits once the block fits or overshoots by less than 1% of the bounds height.
				if(!(textHeight - bounds.height >= bounds.height * SHRINK_VERTICAL_ERROR_MARGIN)) {
					break;
				}
				iteration += 1;
			} while(iteration < SHRINK_VERTICAL_ITERATION_LIMIT);
			// Keeps the wrapped, trimmed copy, whose offsets match lineLengthsBuffer.
			textBuffer.delete(0, textBuffer.length());
			textBuffer.append(tempBuffer.toString());
			if(adjustBounds) {
				adjustFrameBounds(textBuffer, bounds, gravity, lineSpacing, numLines);
			}
		}
			
		float textBlockHeight = ((numLines - 1) * fontHeight * lineSpacing) + fontHeight;
		float cursorX = bounds.x;
		float cursorY = bounds.y;
		
		// bounds.x and bounds.y act as the frame's centre: TOP moves up half the height, and LEFT
		// moves left half the width.
		if(vGravity == Label.Gravity.TOP.flag) {
			cursorY += bounds.height / 2.0f;
		}
		else if(vGravity == Label.Gravity.BOTTOM.flag) {
			cursorY -= bounds.height / 2.0f - textBlockHeight;
		}
		else if(vGravity == Label.Gravity.CENTER_VERTICAL.flag) {
			cursorY += textBlockHeight / 2.0f;
		}
		
		int startIndex = 0;
		// cursorX is reset to bounds.x after each line, so horizontal gravity is applied per line
		// against that line's own width.
		for(int i = 0; i < numLines; i++) {
			float stringWidth = getTextWidth(textBuffer, startIndex, lineLengthsBuffer.get(i), scale, worldWidths);
			if(hGravity == Label.Gravity.LEFT.flag) {
				cursorX -= bounds.width / 2.0f;
			}
			else if(hGravity == Label.Gravity.RIGHT.flag) {
				cursorX += bounds.width / 2.0f - stringWidth;
			}
			else if(hGravity == Label.Gravity.CENTER_HORIZONTAL.flag) {
				cursorX -= stringWidth / 2.0f;
			}
			
			// A shadowColour of 0 means no shadow. The shadow is issued before the text and is
			// offset using the unscaled fontHeight field times the current scale.
			if(shadowColour != 0) {
				float shadowX = cursorX + this.fontHeight * scale * shadowDx;
				float shadowY = cursorY - this.fontHeight * scale * shadowDy;
				drawString(context, shadowX, shadowY, textBuffer, startIndex, lineLengthsBuffer.get(i), shadowColour);	
			}

			drawString(context, cursorX, cursorY, textBuffer, startIndex, lineLengthsBuffer.get(i), colour);	
			
			startIndex += lineLengthsBuffer.get(i);
			
			cursorX = bounds.x;
			cursorY -= fontHeight * lineSpacing;
		}
		
		// The scale is captured before it is restored, so the caller learns the shrunk scale.
		float size = scale;
		
		if(startScale != scale) {
			setScale(startScale);
		}
		
		return size;
	}

	/**
	 * Maps codes 32 to 127 onto 0 to 95 (for example, 'A' = 65 gives 33); every other char falls
	 * to 95.
	 */
	public static int getCharIndex(char c) {
		int ci = c - 32;
		if(ci < 0 || ci >= 96) {
			ci = 95;
		}
		return ci;
	}

	/**
	 * Cell height minus top and bottom padding, scaled.
	 */
	public float getTextHeight() {
		return (worldCellHeight - 2.0f * worldYPadding) * scale;
	}
	
	/**
	 * Sums unscaled advances, then applies scale once.
	 */
	public static float getTextWidth(CharSequence text, int startIndex, int length, float scale, float[] worldWidths) {
		float width = 0.0f;
		for(int i = startIndex; i < startIndex + length; i++) {
			int c = getCharIndex(text.charAt(i));
			width += worldWidths[c];
		}
		return width * scale;	
	}	
	
	/**
	 * Returns how many characters from startIndex fit within maxWidth, working in unscaled units.
	 * With ellipsize, an overflowing run returns the length that still leaves room for "...". With
	 * wordBreaks, the cut moves back to the nearest break character, which then starts the next
	 * line.
	 */
	public static int breakText(CharSequence text, int startIndex, float maxWidth, boolean ellipsize, boolean wordBreaks, boolean lineBreaks, float scale, float[] worldWidths) {		
		
		float width = 0;
		float ellipsizedWidth = getTextWidth(ELLIPSES, 0, ELLIPSES.length(), scale, worldWidths) / scale;
		int length = text.length();
		float maxUnscaledWidth = maxWidth / scale;
		int ellipsizedLength = startIndex, i = startIndex;
		
		// The loop adds the character that crosses the limit, so the next step backs off one.
		for( ; i < length && width < maxUnscaledWidth; i++) {
			char c = text.charAt(i);
			if(lineBreaks && (c == '\n' || c == '\r')) {
				// Counts the newline in this line, unless it is the last character.
				if(i != (length - 1)) {
					i++;
				}
				break;
			}
			else if(c == '\n' || c == '\r') {
				continue;
			}
			int ci = getCharIndex(c);
			width += worldWidths[ci];
			if(ellipsize) {
				ellipsizedWidth += worldWidths[ci];
				if(ellipsizedWidth < maxUnscaledWidth) {
					ellipsizedLength = i;
				}
			}
		}
		
		if(width > maxUnscaledWidth) {
			i--;
		}
		
		// Skips the word search at the text end and when the line already ended on a newline.
		if(wordBreaks && i < length && !(lineBreaks && i > startIndex && (text.charAt(i - 1) == '\n' || text.charAt(i - 1) == '\r'))) {
			int j = i;
			// With no break character after startIndex, j reaches startIndex and the line splits
			// mid-word.
			while(LINE_BREAK_CHARS.indexOf(text.charAt(j)) == -1 && j > startIndex) {
				j--;
			}
			if(j > startIndex && j < i) {
				if(ellipsize) {
					ellipsizedLength -= i - j;
				}
				i = j;
			}
		}
		
		return ellipsize && width > maxUnscaledWidth ? ellipsizedLength - startIndex : i - startIndex;
	}

	/**
	 * Wraps the whole text by calling breakText from the end of each previous line, with word
	 * breaks and no ellipsis. A zero-length result, such as a first glyph wider than the line,
	 * stops the loop so it cannot spin. lineLengths may be null when only the count is wanted.
	 */
	public static int getLines(CharSequence text, float lineWidth, List<Integer> lineLengths, boolean lineBreaks, float scale, float[] worldWidths) {
		int lines = 0;
		int startIndex = 0;
		int length = text.length();
		if(lineLengths != null) {
			lineLengths.clear();
		}
		while(startIndex < length) {
			int lineLength = breakText(text, startIndex, lineWidth, false, true, lineBreaks, scale, worldWidths);
			if(lineLength <= 0) {
				break;
			}
			if(lineLengths != null) {
				lineLengths.add(lineLength);
			}
			startIndex += lineLength;
			lines++;
		}
		return lines;
	}
	
	public void adjustFrameBounds(CharSequence text, Rectangle frameBounds, int gravity, float lineSpacing) {
		adjustFrameBounds(text, frameBounds, gravity, lineSpacing, -1);
	}
	
	/**
	 * Only the expand modifiers change the rectangle. A negative lines value makes the line count
	 * be computed by wrapping to the frame width.
	 */
	public void adjustFrameBounds(CharSequence text, Rectangle frameBounds, int gravity, float lineSpacing, int lines) {
		if((gravity & 0xf0) == Label.Gravity.EXPAND_HORIZONTAL.flag) {
			frameBounds.width = getTextWidth(text, 0, text.length(), scale, worldWidths);
		}
		else if((gravity & 0xf0) == Label.Gravity.EXPAND_VERTICAL.flag) {
			int cLines = lines < 0 ? getLines(text, frameBounds.width, null, lineBreaks, scale, worldWidths) : lines;
			float lineHeight = getTextHeight();
			frameBounds.height = ((cLines - 1) * lineHeight * lineSpacing) + lineHeight;
		}		
	}	
	
	/**
	 * Removes only spaces from both ends of [start, end) in place and returns the count removed,
	 * so callers can shrink that line's length. For example, "  ab " with range 0 to 5 removes 2
	 * leading and 1 trailing space, returning 3. An all-space range is deleted whole, and an empty
	 * range returns 0.
	 */
	protected int trim(StringBuilder stringBuilder, int start, int end) {
		int firstPrintable = start;
		while(firstPrintable < end && stringBuilder.charAt(firstPrintable) == ' ') {
			firstPrintable += 1;
		}
		int lastPrintable = end - 1; 
		while(lastPrintable > start && stringBuilder.charAt(lastPrintable) == ' ') {
			lastPrintable -= 1;
		}
		if(lastPrintable < firstPrintable) {
			stringBuilder.delete(start, end);
			return end - start;
		}
		else {
			if(firstPrintable > start) {
				stringBuilder.delete(start, firstPrintable);
				end -= firstPrintable - start;
				lastPrintable -= firstPrintable - start;					
			}
			if(++lastPrintable < end) {
				stringBuilder.delete(lastPrintable, end);
			}
			return (firstPrintable - start) + (end - lastPrintable);
		}
		
	}
}
