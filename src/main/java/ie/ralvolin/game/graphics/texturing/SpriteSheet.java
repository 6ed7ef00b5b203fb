/*
 * Asset that pairs one texture with the named regions cut from it. Loaded state follows the
 * texture, and unloading unloads only the texture, because the regions hold coordinates and no GPU
 * data. install registers each region under its sprite name as a TextureRegion asset before doing
 * the base install.
 */
package ie.ralvolin.game.graphics.texturing;

import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.asset.AssetManager;

import java.util.Map;

public class SpriteSheet extends Asset
{
    private Texture texture;
    private Map<String, TextureRegion> sprites;

    public SpriteSheet(Texture texture, Map<String, TextureRegion> sprites)
    {
        this.texture = texture;
        this.sprites = sprites;
    }

    public Texture getTexture()
    {
        return texture;
    }

    public Map<String, TextureRegion> getSprites()
    {
        return sprites;
    }

    @Override
    public void unload()
    {
        texture.unload();
    }

    @Override
    public boolean isLoaded()
    {
        return texture != null && texture.isLoaded();
    }

    @Override
    public boolean requiresReload()
    {
        return true;
    }

    @Override
    public void install(AssetManager.AssetInfo info)
    {
        for (Map.Entry<String, TextureRegion> entry : sprites.entrySet())
        {
            // Each region is keyed by its sprite name together with the TextureRegion class, so
            // lookups by name with that type find it.
            info.context.add(new AssetManager.AssetKey(entry.getKey(), TextureRegion.class), entry.getValue(), info.decoder, false);
        }
        super.install(info);
    }
}
