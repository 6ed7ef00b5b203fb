package ie.ralvolin.game.asset.loader;

import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.asset.AssetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Allows multiple asset loaders to be processed at once.
 */
public class GroupAssetLoader implements BulkAssetLoader {

    private List<BulkAssetLoader> loaders;

    public GroupAssetLoader() {
        loaders = new ArrayList<>();
    }

    /**
     * Add asset loader to set.
     * @param loader Loader to add.
     */
    public void add(BulkAssetLoader loader) {
        // Loaders start in the order added. A loader added after start() is never started by this
        // group.
        loaders.add(loader);
    }

    @Override
    public void start() {
        for(BulkAssetLoader loader : loaders) { loader.start(); }
    }

    @Override
    public boolean isFinished() {
        // An empty group reports finished.
        for(BulkAssetLoader loader : loaders) {
            // This stops at the first unfinished loader, so loaders after it are not polled on
            // this call.
            if(!loader.isFinished()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int getPendingLoadCount() {
        int pending = 0;
        // Summing also polls every child, which drains its finished tasks.
        for(BulkAssetLoader loader : loaders) { pending += loader.getPendingLoadCount(); }
        return pending;

    }

    @Override
    public Map<AssetManager.AssetInfo, Asset> getLoadedAssets() {
        // Prepare the catalogue of loaded assets and collect them all together.
        TreeMap<AssetManager.AssetInfo, Asset> loadedAssets = null;

        if(isFinished()) {
            loadedAssets = new TreeMap<>();
            for (BulkAssetLoader loader : loaders) {
                // On equal AssetInfo keys, a later loader's entry replaces an earlier one.
                loadedAssets.putAll(loader.getLoadedAssets());
            }
        }

        return loadedAssets;
    }

}
