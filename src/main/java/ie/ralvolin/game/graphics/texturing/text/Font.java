/*
 * Pairs a float size with a TextPaint, held in private fields only.
 */
package ie.ralvolin.game.graphics.texturing.text;

import android.text.TextPaint;

public class Font {

	private float size;
	private TextPaint paint;

}
