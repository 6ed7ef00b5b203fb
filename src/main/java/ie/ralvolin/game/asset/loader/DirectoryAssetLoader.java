package ie.ralvolin.game.asset.loader;

import android.util.Pair;

import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.asset.decoder.AssetDecoder;
import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.core.io.file.FileIO;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.task.BackgroundTaskExecutor;
import ie.ralvolin.game.core.task.FutureTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Loads all assets contained within the given directory;
 */
public class DirectoryAssetLoader <T extends Asset> implements BulkAssetLoader {

    private String path;
    private Class<T> type;
    private FileIO fileIO;
    private List<String> extensions;

    private AssetManager manager;
    private List<FutureTask<Pair<AssetManager.AssetInfo, T>>> pending;

    private final static String TAG = "Directory Asset Loader";

    private TreeMap<AssetManager.AssetInfo, Asset> completed;

    /**
     * Asset Loader for loading all assets of a particular type in given directory,
     * including those in sub directories.
     * @param path Path to search. Sub directories will be searched recursively as well.
     * @param type Asset type to be loaded. All other resource types will be ignored.
     * @param extensions Supported file type extensions.
     * @param manager The reference to the manager instance.
     * @param fileIO The FileIO instance used to access the file system.
     */
    public DirectoryAssetLoader(String path, Class<T> type,
                                List<String> extensions, AssetManager manager, FileIO fileIO) {
        this.path = path; this.type = type; this.extensions = extensions;
        this.fileIO = fileIO; this.manager = manager;
    }

    @Override
    public synchronized void start() {
        // The decoder is looked up once and shared by every task of this start() call.
        final AssetDecoder<T> decoder = manager.getDecoder(type);

        pending = new ArrayList<>();
        completed = new TreeMap<>();
        Map<String, TreeSet<String>> foundAssets;
        try {
            // A map of found assets, where the key represents the asset name
            // and the value represents the URIs to the resource(s) in question.
            foundAssets = ListAssets(fileIO, path, extensions);
        } catch (IOException e) {
            // pending is already an empty list here, so isFinished() reports true with no assets
            // rather than staying false.
            Logger.error(TAG, "Failed to List Assets at Path: " + e.getMessage());
            return;
        }

        // There is one task per asset name, and all files sharing that base name are decoded
        // together.
        for(final Map.Entry<String, TreeSet<String>> entry : foundAssets.entrySet()) {
            final String name = entry.getKey();
            final TreeSet<String> uris = entry.getValue();
            FutureTask<Pair<AssetManager.AssetInfo, T>> task =
                    new FutureTask<>(BackgroundTaskExecutor.getInstance(), new Callable<Pair<AssetManager.AssetInfo, T>>() {
                @Override
                public Pair<AssetManager.AssetInfo, T> call() throws Exception {
                    List<Resource> resources = manager.assembleResources(uris, null);
                    T asset = decoder.decode(resources);
                    // A null result is thrown so the task fails and is dropped when polled.
                    if (asset == null) { throw new NullPointerException("Null asset while attempting to load " + entry); }
                    // The key uses the decoder's asset class, and its URI list is a copy of the
                    // set.
                    asset.setAssetName(name);
                    asset.getSourceURIs().addAll(uris);
                    // TODO: If file has extension get file type here
                    return Pair.create(new AssetManager.AssetInfo(new AssetManager.AssetKey(name, decoder.getAssetClass()),
                            new ArrayList<>(uris), decoder, manager.getBaseContext()), asset);
                }
            });

            pending.add(task);
            task.start();
        }
    }

    /**
     * Recursively list all assets contained within a certain directory.
     * Only those matching the supplied extension list will be identified.
     * Entries without a single file extension are treated as sub directories and descended into.
     * @param fileIO An instance of a {@link FileIO} implementation.
     * @param path The path to list assets from.
     * @param extensions The list of filter extensions.
     * @return A map of assets. The keys hold the asset names with set of appended assets.
     * @throws IOException Thrown if the assets at the path cannot be listed.
     */
    public static Map<String, TreeSet<String>> ListAssets(FileIO fileIO, String path, List<String> extensions) throws IOException {
        List<String> assets = Arrays.asList(fileIO.listAssets(path));
        List<String> subdirectories = new ArrayList<>();

        // Sorting fixes the subdirectory order, which decides which one wins when names collide in
        // putAll below.
        Collections.sort(assets);
        Map<String, TreeSet<String>> assetMap = new TreeMap<>();
        for(String assetName : assets) {
            // The split happens at the last dot only. For example, "tiles.hd.png" gives
            // ["tiles.hd", "png"], while "music" or "name." gives one part.
            String[] splitFileName = assetName.split("\\.(?=[^\\.]+$)");
            // If extension is valid.
            if(splitFileName.length == 2 && extensions.contains(splitFileName[1].toLowerCase(Locale.US))) {
                if(!assetMap.containsKey(splitFileName[0])) {
                    assetMap.put(splitFileName[0], new TreeSet<String>());
                }
                // Keys are bare names without the directory, so the same name in different
                // directories maps to one key.
                assetMap.get(splitFileName[0]).add(path + File.separator + assetName);
                // Is this a subdirectory?
            } else if(splitFileName.length != 2) {
                subdirectories.add(assetName);
            }
        }

        for(String directory : subdirectories) {
            try {
                // A name found in a subdirectory replaces the parent's whole URI set, and a later
                // subdirectory replaces an earlier one.
                assetMap.putAll(ListAssets(fileIO, new File(path, directory).getPath(), extensions));
            } catch (IOException e) { /* No assets contained here. */ }
        }

        return assetMap;
    }

    @Override
    public boolean isFinished() {
        return this.pending != null && getPendingLoadCount() == 0;
    }

    @Override
    public synchronized int getPendingLoadCount() {
        Iterator<FutureTask<Pair<AssetManager.AssetInfo, T>>> i = pending.iterator();
        while(i.hasNext()) {
            FutureTask<Pair<AssetManager.AssetInfo, T>> future = i.next();
            try {
                if (future.didSucceed() && future.get().second.isLoaded()) {
                    completed.put(future.get().first, future.get().second);
                    i.remove();
                } else if (future.didFail()) {
                    i.remove();
                }
            } catch (InterruptedException | ExecutionException e) {
                i.remove();
                // TODO: Log failure errors here
            }
        }

        return pending.size();
    }

    @Override
    public Map<AssetManager.AssetInfo, Asset> getLoadedAssets() {
        return isFinished() ? completed : null;
    }
}
