package ie.ralvolin.game.asset.mapper;

import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.asset.BulkAssetWorker;
import ie.ralvolin.game.asset.loader.DirectoryAssetLoader;
import ie.ralvolin.game.core.io.file.FileIO;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.task.FutureTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

/**
 * Maps assets from a directory on a file system.
 *
 * This class lists the assets of the specified extensions found at the
 * given path and maps them in the background.
 *
 * @param <T>           The Type that this mapper will handle
 */
public class DirectoryAssetMapper<T extends Asset> implements BulkAssetWorker {

    /**
     * Assets found at the path are registered with the asset map at once; their background mapping
     * results are merged only when getPendingLoadCount is polled.
     */
    private static final String TAG = "Directory Asset Mapper";

    private Class<T> type;
    private String path;
    private FileIO fileIO;
    private AssetManager manager;
    private List<String> extensions;
    private List<FutureTask<List<AssetManager.AssetInfo>>> pending;

    public DirectoryAssetMapper(AssetManager manager, FileIO fileIO, String path,
                                Class<T> type, List<String> extensions) {

        this.manager = manager;
        this.fileIO = fileIO;
        this.path = path;
        this.extensions = extensions;
        this.type = type;
    }

    public synchronized void start() {

        // Created before listing, so a failed listing leaves an empty list and isFinished then
        // reports true, not false.
        pending = new ArrayList<FutureTask<List<AssetManager.AssetInfo>>>();
        Map<String, TreeSet<String>> found;

        try {
            // Get a list of assets at the given path
            found = DirectoryAssetLoader.ListAssets(fileIO, path, extensions);
        } catch (IOException e) {
            Logger.error(TAG, "Failed to List Assets at Path: " + e.getMessage());
            return;
        }

        // Each key's sorted names are registered with the decoder up front, then mapped in the
        // background. Each call gets its own copy of the set.
        for (Map.Entry<String, TreeSet<String>> entry : found.entrySet()) {
            this.manager.getAssetMap().put(entry.getKey(), type, new ArrayList<String>(entry.getValue()), manager.getDecoder(type));
            this.pending.add(this.manager.backgroundMap(new ArrayList<String>(entry.getValue()), type));
        }
    }

    public boolean isFinished() {
        // False until start has run. Calling getPendingLoadCount here is also what moves finished
        // results into the asset map.
        return pending != null && getPendingLoadCount() == 0;
    }

    public synchronized int getPendingLoadCount() {

        Iterator<FutureTask<List<AssetManager.AssetInfo>>> iter = pending.iterator();
        FutureTask<List<AssetManager.AssetInfo>> entry;

        // Remove finished futures, collecting the results of successful ones
        while (iter.hasNext()) {

            entry = iter.next();

            if (entry.isDone()) {
                iter.remove();

                // A failed future is dropped without its result, so it no longer counts as
                // pending.
                if (entry.didSucceed()) {
                    try {
                        this.manager.getAssetMap().addAll(entry.get());
                    } catch (InterruptedException | ExecutionException e1) {
                        Logger.debug(TAG, "Exception While Retrieving Mapping Future Result: " + e1.getMessage());
                    }
                }
            }
        }

        // Return the current pendings
        return pending.size();
    }
}
