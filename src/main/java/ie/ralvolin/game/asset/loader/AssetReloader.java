/*
 * Re-decodes a fixed list of known assets on background tasks and collects the results keyed by
 * their AssetInfo. start() queues one FutureTask per entry, which assembles resources through the
 * manager, decodes them and stamps the asset with its name and source URIs. Callers then poll
 * getPendingLoadCount() or isFinished(), which move finished results into the completed map. The
 * pending and completed collections are created by start(), so polling presumes it has run.
 */
package ie.ralvolin.game.asset.loader;

import android.util.Pair;

import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.core.task.BackgroundTaskExecutor;
import ie.ralvolin.game.core.task.FutureTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Reloads multiple assets in one go.
 */
public class AssetReloader implements BulkAssetLoader {

    private AssetManager manager;
    private List<AssetManager.AssetInfo> assets;
    private List<FutureTask<Pair<AssetManager.AssetInfo, ? extends Asset>>> pending;

    private TreeMap<AssetManager.AssetInfo, Asset> completed;

    /**
     * Constructs a new AssetReloader instance utilising the same BulkAssetWorker interface.
     * @param assets A list of extended AssetInfo key holding all assets needed to be reloaded.
     * @param manager An instance of the configured asset manager for reloading assets meta data.
     */
    public AssetReloader(List<AssetManager.AssetInfo> assets, AssetManager manager) {
        // Copying the list means later changes to the caller's list do not change which assets
        // this reloader processes.
        this.assets = new ArrayList<>(assets);
        this.manager = manager;
    }

    @Override
    public synchronized void start() {
        // Each call replaces both collections, so calling start() again discards earlier results.
        pending = new ArrayList<>();
        completed = new TreeMap<>();

        for(final AssetManager.AssetInfo info : assets) {
            FutureTask<Pair<AssetManager.AssetInfo, ? extends Asset>> task =
                    new FutureTask<>(BackgroundTaskExecutor.getInstance(), new Callable<Pair<AssetManager.AssetInfo, ? extends Asset>>() {
                @Override
                public Pair<AssetManager.AssetInfo, ? extends Asset> call() throws Exception {
                    List<Resource> resources = manager.assembleResources(info.uris, null);
                    Asset asset = info.decoder.decode(resources);
                    // Throwing here makes the task fail, so polling drops it instead of storing a
                    // null asset.
                    if (asset == null) { throw new NullPointerException("Null asset while attempting to reload " + info); }
                    asset.setAssetName(info.key.name);
                    asset.getSourceURIs().addAll(info.uris);
                    return Pair.create(info, asset);
                }
            });

            pending.add(task);
            task.start();
        }
    }

    @Override
    public boolean isFinished() {
        return this.pending != null && getPendingLoadCount() == 0;
    }

    @Override
    public synchronized int getPendingLoadCount() {
        Iterator<FutureTask<Pair<AssetManager.AssetInfo, ? extends Asset>>> i = pending.iterator();
        while(i.hasNext()) {
            FutureTask<Pair<AssetManager.AssetInfo, ? extends Asset>> future = i.next();
            try {
                // A task that succeeded but whose asset is not yet loaded stays pending and is
                // checked again on the next poll.
                if (future.didSucceed() && future.get().second.isLoaded()) {
                    completed.put(future.get().first, future.get().second);
                    i.remove();
                } else if (future.didFail()) {
                    // Failed tasks are removed without a record, so the pending count falls and
                    // that asset is simply absent from the result map.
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
        // While any task is still pending this returns null rather than a partial map.
        return isFinished() ? completed : null;
    }
}
