/*
 * Packs many strings into one texture. Each added entry is measured and laid out with Android's
 * text layout, then all entries are drawn in a single column on a transparent bitmap that the base
 * texture uploads. prepare makes two passes over the same sprite map. The first sizes every entry
 * to find the widest line and the summed height; the second draws each entry and gives its sprite
 * a TextureRegion. The static initialize must set the pixel scale before prepare runs, and
 * TypefaceCache must be ready before any entry with a font name is prepared.
 */
package ie.ralvolin.game.graphics.texturing.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.graphics.texturing.Texture;
import ie.ralvolin.game.graphics.texturing.TextureRegion;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

public class TextTexture extends Texture {
    
    /**
     * Pixels per world unit, shared by every instance; it stays 0 until initialize is called, and
     * prepare refuses to run at 0 or below.
     */
    private static float pixelsPerWorldUnit = 0;
    
    /**
     * Shadow offsets as fractions of the text size: at a 40 px size the shadow sits 0.8 px right
     * and 2.4 px down.
     */
    protected static final float shadowDx = 0.02f;
    
    protected static final float shadowDy = 0.06f;
    
    /**
     * Pixel gap added below each entry in the column, counted both when sizing the texture and
     * when advancing to the next entry.
     */
    protected static final float texturePadding = 3.0f;
    
    /**
     * Entries keyed by their text, so adding the same string again replaces the earlier entry;
     * prepare relies on the map iterating in the same order twice to pair each sprite with its
     * layout.
     */
    protected Map<CharSequence, TextSprite> textSprites;
    
    public static void initialize(float pixelsPerWorldUnit) {
        TextTexture.pixelsPerWorldUnit = pixelsPerWorldUnit;
    }

    public TextTexture(Game game) {
        super(null);
        
        // The base texture gets no source because the bitmap is built in prepare; linear filtering
        // smooths glyphs when the texture is scaled.
        textSprites = new TreeMap<CharSequence, TextSprite>();
        
        this.magFilter = GL10.GL_LINEAR;
        this.minFilter = GL10.GL_LINEAR;
        
    }
    
    /**
     * lineWidth and textHeight are world units converted through pixelsPerWorldUnit; the entry has
     * no region until the next prepare runs.
     */
    public void addText(String text, String fontName, int textColour, int shadowColour, TextAlignment align, float lineWidth, float textHeight, TextSprite.Layout layout) {
        textSprites.put(text, new TextSprite(text, fontName, textColour, shadowColour, align, lineWidth, textHeight, layout));
    }
    
    public void removeText(String text) {
        textSprites.remove(text);
    }

