/*
 * Loads typefaces from the app's assets by bare name and keeps each loaded one in a static map
 * shared by all callers. initialize must supply the AssetManager before get, or get throws. When
 * no loaded extension succeeds, get logs and returns null. Failures are not cached, so a missing
 * font is tried again on every call.
 */
package ie.ralvolin.game.graphics.texturing.text;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public class TypefaceCache {
    
    public static final String FONT_PATH = "font";
    
    public static final String[] ALLOWED_FONT_EXTENSIONS = new String[] {"ttf", "otf"};
    
    protected static final Map<String, Typeface> cache = new TreeMap<String, Typeface>();
    
    protected static AssetManager assets;
    
    public static void initialize(AssetManager assets) {
        TypefaceCache.assets = assets;
    }
    
    public static Typeface get(String fontName) {
     
        if (assets == null)
            throw new RuntimeException("Typeface requested but cache not initialized.");
        
        // Lookups and inserts hold the map's lock, so concurrent first requests for a font load it
        // one at a time.
        synchronized (cache) {
            
            Typeface font = cache.get(fontName);
            
            if (font == null) {
                
                for (String extension : ALLOWED_FONT_EXTENSIONS) {
                
                    try {
                        // For fontName "Title" this tries font/Title.ttf, then font/Title.otf; a
                        // load that throws moves on to the next extension.
                        font = Typeface.createFromAsset(assets, FONT_PATH + File.separator + fontName + "." + extension);
                        cache.put(fontName, font);
                        break;
                        
                    } catch (RuntimeException e) {
                        continue;
                        
                    }
                }
            }
            
            if (font == null)
                Log.e("Typeface", "Failed to load font " + fontName);
            
            return font;
        }
    }
}
