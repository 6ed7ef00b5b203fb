/*
 * Registry of map entries in which each name and asset type points to the URIs and decoder to load
 * it from; AssetManager.fetchAsset consults it before loading. Each entry is owned by the
 * manager's base context at the time it is added. Entries are sorted by AssetKey order, and adding
 * a key that already exists replaces the old entry.
 */
package ie.ralvolin.game.asset;

import ie.ralvolin.game.asset.decoder.AssetDecoder;
import ie.ralvolin.game.core.logging.Logger;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AssetMap {
    private static final String TAG = "Asset Map";

    private Map<AssetManager.AssetKey, AssetManager.AssetInfo> entries = new TreeMap<>();

    private AssetManager manager;

    public AssetMap(AssetManager manager) {
        this.manager = manager;
    }

    public boolean contains(String name, Class<? extends Asset> type) {
        return entries.containsKey(new AssetManager.AssetKey(name, type));
    }

    public void put(String name, Class<? extends Asset> type, List<String> uris, AssetDecoder<? extends Asset> decoder) {
        Logger.debug(TAG, "Adding Map Entry " + name + " ( " + type.getSimpleName() + " )");
        AssetManager.AssetKey key = new AssetManager.AssetKey(name, type);
        entries.put(key, new AssetManager.AssetInfo(key, uris, decoder, manager.getBaseContext()));
    }

    public AssetManager.AssetInfo get(String name, Class<? extends Asset> type) {
        return entries.get(new AssetManager.AssetKey(name, type));
    }

    public void addAll(Collection<AssetManager.AssetInfo> info) {
        for (AssetManager.AssetInfo i : info) {
            // Overwrites each info's context in place, so the objects passed in are changed too.
            i.context = manager.getBaseContext();
            entries.put(i.key, i);
        }
    }
}