    @Override
    public void prepare() {
        final int n = textSprites.size();
        
        if (pixelsPerWorldUnit <= 0)
            throw new RuntimeException("TextTexture was not initialized.");
        
        // Probe size used only to read the font's proportions before the real size is chosen.
        final float smallestSize = 1000;
        
        float totalHeight = 0;
        int maxWidth = 0;
        
        Collection<TextSprite> sprites = textSprites.values();
        
        int i = 0;
        StaticLayout[] layouts = new StaticLayout[n];
        
        for (TextSprite sprite : sprites) {
            
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            textPaint.setColor(sprite.textColour);
            if (sprite.fontName != null)
                textPaint.setTypeface(TypefaceCache.get(sprite.fontName));
            
            textPaint.setTextSize(smallestSize);
            textPaint.setShadowLayer(1, smallestSize * shadowDx, smallestSize * shadowDy, sprite.shadowColour);
            
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            
            // Full glyph height from top to bottom at the probe size.
            float fontHeight = fm.bottom - fm.top;
            
            // Glyph height grows linearly with text size, so scaling the probe by target over
            // probe height hits the wanted height: textHeight 0.5 at 100 px per unit wants 50 px,
            // and if fontHeight at 1000 is 1200, textSize becomes about 41.7.
            float textSize = smallestSize * (sprite.textHeight * pixelsPerWorldUnit / fontHeight);
            
            textPaint.setTextSize(textSize);
            textPaint.setShadowLayer(1, textSize * shadowDx, textSize * shadowDy, sprite.shadowColour);
            
            fm = textPaint.getFontMetrics();
            sprite.fontMetrics = fm;
            
            // Extra room above the ascent and below the descent that the font's top and bottom can
            // reach; both are zero or positive.
            float paddingTop = -(fm.top - fm.ascent);
            float paddingBottom = fm.bottom - fm.descent;
            
            
            float fontArea = texturePadding + paddingBottom + paddingTop;
            
            int actualLineWidth = (int) Math.ceil(sprite.lineWidth * pixelsPerWorldUnit);
            
            String displayString = sprite.text;
            
            // Single-line entries that overflow the line width are either ellipsized or shrunk;
            // MULTILINE entries wrap inside the layout instead.
            if (sprite.layout != TextSprite.Layout.MULTILINE) {
                
                float length = textPaint.measureText(sprite.text);
                
                if (length > actualLineWidth) {
                    
                    if (sprite.layout == TextSprite.Layout.ELLIPSIZE) {
                        displayString = (String) TextUtils.ellipsize(displayString, textPaint, actualLineWidth, TextUtils.TruncateAt.END);
                        
                    } else { // Layout.SHRINK
                        // Scales the size so the line plus its shadow offset fits: a 250 px line
                        // in a 200 px width gives a factor of 200 / 255, about 0.78. Metrics,
                        // paddings and the shadow are then recomputed for the new size.
                        textSize *= actualLineWidth / (length * (1 + shadowDx));
                        
                        textPaint.setTextSize(textSize);
                        sprite.fontMetrics = textPaint.getFontMetrics();
                        
                        paddingTop = -(sprite.fontMetrics.top - sprite.fontMetrics.ascent);
                        paddingBottom = sprite.fontMetrics.bottom - sprite.fontMetrics.descent;
                        
                        fontArea = texturePadding + paddingBottom + paddingTop;
                        
                        textPaint.setShadowLayer(1, textSize * shadowDx, textSize * shadowDy, sprite.shadowColour);
                    }
                }
            }
            
            Layout.Alignment align;
            
            // LEFT maps to ALIGN_NORMAL, RIGHT to ALIGN_OPPOSITE, and any other value, null
            // included, to centred.
            if (sprite.align == TextAlignment.LEFT)
                align = Layout.Alignment.ALIGN_NORMAL;
            else if (sprite.align == TextAlignment.RIGHT)
                align = Layout.Alignment.ALIGN_OPPOSITE;
            else
                align = Layout.Alignment.ALIGN_CENTER;
            
            // Spacing multiplier 1 and extra 0 keep the font's own line height; includepad false
            // leaves font padding out of the layout height, which is why paddingTop and
            // paddingBottom are added separately.
            StaticLayout layout = new StaticLayout(displayString, textPaint, actualLineWidth, align, 1, 0, false);
            
            // MULTILINE entries take the full wrap width; single-line entries take only the width
            // of their one line.
            int width = (int) (sprite.layout == TextSprite.Layout.MULTILINE ? layout.getWidth() : layout.getLineMax(0));
            // A visible shadow adds room below the text in proportion to the ascent-to-descent
            // span; a fully transparent shadow adds none.
            float shadowPadding = sprite.shadowColour == Color.TRANSPARENT ? 0 : shadowDy * (sprite.fontMetrics.descent - sprite.fontMetrics.ascent);
            // Each padding is rounded up on its own, matching the rounding the drawing pass uses,
            // so the summed height fits every entry.
            int height = (int) Math.ceil(layout.getHeight() + Math.ceil(paddingTop) + Math.ceil(paddingBottom + shadowPadding) + texturePadding);
            
            if (width > maxWidth)
                maxWidth = width;
            
            totalHeight += height;
            
            layouts[i++] = layout;
        }
        
        // Both texture sides go through nextPowerOfTwo, using the widest entry and the total
        // stacked height.
        width = nextPowerOfTwo(maxWidth);
        height = nextPowerOfTwo((int) Math.ceil(totalHeight));
        
        // A zero side leaves the bitmap unmade and skips the base prepare.
        if (width == 0 || height == 0)
            return;

        if (!validTextureSize())
            throw new RuntimeException("TextTexture too large to fit in Texture memory");

        textureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(textureBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        
        totalHeight = 0;
        
        i = 0;
        
        // Iterates the same map values in the same order as the first pass, so layouts[i] belongs
        // to this sprite; entries must not be added or removed between the passes.
        for (TextSprite sprite : sprites) {
            
            float shadowPadding = sprite.shadowColour == Color.TRANSPARENT ? 0 : shadowDy * (sprite.fontMetrics.descent - sprite.fontMetrics.ascent);
            // Rounded up exactly as in the sizing pass, so each entry's advance matches the height
            // summed there.
            float paddingTop = (float) Math.ceil(-(sprite.fontMetrics.top - sprite.fontMetrics.ascent) - 0);
            float paddingBottom = (float) Math.ceil(sprite.fontMetrics.bottom - sprite.fontMetrics.descent + shadowPadding);
            
            StaticLayout staticLayout = layouts[i++];
            int layoutHeight = staticLayout.getHeight();
            
            float w = 0;
            float minLeft = Float.MAX_VALUE;
            
            //Reposition text if extending before or after line limits
            for (int j = 0; j < staticLayout.getLineCount(); ++j) {
                w = Math.max(w, staticLayout.getLineMax(j));
                minLeft = Math.min(minLeft, staticLayout.getLineLeft(j));
            }
            
            // The loop above finds the widest line and the leftmost line start. Centred or
            // right-aligned text starts past x = 0, so translating left by the floored minLeft
            // puts the leftmost glyph at the texture's left edge.
            minLeft = (float) Math.floor(minLeft);
            
            // Moving down by paddingTop leaves room for glyph parts above the ascent inside this
            // entry's slot.
            canvas.translate(-minLeft, paddingTop);
            staticLayout.draw(canvas);
        
            // Region x and y stay in texture pixels, while width and height are converted to world
            // units below; width is clamped to the texture width.
            sprite.region = new TextureRegion(this, 0, totalHeight, Math.min(w + shadowPadding, width), layoutHeight + paddingTop + paddingBottom);
            sprite.region.width /= pixelsPerWorldUnit;
            sprite.region.height /= pixelsPerWorldUnit;
                        
            // Undoes the horizontal shift and moves down by the same amount totalHeight advances,
            // so the next entry starts directly below this one's padding.
            canvas.translate(minLeft, layoutHeight + paddingBottom + texturePadding);
            
            totalHeight += layoutHeight + paddingTop + paddingBottom + texturePadding;
        }
                
        super.prepare();
    }
    
    @Override
    public void reload() {
        // With no entries there is nothing to prepare or upload.
        if (textSprites.isEmpty())
            return;
        
        if (!prepared)
            prepare();
        
        // A zero side means prepare did not build a bitmap.
        if (width != 0 && height != 0)
            super.reload();
        
        // Frees the bitmap once the upload step has run.
        releaseBitmap();
    }
    
    public static enum TextAlignment {
        LEFT,
        CENTER,
        RIGHT;
    }
    
    /**
     * Looks up by the exact text passed to addText; unknown text gives null.
     */
    public TextSprite getSprite(String id) {
        return textSprites.get(id);
    }
        
    /**
     * Settings for one entry; prepare fills fontMetrics with the metrics of the final size and
     * region with the entry's place in the texture.
     */
    public static class TextSprite {
        protected final String text;
        
        protected final String fontName;
        
        protected final int textColour;
        
        protected final int shadowColour;
        
        protected final float textHeight;
        
        protected final float lineWidth;
        
        protected final TextAlignment align;
        
        protected final Layout layout;
        
        protected  Paint.FontMetrics fontMetrics;
        
        public TextureRegion region;
        
        protected TextSprite(String text, String fontName, int textColour, int shadowColour, TextAlignment align, float lineWidth, float textHeight, Layout layout) {
            this.text = text;
            this.fontName = fontName;
            this.textColour = textColour;
            this.shadowColour = shadowColour;
            this.align = align;
            this.lineWidth = lineWidth;
            this.textHeight = textHeight;
            this.layout = layout;
        }
        
        public static enum Layout {
            SHRINK,
            MULTILINE,
            ELLIPSIZE;
        }
    }
}
