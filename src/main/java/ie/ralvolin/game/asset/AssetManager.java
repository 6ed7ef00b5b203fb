/*
 * Resolves, loads and tracks assets for a chain of managers in which each may fall back to a
 * parent. A request first looks for a loaded asset in this manager's contexts, then for a map
 * entry that supplies URIs and a decoder, then repeats both checks in the parent. On a miss,
 * resources are assembled from loaders, decoded, and installed into the requesting context, either
 * synchronously or on the background executor, with results delivered through the game loop
 * executor. Background requests that share a URI are merged into one load, and URI lists that fail
 * to decode twice are remembered and refused.
 */
package ie.ralvolin.game.asset;

import ie.ralvolin.game.asset.decoder.AssetDecoder;
import ie.ralvolin.game.asset.decoder.DecodeException;
import ie.ralvolin.game.asset.decoder.DecoderFactory;
import ie.ralvolin.game.asset.loader.BulkAssetLoader;
import ie.ralvolin.game.asset.loader.GroupAssetLoader;
import ie.ralvolin.game.asset.resource.LoaderFactory;
import ie.ralvolin.game.asset.resource.ResourceLoadMonitor;
import ie.ralvolin.game.asset.resource.ResourceLoader;
import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.task.BackgroundTaskExecutor;
import ie.ralvolin.game.core.task.FutureTask;
import ie.ralvolin.game.core.task.GameLoopTaskExecutor;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.core.utilities.Hash;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

public class AssetManager {
    private static final String TAG = "Asset Manager";

    /**
     * Next manager consulted when lookups miss here; null for the root.
     */
    private AssetManager parent;

    /**
     * Index 0 is the base context created by the constructor; lookups search the contexts in list
     * order.
     */
    private List<AssetContext> contexts = new ArrayList<>();

    private LoaderFactory loaderFactory;

    private DecoderFactory decoderFactory;

    private AssetMap map = new AssetMap(this);

    /**
     * Entries are added when a background load starts and removed when its results or failure are
     * delivered.
     */
    private Map<String, Set<AssetLoadRequest>> asyncLoads = new HashMap<>();

    /**
     * SHA-1 hashes of URI lists that failed to decode twice; access is synchronized because
     * loadAsset also runs in background tasks.
     */
    private final Set<String> failed = new TreeSet<>();

    /**
     * Runs map for backgroundMap, turning a null mapping into an exception so that the future
     * reports a failure.
     */
    public class MapCallable implements Callable<List<AssetInfo>> {
        private List<String> uris;
        private Class<? extends Asset> type;

        public MapCallable(List<String> uris, Class<? extends Asset> type) {
            this.uris = uris;
            this.type = type;
        }

        @Override
        public List<AssetInfo> call() throws Exception {
            List<AssetInfo> mapped = map(uris, type);
            if (mapped == null) {
                throw new NullPointerException("Mapping failed for uris " + uris + " with decoder " + type);
            }
            return mapped;
        }
    }

    /**
     * Defines ordering only, with no equals or hashCode override, so it matches by value only as a
     * key in sorted collections such as TreeMap.
     */
    public static class AssetKey implements Comparable<AssetKey> {
        public String name;
        public Class<? extends Asset> type;

        public AssetKey(String name, Class<? extends Asset> type) {
            this.name = name;
            this.type = type;
        }

        public void copy(AssetKey other) {
            name = other.name;
            type = other.type;
        }

        @Override
        public int compareTo(AssetKey another) {
            // Orders by name, then by fully qualified class name, so one name under two asset
            // classes gives two distinct keys.
            int nameCompare = name.compareTo(another.name);
            if (nameCompare == 0) {
                nameCompare = type.getName().compareTo(another.type.getName());
            }
            return nameCompare;
        }

        @Override
        public String toString() {
            return "<" + type.getSimpleName() + ">" + name;
        }
    }

