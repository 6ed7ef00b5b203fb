/*
 * A file cache specialised for Bitmaps. storeImage gets its target file from put, which also culls
 * expired entries, then compresses the bitmap into that file with the set format and quality. The
 * defaults are PNG at quality 100 in the default cache directory, with the fourteen-day expiry.
 */
package ie.ralvolin.thepryzmanor.core.cache;

import android.graphics.Bitmap;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.core.io.file.FileResource;

import java.io.IOException;
import java.io.OutputStream;

public class ImageCache extends FileCache{

	private static final int DEFAULT_STORAGE_QUALITY = 100;
	private static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.PNG;
	
	private int quality;
	private Bitmap.CompressFormat format;

	public ImageCache(GameSuite suite) {
		this(suite, DEFAULT_CACHE_DIR, DEFAULT_CACHE_EXPIRE, DEFAULT_STORAGE_QUALITY, DEFAULT_FORMAT);
	}
	
	public ImageCache(GameSuite suite, String cacheDirectory) {
		this(suite, cacheDirectory, DEFAULT_CACHE_EXPIRE, DEFAULT_STORAGE_QUALITY, DEFAULT_FORMAT);
	}
	
	public ImageCache(GameSuite gameSuite, String cacheDirectory, long expireTime, int quality, Bitmap.CompressFormat format) {
		super(gameSuite, cacheDirectory, expireTime);
		this.quality = quality;
		this.format = format;
	}

	public FileResource storeImage(Bitmap bitmap, String identifier) throws IOException {
		FileResource file = super.put(identifier);
		OutputStream stream = file.getWriteStream();
		// Android ignores quality for PNG because that format is lossless, so quality only matters
		// for lossy formats.
		bitmap.compress(this.format, this.quality, stream);
		stream.close();
		return file;
	}
	
	/**
	 * Only the format can change after construction; quality stays as given to the constructor.
	 */
	public void setCompressionFormat(Bitmap.CompressFormat format){
		this.format = format;
	}

}
