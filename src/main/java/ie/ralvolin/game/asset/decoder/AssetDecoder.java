/*
 * Contract for turning a list of resources into one asset of type T, and for listing the asset
 * keys and source URIs those resources yield.
 */
package ie.ralvolin.game.asset.decoder;

import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.core.io.Resource;

import java.util.List;

public interface AssetDecoder<T extends Asset> {
    public T decode(List<Resource> resources) throws DecodeException;
    public Class<T> getAssetClass();
    public List<AssetManager.AssetInfo> getAssetList(List<Resource> resources) throws DecodeException;
}
