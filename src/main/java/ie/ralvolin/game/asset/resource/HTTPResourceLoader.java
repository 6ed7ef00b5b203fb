package ie.ralvolin.game.asset.resource;

import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.core.io.network.HTTPResource;
import ie.ralvolin.game.core.io.network.NetworkIO;
import ie.ralvolin.game.core.logging.Logger;

import java.io.IOException;

/**
 * Resource Loaders abstract the task of reading remote or database assets
 * into a local copy on disk in a temporary directory for decoding.
 */
public class HTTPResourceLoader implements ResourceLoader {

    private NetworkIO network;
    private CacheResourceLoader cache;
    private boolean shouldCache = true;

    public HTTPResourceLoader(NetworkIO network, boolean shouldCache, CacheResourceLoader cache) {
        this.network = network;
        this.shouldCache = shouldCache;
        this.cache = cache;
    }

    /**
     * With caching on and a cache present, a hit is served from disk. A miss is fetched, written
     * to the cache and then read back, because writing consumes the network stream.
     */
    public Resource load(String uri) throws IOException {

        Resource r;

        // Does the cache have the file?
        if (shouldCache && cache != null && cache.contains(uri)) {
            r = cache.load(uri);
            r.setURI(uri);
        }

        // Load from the HTTP Resource
        else {
            HTTPResource httpResource = network.getHTTPResource(uri);
            r = httpResource;
            httpResource.setURI(uri);

            if (shouldCache && cache != null) {

                // Attempt to write the file to cache
                cache.write(r);

                if (!cache.contains(uri)) {
                    Logger.debug("HTTP Asset Loader", "Reading from Cache Failed after Write!");
                }
                else {
                    // Unbuffered Network Stream... (Use Cache)
                    r = cache.load(uri);
                }
            }
        }

        return r;
    }

    public void onLoadFailure(String uri) {
        // The cache entry is purged even when shouldCache is false.
        if (cache != null)
            cache.onLoadFailure(uri);
    }
}
