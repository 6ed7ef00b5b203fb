/*
 * Base class for a managed asset, holding its name and its sorted, de-duplicated source URIs;
 * subclasses report whether they are loaded and free themselves.
 */
package ie.ralvolin.game.asset;

import java.util.Set;
import java.util.TreeSet;

public abstract class Asset {
    private String name;

    private Set<String> uris = new TreeSet<>();

    /* ------------------------------
     * Asset Methods
     * ------------------------------ */

    public void install(AssetManager.AssetInfo info) {
        info.context.add(info, this, true);
    }

    public Set<String> getSourceURIs() {
        return uris;
    }

    public void setAssetName(String name) {
        this.name = name;
    }

    public String getAssetName() {
        return name;
    }

    /**
     * True makes AssetContext.unload free this asset and drop it.
     */
    public boolean requiresReload() { return false; }

    public abstract boolean isLoaded();

    public abstract void unload();
}
