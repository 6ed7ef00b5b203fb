/*
 * Wraps a decoded texture in a TextureRegion that covers the whole image. Loading is done by the
 * injected TextureDecoder, so its resource-count check, dimension check and thread-dependent
 * upload all apply. The region records the resource URI as its source. getAssetList reports one
 * TextureRegion key for the single resource.
 */
package ie.ralvolin.game.asset.decoder;

import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.graphics.texturing.ResourceTexture;
import ie.ralvolin.game.graphics.texturing.TextureRegion;

import java.util.Arrays;
import java.util.List;

public class TextureRegionDecoder implements AssetDecoder<TextureRegion> {
    private TextureDecoder decoder;

    public TextureRegionDecoder(TextureDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public TextureRegion decode(List<Resource> resources) throws DecodeException {
        // The cast assumes the TextureDecoder returns a ResourceTexture, which its decode builds.
        // That decode also rejects a list that is not exactly one resource, so the get(0) below is
        // always in range.
        ResourceTexture texture = (ResourceTexture) decoder.decode(resources);
        // The region starts at (0, 0) and spans the full input size: a 256x128 image gives a
        // 256x128 region.
        TextureRegion region = new TextureRegion(texture, 0.0F, 0.0F, texture.getInputWidth(), texture.getInputHeight());
        // Records the source URI on the region itself.
        region.getSourceURIs().add(resources.get(0).getURI());
        return region;
    }

    @Override
    public List<AssetManager.AssetInfo> getAssetList(List<Resource> resources) throws DecodeException {
        if (resources.size() != 1) {
            throw new DecodeException("Texture Region Decoder Expects 1 Resource");
        }

        return Arrays.asList(new AssetManager.AssetInfo(
                new AssetManager.AssetKey(resources.get(0).getURI(), TextureRegion.class),
                Arrays.asList(resources.get(0).getURI()),
                this, null));
    }

    @Override
    public Class<TextureRegion> getAssetClass() {
        return TextureRegion.class;
    }
}
