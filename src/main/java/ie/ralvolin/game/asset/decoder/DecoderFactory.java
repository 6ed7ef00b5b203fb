/*
 * Registry that maps an asset class to the one decoder that produces it. register keeps at most
 * one decoder per class by replacing any earlier one, and decoder looks one up by exact class
 * equality. A lookup that finds nothing logs an error and returns null, so callers must check the
 * result.
 */
package ie.ralvolin.game.asset.decoder;

import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.core.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class DecoderFactory {
    public static final String SERVICE_NAME = "AssetDecoderFactory";

    /**
     * Searched in insertion order; a replaced decoder is removed, and its successor is appended at
     * the end.
     */
    private List<AssetDecoder<? extends Asset>> decoders;

    public DecoderFactory() {
        decoders = new ArrayList<AssetDecoder<? extends Asset>>();
    }

    @SuppressWarnings("unchecked")
    public <T extends Asset> AssetDecoder<T> decoder(Class<T> asset) {
        for (AssetDecoder<? extends Asset> decoder : decoders) {
            // Matches on equals, not assignability, so a decoder registered for a subclass is not
            // returned for its superclass.
            if (decoder.getAssetClass().equals(asset)) {
                return (AssetDecoder<T>) decoder;
            }
        }

        Logger.error(SERVICE_NAME, "Failed to find decoder for type " +
                asset.getName() + ", have " + decoders.size() + " decoders");

        return null;
    }

    public void register(AssetDecoder<? extends Asset> decoder) {
        for (AssetDecoder<? extends Asset> d : decoders) {
            if (d.getAssetClass().equals(decoder.getAssetClass())) {
                // The break right after remove stops the loop from iterating a list it has just
                // changed.
                decoders.remove(d);
                break;
            }
        }

        decoders.add(decoder);
    }
}
