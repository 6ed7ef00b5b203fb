/*
 * Holds the assets loaded through one scope, keyed by name and concrete type, plus a cache of load
 * info for each asset installed with caching so that missing ones can be rebuilt. Loads are
 * delegated to the owning AssetManager, which installs results back here through add. Other
 * contexts that borrow an asset from this one are tracked as dependents, and release only hands
 * the context back to the manager once none remain. For reloading, unload drops assets that need
 * it, shouldReload spots cache entries with no live asset, and getReloader hands those entries to
 * a reloader.
 */
package ie.ralvolin.game.asset;

import ie.ralvolin.game.asset.decoder.AssetDecoder;
import ie.ralvolin.game.asset.decoder.DecodeException;
import ie.ralvolin.game.asset.loader.AssetReloader;
import ie.ralvolin.game.asset.loader.BulkAssetLoader;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AssetContext {
    public static final String TAG = "AssetContext";

    /**
     * For background loads the manager calls this from game loop tasks; when the asset is already
     * loaded it is called at once on the calling thread.
     */
    public interface AssetLoadCallback {
        void onAssetLoaded(Asset asset);

        void onAssetLoadFailure(Exception e);

        void onAssetLoadProgress(double progress);
    }

    private AssetManager manager;
    /**
     * TreeMap ordered by AssetKey.compareTo, so lookups match on name and type class name rather
     * than on key identity.
     */
    private Map<AssetManager.AssetKey, Asset> assets = new TreeMap<>();
    /**
     * Load info for assets added with caching; release and getReloader keep it in step with the
     * assets map.
     */
    private List<AssetManager.AssetInfo> cache = new ArrayList<>();

    /**
     * Contexts that fetched an asset from this one through the manager; while this set is
     * non-empty, release is deferred.
     */
    private Set<AssetContext> dependents = new HashSet<>();

    /**
     * Set by release so that removeDependent can finish the release when the last dependent goes.
     */
    private boolean released = false;

    /* ------------------------------
     * Constructors
     * ------------------------------ */

    public AssetContext(AssetManager manager) {
        this.manager = manager;
    }

    /* ------------------------------
     * Loading Methods
     * ------------------------------ */

    protected boolean contains(String name, Class<? extends Asset> type) {
        return assets.containsKey(new AssetManager.AssetKey(name, type));
    }

    protected <T extends Asset> T get(String name, Class<T> type) {
        return (T) assets.get(new AssetManager.AssetKey(name, type));
    }

    /**
     * Only exact class matches are returned, and keys hold each asset's runtime class, so
     * subclasses of type are not included.
     */
    protected <T extends Asset> List<T> get(Class<T> type) {
        List<T> matching = new ArrayList<>();
        for (Map.Entry<AssetManager.AssetKey, Asset> asset : assets.entrySet()) {
            if (asset.getKey().type.equals(type)) {
                matching.add((T) asset.getValue());
            }
        }
        return matching;
    }

    /**
     * Synchronous form: the name doubles as the single source URI, and the result is the asset or
     * null on failure.
     */
    public <T extends Asset> T load(final String name, final Class<T> type) {
        return load(name, type, Arrays.asList(name));
    }

    public <T extends Asset> T load(String name, final Class<T> type, List<String> uris) {
        return load(name, type, uris, (AssetLoadCallback)null);
    }

    public <T extends Asset> void load(final String name, final Class<T> type, final Result<T> onLoad) {
        load(name, type, Arrays.asList(name), onLoad);
    }

    /**
     * Adapts a Result to the callback interface: success passes the asset cast to T (onLoad may be
     * null), failure is only logged, and progress is ignored.
     */
    public <T extends Asset> void load(final String name, final Class<T> type, List<String> uris, final Result<T> onLoad) {
        load(name, type, uris, new AssetLoadCallback() {
            @Override
            public void onAssetLoaded(Asset asset) {
                if (onLoad != null) { onLoad.call((T) asset); }
            }

            @Override
            public void onAssetLoadFailure(Exception e) {
                Logger.wtf(TAG, new RuntimeException("Failed to Load Asset " + name + " ( " + type.getSimpleName() + " ): " + e.getMessage(), e));
            }

            @Override
            public void onAssetLoadProgress(double progress) { }
        });
    }

    public <T extends Asset> void load(String name, Class<T> type, AssetLoadCallback callback) {
        load(name, type, Arrays.asList(name), callback);
    }

    /**
     * Returns the asset when it is already present or loaded synchronously; with a callback and a
     * cache miss, the load runs in the background and null is returned.
     */
    public <T extends Asset> T load(String name, Class<T> type, List<String> uris, AssetLoadCallback onLoad) {
        T asset = null;
        // Invalid requests return null without reaching the manager or calling onLoad.
        if (name == null || type == null || name.length() == 0) {
            return null;
        }

        // I/O and decode failures thrown here are logged rather than rethrown, leaving null as the
        // result.
        try {
            asset = (T) manager.load(name, type, uris, this, onLoad);
        } catch (IOException | DecodeException e) {
            Logger.wtf(TAG, new RuntimeException("Failed to Load Asset " + name + " (" + type.getSimpleName() + ")", e));
        }
        return asset;
    }

    public void add(AssetManager.AssetKey key, Asset asset, AssetDecoder<? extends Asset> decoder, boolean cache) {
        // Builds load info from the asset's own recorded source URIs, copied into a new list.
        add(new AssetManager.AssetInfo(key, new ArrayList<String>(asset.getSourceURIs()), decoder, this), asset, cache);
    }

    public void add(AssetManager.AssetInfo info, Asset asset, boolean cache) {
        // The key's type is rewritten to the asset's runtime class, and because info.key is the
        // same object stored in the cache entry, both carry that class.
        info.key.type = asset.getClass();
        assets.put(info.key, asset);

        // Only cached entries are seen by shouldReload and getReloader.
        if (cache) {
            this.cache.add(info);
        }
    }

    public List<AssetManager.AssetInfo> getCache() { return cache; }

    /* ------------------------------
     * Unloading Methods
     * ------------------------------ */

    public void release() {
        // Example: with one dependent, release only sets the flag; when that dependent is removed
        // through removeDependent, the count reaches zero and the manager releases this context.
        released = true;
        if (dependents.size() == 0) {
            manager.release(this);
        }
    }

    /**
     * Looks up by the asset's recorded name and the given type, so type must be the class it was
     * stored under; nothing happens if the key is absent.
     */
    public void release(Asset asset, Class<? extends Asset> type, boolean unload) {
        AssetManager.AssetKey key = new AssetManager.AssetKey(asset.getAssetName(), type);
        if (assets.containsKey(key)) {
            if (unload) {
                assets.get(key).unload();
            }
            assets.remove(key);

            // Removes only the first matching cache entry, so the released asset is not picked up
            // by a later reload.
            for (Iterator<AssetManager.AssetInfo> i = cache.iterator(); i.hasNext(); ) {
                AssetManager.AssetInfo info = i.next();
                if (info.key.name.equals(key.name) && info.key.type.equals(key.type)) {
                    i.remove();
                    break;
                }
            }
        }
    }

    /**
     * Unloads every asset regardless of requiresReload, but leaves the cache list untouched.
     */
    public void dispose() {
        for (Map.Entry<AssetManager.AssetKey, Asset> entry : assets.entrySet()) {
            Logger.debug(TAG, "Unloading Asset with Name " + entry.getKey().name + " ( " + entry.getValue().getClass().getSimpleName() + " )");
            entry.getValue().unload();
        }
        assets.clear();
    }

    public void unload() {
        // Iterator removal is needed because entries are dropped while walking the map; their
        // cache entries stay, so the assets show as missing to shouldReload.
        for (Iterator<Map.Entry<AssetManager.AssetKey, Asset>> i = assets.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<AssetManager.AssetKey, Asset> entry = i.next();
            Asset asset = entry.getValue();
            if (asset.requiresReload()) {
                Logger.debug(TAG, "Unloading Asset with Name " + entry.getKey().name + " ( " +
                        entry.getValue().getClass().getSimpleName() + " )");
                asset.unload();
                i.remove();
            }
        }
    }

    /* ------------------------------
     * Reload Methods
     * ------------------------------ */

    public boolean shouldReload() {
        // Becomes true as soon as one cached entry has no live asset, for example after unload
        // dropped it.
        boolean needsReload = false;
        for (AssetManager.AssetInfo cached : cache) {
            if (!assets.containsKey(cached.key)) {
                needsReload = true;
                break;
            }
        }
        return needsReload;
    }

    public BulkAssetLoader getReloader() {
        // Splits the cache: entries whose asset is still present go back into cache, and the rest
        // go to the reloader. Example: cache A, B, C with only B unloaded leaves cache A, C and
        // reloads B.
        List<AssetManager.AssetInfo> reloadCache = new ArrayList<>(cache);
        cache.clear();

        for (Iterator<AssetManager.AssetInfo> i = reloadCache.iterator(); i.hasNext(); ) {
            AssetManager.AssetInfo cached = i.next();
            if (assets.containsKey(cached.key)) {
                cache.add(cached);
                i.remove();
            }
        }

        return new AssetReloader(reloadCache, manager);
    }

    /* ------------------------------
     * Dependency Methods
     * ------------------------------ */

    protected void addDependent(AssetContext context) {
        // Self-references are ignored, so an asset found in this same context never blocks its
        // release.
        if (context != this) {
            dependents.add(context);
        }
    }

    protected void removeDependent(AssetContext context) {
        dependents.remove(context);
        // Completes a release that was deferred while dependents remained.
        if (dependents.size() == 0 && released) {
            manager.release(this);
        }
    }

    /* ------------------------------
     * General Methods
     * ------------------------------ */

    public AssetManager getAssetManager() { return manager; }
}