    /**
     * Everything needed to load one asset: its key, source URIs, decoder and the context that will
     * own it.
     */
    public static class AssetInfo implements Comparable<AssetInfo> {
        public AssetKey key;
        public List<String> uris;
        public AssetDecoder<? extends Asset> decoder;
        public AssetContext context;

        public AssetInfo(AssetKey key, List<String> uris, AssetDecoder<? extends Asset> decoder, AssetContext context) {
            this.key = key;
            this.uris = uris;
            this.decoder = decoder;
            this.context = context;
        }

        /**
         * Copies the mapped key fields, URIs and decoder into this info but keeps its context, so
         * a map entry redirects the load while the requester still owns the result. The key is
         * updated in place, so anything holding this key object sees the change.
         */
        public void copy(AssetInfo other) {
            this.key.copy(other.key);
            this.uris = other.uris;
            this.decoder = other.decoder;
        }

        @Override
        public int compareTo(AssetInfo another) {
            return key.compareTo(another.key);
        }

        @Override
        public String toString() {
            return (key != null ? key.toString() : super.toString());
        }
    }

    /**
     * One waiting caller; the HashSets holding these compare by identity, so each request appears
     * at most once per set.
     */
    private class AssetLoadRequest {
        public String name;
        public Class<? extends Asset> type;
        public AssetContext.AssetLoadCallback onLoad;

        public AssetLoadRequest(String name, Class<? extends Asset> type, AssetContext.AssetLoadCallback onLoad) {
            this.name = name;
            this.type = type;
            this.onLoad = onLoad;
        }
    }

    /* ------------------------------
     * Constructors
     * ------------------------------ */

    public AssetManager(AssetManager parent, LoaderFactory loaderFactory, DecoderFactory decoderFactory) {
        this.parent = parent;
        this.loaderFactory = loaderFactory;
        this.decoderFactory = decoderFactory;

        // Base context, returned by getBaseContext and given by AssetMap to its entries.
        contexts.add(new AssetContext(this));
    }

    public AssetManager(LoaderFactory loaderFactory, DecoderFactory decoderFactory) {
        this(null, loaderFactory, decoderFactory);
    }

    /* ------------------------------
     * Lookup Methods
     * ------------------------------ */

    protected boolean contains(String name, Class<? extends Asset> type, boolean checkParent) {
        return (get(name, type, checkParent) != null);
    }

    protected <T extends Asset> T get(String name, Class<T> type, boolean checkParent) {
        return get(name, type, checkParent, null);
    }

    /**
     * Returns the first match in context order; when dependent is given, the owning context
     * records it so that it is not released while the dependent still uses its asset. The parent
     * is searched with checkParent true, so every ancestor is tried.
     */
    protected <T extends Asset> T get(String name, Class<T> type, boolean checkParent, AssetContext dependent) {
        for (AssetContext c : contexts) {
            Asset asset = c.get(name, type);
            if (asset != null) {
                if (dependent != null) {
                    c.addDependent(dependent);
                }
                return (T) asset;
            }
        }
        return (checkParent && parent != null ? (T) parent.get(name, type, true, dependent) : null);
    }

    public <T extends Asset> List<T> get(Class<T> type) {
        List<T> matching = new ArrayList<>();
        for (AssetContext c : contexts) {
            matching.addAll(c.get(type));
        }
        return matching;
    }

    /**
     * Returns the loaded asset if this manager or an ancestor reached through the chain has it;
     * otherwise returns null after rewriting info from the nearest map entry, so the caller loads
     * from the mapped URIs and decoder.
     */
    protected <T extends Asset> T fetchAsset(AssetInfo info) {
        T asset = null;
        String name = info.key.name;
        Class<T> type = (Class<T>) info.key.type;

        // checkParent is false because the parent is consulted by the recursive fetchAsset below,
        // after this manager's map.
        if ((asset = get(name, type, false, info.context)) != null) {
            // Asset already Loaded
        } else {
            AssetInfo mappedInfo;
            // A local map entry is used without asking the parent, even if the parent has already
            // loaded an asset under that key.
            if ((mappedInfo = getMapEntry(name, type, false)) != null) {
                info.copy(mappedInfo);
            } else if (parent != null) {
                asset = (T) parent.fetchAsset(info);
            }
        }
        return asset;
    }

