/*
 * Generic decoder for assets built from text: it joins the contents of every resource, in list
 * order and in the platform default charset, into one string and passes it to a TypeDecoder. The
 * TypeDecoder also supplies the asset class. getAssetList returns one entry for each resource,
 * keyed by that resource's own URI.
 */
package ie.ralvolin.game.asset.decoder;

import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.core.io.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class TextDecoder<T extends Asset> implements AssetDecoder<T> {
    /**
     * Plug-in that turns the joined text into an asset and names the class it produces.
     */
    public static abstract class TypeDecoder<T extends Asset> {
        private Class<T> typeClass;

        public TypeDecoder(Class<T> typeClass) {
            this.typeClass = typeClass;
        }

        public Class<T> getTypeClass() {
            return typeClass;
        }

        /**
         * Receives the contents of all resources joined with no separator between them.
         */
        public abstract T decode(String data);
    }

    private TypeDecoder<T> decoder;

    public TextDecoder(TypeDecoder<T> decoder) {
        this.decoder = decoder;
    }

    @Override
    public T decode(List<Resource> resources) throws DecodeException {
        StringWriter writer = new StringWriter();

        // Resources are appended in list order. An empty list leaves the writer empty, so the
        // TypeDecoder is called with an empty string.
        for (int i = 0; i < resources.size(); i++) {
            // try-with-resources closes each stream even when the copy fails.
            try (InputStream in = resources.get(i).getReadStream()) {
                // Uses the platform default charset, so the same bytes can read differently on
                // different systems.
                IOUtils.copy(in, writer, Charset.defaultCharset());
            } catch (IOException e) {
                // The first read failure stops decoding; text from earlier resources is discarded.
                throw new DecodeException("Exception while decoding text asset", e);
            }
        }

        return decoder.decode(writer.toString());
    }

    @Override
    public List<AssetManager.AssetInfo> getAssetList(List<Resource> resources) throws DecodeException {
        List<AssetManager.AssetInfo> info = new ArrayList<AssetManager.AssetInfo>();

        // Unlike decode, which merges all resources into one asset, this lists one entry per
        // resource. An empty list yields an empty result.
        for (int i = 0; i < resources.size(); i++) {
            info.add(new AssetManager.AssetInfo(
                    new AssetManager.AssetKey(resources.get(i).getURI(), decoder.getTypeClass()),
                    Arrays.asList(resources.get(i).getURI()),
                    this, null));
        }

        return info;
    }

    @Override
    public Class<T> getAssetClass() {
        return decoder.getTypeClass();
    }
}
