package ie.ralvolin.game.asset.resource;

import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.core.io.file.FileIO;
import ie.ralvolin.game.core.logging.Logger;

import java.io.IOException;

/**
 *
 * Resource Loaders abstract the task of reading remote or database assets
 * into a local copy on disk in a temporary directory for decoding.
 */
public class FileResourceLoader implements ResourceLoader {

    private FileIO fileIO;

    public FileResourceLoader(FileIO fileIO) {
        this.fileIO = fileIO;
    }

    /**
     * Present when FileIO returns an asset for the URI.
     */
    public boolean contains(String uri) {
        return fileIO.getAsset(uri) != null;
    }

    /**
     * Returns null for an unknown URI.
     */
    public Resource load(String uri) throws IOException {
        return contains(uri) ? fileIO.getAsset(uri) : null;
    }

    /**
     * Nothing is cached here, so a failure is only logged.
     */
    public void onLoadFailure(String uri) {
        Logger.wtf("File Asset Loader", "Failed to Load File at URI: " + uri);
    }
}