    /* ------------------------------
     * Mapping Methods
     * ------------------------------ */

    protected <T extends Asset> List<AssetInfo> map(List<String> uris, Class<T> type) throws IOException, DecodeException {
        // Mapping reads the resources without progress reporting and lets the type's decoder list
        // the assets they describe.
        List<Resource> resources = assembleResources(uris, null);
        AssetDecoder<T> decoder = decoderFactory.decoder(type);
        return decoder.getAssetList(resources);
    }

    /**
     * Starts the mapping at once on the background executor; callers read the list from the
     * returned future.
     */
    public FutureTask<List<AssetInfo>> backgroundMap(List<String> uris, Class<? extends Asset> type) {
        FutureTask<List<AssetInfo>> future = new FutureTask<>(
                BackgroundTaskExecutor.getInstance(), new MapCallable(uris, type));
        future.start();
        return future;
    }

    protected boolean isMapped(String name, Class<? extends Asset> type, boolean checkParent) {
        // True when mapped here; otherwise the parent chain is asked only when checkParent is set.
        return (!map.contains(name, type) ? checkParent && parent != null ? parent.isMapped(name, type, true) : false : true);
    }

    protected AssetInfo getMapEntry(String name, Class<? extends Asset> type, boolean checkParent) {
        return (map.contains(name, type) ? map.get(name, type) :
                checkParent && parent != null ? parent.getMapEntry(name, type, true) : null);
    }

    /* ------------------------------
     * Loading Methods
     * ------------------------------ */

    protected <T extends Asset> T load(String name, Class<T> type, List<String> uris,
                                              AssetContext context, AssetContext.AssetLoadCallback onLoad)
            throws IOException, DecodeException {
        // The name returned by stripScheme is the one used for the key, for the background request
        // and for the final context lookup.
        String stripped = LoaderFactory.stripScheme(name);
        T asset = null;
        AssetInfo info = new AssetInfo(new AssetKey(stripped, type), uris, getDecoder(type), context);

        // On a hit the callback runs immediately on the calling thread and the asset is also
        // returned.
        if ((asset = fetchAsset(info)) != null) {
            // Asset Already Loaded
            if (onLoad != null) {
                onLoad.onAssetLoaded(asset);
            }
        } else {
            // A callback turns a miss into a background load with a null return; without one, the
            // load, install and lookup all happen on the calling thread.
            if (onLoad != null) {
                backgroundLoad(stripped, type, info, onLoad);
                asset = null;
            } else {
                Asset loadedAsset = loadAsset(info, null);
                Logger.debug(TAG, "Managing Asset " + info.key);
                loadedAsset.install(info);
                // Returns what the context now holds under the stripped name and the requested
                // type.
                asset = context.get(stripped, type);
            }
        }

        return asset;
    }

