package ie.ralvolin.game.asset.loader;

import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.asset.BulkAssetWorker;

import java.util.Map;

/**
 * It is necessary to define this asset loader type in order to load assets with their extended asset info key.
 */
public interface BulkAssetLoader extends BulkAssetWorker {
    /**
     * Implementations here return null until isFinished() is true.
     */
    Map<AssetManager.AssetInfo, Asset> getLoadedAssets();
}
