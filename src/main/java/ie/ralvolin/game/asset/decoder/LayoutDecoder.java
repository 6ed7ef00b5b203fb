/*
 * Builds a LayoutAsset from exactly one XML resource by handing it to a new XMLLayoutDecoder.
 * getAssetList applies the same one-resource rule and reports a single entry keyed by that
 * resource's URI and the LayoutAsset class.
 */
package ie.ralvolin.game.asset.decoder;

import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.graphics.layout.LayoutAsset;
import ie.ralvolin.game.graphics.layout.XMLLayoutDecoder;

import java.util.Arrays;
import java.util.List;

public class LayoutDecoder implements AssetDecoder<LayoutAsset> {
    public static final String[] FILE_EXTENSIONS = {"xml"};

    @Override
    public LayoutAsset decode(List<Resource> resources) throws DecodeException {
        // Zero or several resources are rejected before any parsing starts.
        if (resources.size() != 1) {
            throw new DecodeException("Layout Decoder Expects 1 Resource");
        }

        // A fresh XMLLayoutDecoder is created for each call; this class keeps no parser between
        // decodes.
        XMLLayoutDecoder xmlDecoder = new XMLLayoutDecoder();
        return xmlDecoder.decode(resources.get(0));
    }

    @Override
    public Class<LayoutAsset> getAssetClass() {
        return LayoutAsset.class;
    }

    @Override
    public List<AssetManager.AssetInfo> getAssetList(List<Resource> resources) throws DecodeException {
        if (resources.size() != 1) {
            throw new DecodeException("Layout Decoder Expects 1 Resource");
        }

        // Mirrors decode: one asset whose key and only source URI are the single resource's URI.
        return Arrays.asList(new AssetManager.AssetInfo(
                new AssetManager.AssetKey(resources.get(0).getURI(), LayoutAsset.class),
                Arrays.asList(resources.get(0).getURI()), this, null));
    }
}