    protected <T extends Asset> void backgroundLoad(final String name, Class<T> requestedType,
                                                      final AssetInfo info, final AssetContext.AssetLoadCallback onLoad) {
        AssetLoadRequest request = new AssetLoadRequest(name, requestedType, onLoad);
        // If any URI already has a pending load, the request just joins it; otherwise it registers
        // under every URI and starts one task.
        if (!isBackgroundLoading(info.uris, request)) {
            putCallback(info.uris, request);

            // Progress goes only to the callback of the request that started the load.
            ResourceLoadMonitor.Listener progressListener = new ResourceLoadMonitor.Listener() {
                @Override
            public void onProgressUpdated(ResourceLoadMonitor monitor, double progress) {
                onLoad.onAssetLoadProgress(progress);
            }};

            new Task(BackgroundTaskExecutor.getInstance()) {
                @Override
                protected void run() {
                    Exception e;
                    Asset loadedAsset;

                    try {
                        // Loading and decoding run on the background executor; install and
                        // callbacks are posted to the game loop executor.
                        loadedAsset = loadAsset(info, progressListener);
                    } catch (IOException | DecodeException error) {
                        e = error;
                        // Failure is reported to every request collected for these URIs, including
                        // any that joined after the load started.
                        new Task(GameLoopTaskExecutor.getInstance()) {
                            @Override
                            protected void run() {
                                // getRequests also clears the pending entries, so a later request
                                // starts a fresh load.
                                for (AssetLoadRequest request : getRequests(info.uris)) {
                                    request.onLoad.onAssetLoadFailure(e);
                                }
                            }
                        }.start();

                        return;
                    }

                    final Asset asset = loadedAsset;
                    new Task(GameLoopTaskExecutor.getInstance()) {
                        @Override
                        protected void run() {
                            // Installing into info.context before notifying lets each request
                            // fetch its own name and type from that context.
                            asset.install(info);
                            for (AssetLoadRequest request : getRequests(info.uris)) {
                                Asset requestedAsset = info.context.get(request.name, request.type);
                                request.onLoad.onAssetLoaded(requestedAsset);
                            }
                        }
                    }.start();
                }
            }.start();
        }
    }

    /**
     * Adds the request to every pending set for its URIs. Example: with a load pending for a.png,
     * a request for a.png and b.png joins the a.png set only and returns true, so no new load
     * starts.
     */
    private boolean isBackgroundLoading(Collection<String> uris, AssetLoadRequest request) {
        boolean isLoading = false;
        for (String uri : uris) {
            Set<AssetLoadRequest> loading = asyncLoads.get(uri);
            if (loading != null) {
                loading.add(request);
                isLoading = true;
            }
        }
        return isLoading;
    }

    private void putCallback(Collection<String> uris, AssetLoadRequest request) {
        for (String uri : uris) {
            // Each URI gets its own new set, replacing any previous entry for that URI.
            HashSet<AssetLoadRequest> requests = new HashSet<>();
            requests.add(request);
            asyncLoads.put(uri, requests);
        }
    }

    private Set<AssetLoadRequest> getRequests(Collection<String> uris) {
        // A request registered under several URIs appears in several sets; collecting them into
        // one HashSet means it is notified once.
        HashSet<AssetLoadRequest> requests = new HashSet<>();
        for (String uri : uris) {
            requests.addAll(asyncLoads.remove(uri));
        }
        return requests;
    }

    /**
     * Decodes one asset from info's URIs and records its name and sources, but does not install
     * it; callers install it into a context.
     */
    public Asset loadAsset(AssetInfo info, ResourceLoadMonitor.Listener progressListener)
                                        throws IOException, DecodeException {
        // Check Failed
        try {
            synchronized (failed) {
                // URI lists that failed twice are refused at once, without touching the loaders;
                // if SHA-1 is unavailable, this check is skipped.
                if (failed.contains(Hash.generate(info.uris, Hash.SHA1))) {
                    throw new DecodeException("Attempt to load previously failed URIs: " + info.uris);
                }
            }
        } catch (NoSuchAlgorithmException e) { }


        // The monitor exists only when progress is wanted, and it tracks every assembled resource.
        ResourceLoadMonitor monitor = (progressListener != null ? new ResourceLoadMonitor(progressListener) : null);
        List<Resource> resources = assembleResources(info.uris, monitor);
        Asset asset;

        try {
            asset = info.decoder.decode(resources);
        } catch (DecodeException e) {
            Logger.error(TAG, "Decode Exception for Asset: " + info.key + ", Purging Loader Cache...");
            if (e.getResource() != null) {
                ResourceLoader loader = loaderFactory.loader(e.getResource().getURI());
                if (loader != null) {
                    loader.onLoadFailure(e.getResource().getURI());
                }
            }
            try {
                if (monitor != null) {
                    monitor.clear();
                }

                // Retry Load from start
                resources = assembleResources(info.uris, monitor);
                asset = info.decoder.decode(resources);
                Logger.error(TAG, "Re-attempting asset decode: " + info.key);
            } catch (DecodeException retryError) {
                Logger.error(TAG, "Re-attempt failed for asset: " + info.key + ", adding to failed load list...");
                // Second Failure, Add to Failed List
                try {
                    synchronized (failed) {
                        failed.add(Hash.generate(info.uris, Hash.SHA1, true));
                    }
                } catch (NoSuchAlgorithmException hashError) { }
                throw e;
            }
        }

        // These are the URIs actually loaded, which after fetchAsset may be a map entry's URIs
        // rather than the requested ones.
        asset.getSourceURIs().addAll(info.uris);
        asset.setAssetName(info.key.name);
        return asset;
    }

