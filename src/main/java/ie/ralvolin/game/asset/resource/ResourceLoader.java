package ie.ralvolin.game.asset.resource;

import ie.ralvolin.game.core.io.Resource;

import java.io.IOException;

/**
 *
 * Resource Loaders abstract the task of reading remote or database assets
 * into a local copy on disk in a temporary directory for decoding.
 */
public interface ResourceLoader {

    /**
     * The file and cache loaders return null for a URI they don't hold.
     */
    Resource load(String uri) throws IOException;
    void onLoadFailure(String uri);
}
