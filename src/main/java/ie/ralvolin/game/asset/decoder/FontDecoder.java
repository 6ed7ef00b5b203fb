/*
 * Wraps a single font file URI in a FontGenerator. Every generator this decoder creates gets the
 * same victimCache instance, which getVictimCache exposes. getAssetList describes the same single
 * resource as one entry keyed by its URI and the FontGenerator class.
 */
package ie.ralvolin.game.asset.decoder;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.graphics.texturing.text.FontGenerator;
import ie.ralvolin.game.graphics.texturing.text.FontVictimCache;

import java.util.Arrays;
import java.util.List;

public class FontDecoder implements AssetDecoder<FontGenerator> {
    public static final String[] FILE_EXTENSIONS = {"ttf", "otf"};

    private GameSuite suite;
    /**
     * Created once in the constructor and passed to every FontGenerator this decoder builds, so
     * all of them share it.
     */
    private FontVictimCache victimCache;

    public FontDecoder(GameSuite suite) {
        this.suite = suite;

        victimCache = new FontVictimCache();
    }

    @Override
    public FontGenerator decode(List<Resource> resources) throws DecodeException {
        // Exactly one resource is accepted; an empty list or a list of two fails here, before
        // get(0) is reached.
        if (resources.size() != 1) {
            throw new DecodeException("Font Decoder Expects 1 Resource");
        }

        // Only the URI is passed on here; the resource's contents are not read in this method.
        return new FontGenerator(suite, resources.get(0).getURI(), victimCache);
    }

    public FontVictimCache getVictimCache() {
        return victimCache;
    }

    @Override
    public Class<FontGenerator> getAssetClass() {
        return FontGenerator.class;
    }

    @Override
    public List<AssetManager.AssetInfo> getAssetList(List<Resource> resources) throws DecodeException {
        // Uses the same size rule as decode, so a list that decode would reject is rejected here
        // too.
        if (resources.size() != 1) {
            throw new DecodeException("Font Decoder Expects 1 Resource");
        }

        // One entry whose key and only source are the resource URI, with this decoder recorded as
        // its producer.
        return Arrays.asList(new AssetManager.AssetInfo(
                new AssetManager.AssetKey(resources.get(0).getURI(), FontGenerator.class),
                Arrays.asList(resources.get(0).getURI()), this, null));
    }
}