    /**
     * URIs with no loader are logged and skipped, so the result can be shorter than uris;
     * otherwise the order follows uris.
     */
    public List<Resource> assembleResources(Collection<String> uris, ResourceLoadMonitor monitor) throws IOException {
        List<Resource> resources = new ArrayList<>();
        for (String uri : uris) {
            ResourceLoader loader = loaderFactory.loader(uri);
            if (loader == null) {
                Logger.wtf(TAG, "Failed to find loader for " + uri);
            } else {
                Resource resource = loader.load(uri);
                resources.add(resource);
                if (monitor != null) {
                    monitor.addResource(resource);
                }
            }
        }
        return resources;
    }

    /* ------------------------------
     * Reload Methods
     * ------------------------------ */

    public boolean shouldReload() {
        // A parent that needs a reload makes this true without checking this manager's contexts;
        // otherwise the local contexts decide.
        boolean reloadNeeded = true;
        if (parent == null || !parent.shouldReload()) {
            for (AssetContext context : contexts) {
                if (context.shouldReload()) {
                    return true;
                }
            }
            reloadNeeded = false;
        }
        return reloadNeeded;

    }

    /**
     * The parent's reloader is added before this manager's contexts. Calling getReloader on a
     * context moves its missing entries out of its cache, so a second call finds nothing to
     * reload.
     */
    public BulkAssetLoader getReloader() {
        GroupAssetLoader loader = new GroupAssetLoader();
        if (parent != null) {
            loader.add(parent.getReloader());
        }
        for (AssetContext context : contexts) {
            loader.add(context.getReloader());
        }
        return loader;
    }

    /* ------------------------------
     * Unloading Methods
     * ------------------------------ */

    public void unload() {
        for (AssetContext c : contexts) {
            c.unload();
        }
    }

    protected void release(AssetContext context) {
        release(context, true);
    }

    /**
     * dispose is false when a child manager forwards a release, so the parent only drops the
     * context and its dependent links without unloading the child's assets.
     */
    protected void release(AssetContext context, boolean dispose) {
        contexts.remove(context);
        if (dispose) {
            context.dispose();
        }
        // Iterates over a copy because removeDependent can release another context, which removes
        // it from contexts.
        for (AssetContext c : new ArrayList<>(contexts)) {
            c.removeDependent(context);
        }

        if (parent != null) {
            parent.release(context, false);
        }
    }

    /**
     * Every context holding an asset with that name and type releases it.
     */
    protected void release(Asset asset, Class<? extends Asset> type, boolean unload) {
        for (AssetContext c : contexts) {
            if (c.contains(asset.getAssetName(), type)) {
                c.release(asset, type, unload);
            }
        }
    }

    /* ------------------------------
     * General Methods
     * ------------------------------ */

    public AssetManager getParent() { return parent; }

    public AssetMap getAssetMap() { return map; }

    /**
     * New contexts are appended after the base context and are searched after it.
     */
    public AssetContext newAssetContext() {
        AssetContext context = new AssetContext(this);
        contexts.add(context);
        return context;
    }

    public <T extends Asset> AssetDecoder<T> getDecoder(Class<T> type) {
        return decoderFactory.decoder(type);
    }

    /**
     * Returns whichever context is first; after the constructor's context is released, that is the
     * next one added, or null if none remain.
     */
    public AssetContext getBaseContext() { return (contexts.size() > 0 ? contexts.get(0) : null); }
}
