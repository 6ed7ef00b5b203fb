/*
 * Loads a Sound from a single resource URI through the Audio instance supplied at construction.
 * decode and getAssetList both require exactly one resource. An IOException from loading becomes a
 * DecodeException holding the message, the cause and the resource. The asset list is one entry
 * keyed by the URI and the Sound class.
 */
package ie.ralvolin.game.asset.decoder;

import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.audio.Audio;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.io.Resource;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class SoundDecoder implements AssetDecoder<Sound> {
    public static final String[] FILE_EXTENSIONS = {"mp3", "ogg", "wav"};

    /**
     * Supplied by the caller and used for every load; this decoder never replaces it.
     */
    private Audio audio;

    public SoundDecoder(Audio audio) {
        this.audio = audio;
    }

    @Override
    public Sound decode(List<Resource> resources) throws DecodeException {
        if (resources.size() != 1) {
            throw new DecodeException("Sound Decoder Expects 1 Resource");
        }

        try {
            // Only the URI is passed, so the Audio implementation decides how the data is read.
            return audio.loadSound(resources.get(0).getURI());
        } catch (IOException e) {
            // The DecodeException keeps the cause and the resource, so the failing file can be
            // identified.
            throw new DecodeException("Failed to Decode Sound from Resource: " + e.getMessage(), e, resources.get(0));
        }
    }

    @Override
    public List<AssetManager.AssetInfo> getAssetList(List<Resource> resources) throws DecodeException {
        if (resources.size() != 1) {
            throw new DecodeException("Sound Decoder Expects 1 Resource");
        }

        // The key and the single source entry both use the resource URI.
        return Arrays.asList(new AssetManager.AssetInfo(
                new AssetManager.AssetKey(resources.get(0).getURI(), Sound.class),
                Arrays.asList(resources.get(0).getURI()), this, null));
    }

    @Override
    public Class<Sound> getAssetClass() {
        return Sound.class;
    }
}
