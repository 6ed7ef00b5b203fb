/*
 * An image cache that fills misses by downloading. On a miss, get fetches the URL, through the
 * API's authenticated resource when the URL matches the api pattern and through the suite's
 * network IO otherwise. It decodes the data into a Bitmap and stores it re-encoded through
 * storeImage. On a hit, get returns the cached file.
 */
package ie.ralvolin.thepryzmanor.core.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.core.io.file.FileResource;
import ie.ralvolin.game.core.io.network.HTTPResource;
import ie.ralvolin.game.networking.api.API;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class HTTPImageCache extends ImageCache {
	
	private Pattern apiPattern = Pattern.compile("<\\b(api)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]>");
	
	public HTTPImageCache(GameSuite suite, String cacheDirectory) {
		super(suite, cacheDirectory);
	}
	
	public HTTPImageCache(GameSuite gameSuite, String cacheDirectory, long expireTime, int quality, Bitmap.CompressFormat format) {
		super(gameSuite, cacheDirectory, expireTime, quality, format);
	}

	@Override
	public FileResource get(String url) throws IOException {
		FileResource image;
		if (!this.contains(url))
		{	
			HTTPResource resource;
			if(apiPattern.matcher(url).matches()){
				resource = API.getInstance().getAuthenticatedHTTPResource(API.getInstance().url(url));
			} else {
				resource = this.getGameSuite().getNetworkIO().getHTTPResource(url);
			}	
			InputStream stream = resource.getReadStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(stream);
				if (bitmap == null)
				{
					// Data that does not decode to an image raises IOException and nothing is
					// stored; the finally block still closes the stream.
					throw new IOException("Failed to read resource " + url);
				}
				
				image = super.storeImage(bitmap, url);
				// The stored file holds a re-encoded copy, so the bitmap's memory can be freed
				// straight after storing.
				bitmap.recycle();
			} finally {
				stream.close();
			}
		} else {
			image = super.get(url);
		}
				
		return image;
	}

}
