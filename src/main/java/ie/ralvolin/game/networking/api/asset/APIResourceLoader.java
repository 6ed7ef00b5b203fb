/*
 * Loads assets through the authenticated API client, checking a cache first when one is given. A
 * miss is fetched over the network, written to the cache and read back, so callers get the cached
 * copy when the write worked.
 */
package ie.ralvolin.game.networking.api.asset;

import ie.ralvolin.game.asset.resource.CacheResourceLoader;
import ie.ralvolin.game.asset.resource.ResourceLoader;
import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.networking.api.API;

import java.io.IOException;

public class APIResourceLoader implements ResourceLoader
{
	private API						api		= null;
	private CacheResourceLoader		cache	= null;


	public APIResourceLoader(API api, CacheResourceLoader cache)
	{
		this.api = api;
		this.cache = cache;
	}


	@Override
	public Resource load(String uri) throws IOException
	{
		Resource resource = null;

		if (cache != null && cache.contains(uri))
		{
			resource = cache.load(uri);
			// The URI is set again to the requested one, since the fetched or cached resource may
			// carry a resolved URL.
			resource.setURI(uri);
		}
		else
		{
			resource = api.getAuthenticatedHTTPResource(uri);
			resource.setURI(uri);

			if (cache != null)
			{
				cache.write(resource);

				// If the cache cannot return what was just written, the network resource is
				// returned instead.
				if (!cache.contains(uri))
					Logger.debug("API Asset Loader", "Reading from Cache Failed after Write!");
				else
					resource = cache.load(uri);
			}
		}

		return resource;
	}


	@Override
	public void onLoadFailure(String uri)
	{
		if (cache != null)
			cache.onLoadFailure(uri);
	}
}
