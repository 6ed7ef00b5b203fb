/*
 * Keeps cache entries as files in one directory, naming each file by the MD5 hex digest of its
 * identifier plus a .cache extension. put writes nothing itself: it culls expired files and
 * returns the file handle for the caller to fill, as ImageCache.storeImage does. contains and get
 * check whether that hashed path is readable. cull deletes files whose last-modified age in
 * milliseconds exceeds the expiry, and skips the pass entirely for EXPIRE_NEVER.
 */
package ie.ralvolin.thepryzmanor.core.cache;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.core.io.file.FileResource;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileCache implements Cache {
	
	public static final long EXPIRE_NEVER = -1;
	/**
	 * Fourteen days in milliseconds: 14 × 86,400,000 = 1,209,600,000.
	 */
	public static final long DEFAULT_CACHE_EXPIRE = 1209600000;
	public static final String DEFAULT_CACHE_DIR = "imageCache";
	public static final String IDENTIFIER_HASH_ALGORITHM = "MD5";
	public static final String FILE_EXTENSION = ".cache";
	
	private long expire;
	private String cacheDirectory;
	private GameSuite suite;
	
	public FileCache(GameSuite suite)
	{
		this(suite, DEFAULT_CACHE_DIR, DEFAULT_CACHE_EXPIRE);
	}
	
	public FileCache(GameSuite suite, String cacheDirectory, long expire)
	{
		this.suite = suite;
		this.cacheDirectory = cacheDirectory;
		this.expire = expire;
		// The directory is created when the cache is built, so later lookups and writes have
		// somewhere to go.
		this.suite.getFileIO().createDirectory(cacheDirectory);
	}
	
	private String fileNameForIdentifier(String identifier)
	{
		try {
			MessageDigest md = MessageDigest.getInstance(IDENTIFIER_HASH_ALGORITHM);
			byte[] bytes = identifier.getBytes();
			md.update(bytes, 0, bytes.length);
			// Signum 1 makes the digest read as positive. toString(16) drops leading zeros, so a
			// name can be shorter than 32 hex digits, but each identifier always maps to the same
			// name.
			String fileName = new BigInteger(1, md.digest()).toString(16);
			
			return cacheDirectory + File.separator + fileName + FILE_EXTENSION;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Cache Identifier Hash Algorithm Unavailable", e);
		}
	}

	@Override
	public boolean contains(String identifier) {
		FileResource resource = suite.getFileIO().getFile(fileNameForIdentifier(identifier));
		return resource.canRead();	
	}

	@Override
	public FileResource get(String identifier) throws IOException 
	{
		// Returns null rather than throwing when nothing readable is stored for the identifier.
		return contains(identifier) ? suite.getFileIO().getFile(fileNameForIdentifier(identifier)) : null;
	}

	@Override
	public List<FileResource> getAll() throws IOException 
	{
		List<FileResource> files = new ArrayList<FileResource>();
		try{
		FileResource[] resources = suite.getFileIO().listFiles(cacheDirectory);
		for (int i = 0; i < resources.length; i++) {
			// This matches the extension anywhere in the name, not only at the end.
			if (resources[i].getName().contains(FILE_EXTENSION)){
				files.add(resources[i]);
			}
		}
		} catch (IOException e){}
		return files;
	}

	@Override
	public FileResource put(String identifier) throws IOException 
	{
		cull(); //get rid of any expired items on write.
		return suite.getFileIO().getFile(fileNameForIdentifier(identifier));
	}
	
	@Override
	public void cull(long expiry) 
	{
		if (expiry != EXPIRE_NEVER){
			try {
				List<FileResource> files = getAll();
				Date now = new Date();
				long timestamp = now.getTime();
				for (int i = 0, iLimit = files.size(); i < iLimit; i++) {
					FileResource file = files.get(i);
					// With the default expiry, a file modified 15 days ago differs by more than
					// 1,209,600,000 ms and is deleted, while one from 13 days ago is kept.
					if (timestamp - file.getLastModifiedTime() > expiry){
						file.delete();
					}
				}
			} catch (IOException e){}
		}
	}

	@Override
	public void cull()
	{
		cull(this.expire);
	}

	/**
	 * Deletes the given resource only when a readable file of the same name exists in the cache
	 * directory and compareTo returns 0 for it. Returns delete's result in that case and false
	 * otherwise.
	 */
	public boolean cull(FileResource resource) {
		FileResource cachedFile = suite.getFileIO().getFile(cacheDirectory + File.separator + resource.getName());
		if(cachedFile.canRead()){
			if(cachedFile.compareTo(resource) == 0){
				return resource.delete();
			}
		}
		return false;
	}

	@Override
	public long getExpireTime() 
	{
		return this.expire;
	}

	@Override
	public void setExpireTime(long expire) {
		this.expire = expire;
	}

	public GameSuite getGameSuite() {
		return this.suite;
	}

}
