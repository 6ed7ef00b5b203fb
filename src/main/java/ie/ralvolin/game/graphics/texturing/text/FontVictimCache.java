/*
 * Holds FontTextures that are no longer in use in a first-in, first-out queue and tracks their
 * combined texel count (width times height), disposing the oldest entries once that total passes a
 * limit. contains and revive match by FontTexture.compareTo, so the same name and small-caps
 * setting with a height within ACCEPTABLE_SIZE_TOLERANCE counts as a hit. revive removes the
 * match, or returns its argument unchanged if none is found. add appends and then trims.
 */
package ie.ralvolin.game.graphics.texturing.text;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * <p>Utility caching mechanism for {@link FontTexture}s. This goal of this is to reduce the latency when
 * changing pages in the application such that the same font sizes can be used over and over with minimal delays
 * in generation.</p>
 */
public class FontVictimCache {
    /**
     * 16 * 1024 * 1024 = 16,777,216 texels, for example sixty-four 512x512 textures.
     */
    protected static final int DEFAULT_MAX_MEMORY = 1024 * 1024 * 16; // 16M texels

    private int usedMemory = 0;
    private int maxMemory;
    private Queue<FontTexture> cache;

    public FontVictimCache() {
        this(DEFAULT_MAX_MEMORY);
    }

    public FontVictimCache(int maxMemory) {
        this.maxMemory = maxMemory;
        this.cache = new LinkedList<FontTexture>();
    }

    public boolean contains(FontTexture texture) {
        for (FontTexture t : cache) {
            if (t.compareTo(texture) == 0) {
                return true;
            }
        }
        return false;
    }

    public FontTexture revive(FontTexture texture) {
        FontTexture cached;
        for (Iterator<FontTexture> it = cache.iterator(); it.hasNext(); ) {
            cached = it.next();
            if (cached.compareTo(texture) == 0) {
                // Subtract before removing so that usedMemory keeps matching the textures still
                // queued.
                usedMemory -= cached.width * cached.height;
                it.remove();
                return cached;
            }
        }
        return texture;
    }

    public void add(FontTexture texture) {
        cache.add(texture);
        usedMemory += texture.width * texture.height;
        ensureMemoryUsage();
    }

    public void setMaxMemory(int max) {
        this.maxMemory = max;
        if (usedMemory > max) ensureMemoryUsage();
    }

    public int getMaxMemory() {
        return maxMemory;
    }

    public void dispose() {
        for (FontTexture t : cache) {
            t.dispose();
        }
        cache.clear();
        usedMemory = 0;
    }

    protected void ensureMemoryUsage() {
        FontTexture lru;
        while (usedMemory > maxMemory) {
            // poll takes the head, which is the entry added earliest, so eviction runs oldest
            // first.
            lru = cache.poll();
            if (lru == null) {
                // An empty queue holds no texels, so the count is reset, which also ends the loop.
                usedMemory = 0;
                break;
            } else {
                usedMemory -= (lru.width * lru.height);
                lru.dispose();
            }
        }
    }
}
