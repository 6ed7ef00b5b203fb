/*
 * Names a rectangle of a texture by normalised coordinates u1,v1 to u2,v2 together with its pixel
 * size. It is built either from pixel bounds, converted against the texture's width and height at
 * that moment, or from ready-made coordinates. It owns no GPU data, so its loaded state follows
 * the texture and unload does nothing, while install also registers the texture.
 */
package ie.ralvolin.game.graphics.texturing;

import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.asset.AssetManager;

public class TextureRegion extends Asset
{
    public Texture texture;
    public float u1;
    public float v1;
    public float u2;
    public float v2;
    public float width;
    public float height;

    public TextureRegion(Texture texture, float x, float y, float width, float height)
    {
        initialize(texture, x, y, width, height);
    }

    public TextureRegion(Texture texture, float width, float height, float u1, float v1, float u2, float v2)
    {
        this.texture = texture;
        this.u1 = u1;
        this.v1 = v1;
        this.u2 = u2;
        this.v2 = v2;
        this.width = width;
        this.height = height;
    }

    public void initialize(Texture texture, float x, float y, float width, float height)
    {
        if (texture != null)
        {
            // Example: x 32, y 0 and a 16x16 size on a 128x64 texture give u1 0.25, v1 0, u2 0.375
            // and v2 0.25; a padded texture has to be measured at its padded size for these values
            // to hold.
            u1 = x / texture.width;
            v1 = y / texture.height;
            u2 = u1 + (width / texture.width);
            v2 = v1 + (height / texture.height);
        }

        this.width = width;
        this.height = height;
        this.texture = texture;
    }

    @Override
    public void unload()
    {}

    @Override
    public boolean isLoaded()
    {
        return texture != null ? texture.isLoaded() : false;
    }

    @Override
    public boolean requiresReload()
    {
        return true;
    }

    @Override
    public void install(AssetManager.AssetInfo info)
    {
        // Registers the texture under the first URI of the install info as a Texture asset.
        info.context.add(new AssetManager.AssetKey(info.uris.get(0), Texture.class), texture, info.decoder, false);
        super.install(info);
    }
}
