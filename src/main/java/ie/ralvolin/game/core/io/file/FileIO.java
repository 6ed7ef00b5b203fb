package ie.ralvolin.game.core.io.file;

import android.content.res.AssetManager;

import ie.ralvolin.game.core.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * FileIO Class which Implements Writing and Reading to Disk on the
 * Android Platform
 *
 */
public class FileIO {

	/**
	 * The Tag For the Logger
	 */
    private static final String TAG = "File I/O";

	/**
	 * The Name of the Asset List File
	 */
	private static final String INDEX_FILE = "assets.index";

	/**
	 * The Android Asset Manager
	 */
	protected AssetManager assetManager;
    
    /**
	 * The Path to the External Storage Directory
	 */
    protected String externalStoragePath;

	/**
	 * A List Containing the Paths of All Available Assets
	 */
	protected List<String> index = new ArrayList<String>();

	/**
	 * Default Constructor, Create FileIO Object When Passed the Android Asset Manager
	 *
	 * @param externalStorageDirectory The Path of the External Storage
	 * @param assets The Android Asset Manager
	 */
	public FileIO(String externalStorageDirectory, AssetManager assets) {
		// Set Arguments
		this.assetManager = assets;
		// readFile, getFile, writeFile and createDirectory append paths to this string directly,
		// for example "/sdcard/app/" + "save.dat". It therefore needs its own trailing separator.
		// listFiles and deleteFile use File(parent, child), which inserts the separator itself.
		this.externalStoragePath = externalStorageDirectory;

		// Generate the Index from the Index File
		index = generateAssetIndex();
		
		// By this point the index is built. If assets.index is missing, generateAssetIndex has
		// already thrown and construction fails.
		Logger.debug(TAG, "Free Space: " + getAvailableSpace());

	}

	/**
	 * Generate the In-Memory Asset Index from the Asset List File.
	 */
	protected List<String> generateAssetIndex() {
		// Each line of the index file is one asset path and is added as-is, including blank lines.
		BufferedReader r = null;
		try {
			// Read in the File
			r = new BufferedReader(new InputStreamReader(readAsset("assets.index")));
			String line;
			List<String> index = new ArrayList<String>();

			// Loop through File, Adding Paths to the Index
			while ((line = r.readLine()) != null) {
				index.add(line);
			}

			return index;
		} catch (IOException e) {
			throw new RuntimeException("Failed to Generate Asset Index", e);
		} finally {
			IOUtils.closeQuietly(r);
		}
	}
    
	/**
	 * Read in an Asset File and return the InputStream
	 * 
	 * @param fileName The Path to the Asset File
	 * 
	 * @see android.content.res.AssetManager
	 * @see java.io.InputStream
	 * 
	 * @return The InputStream Representation of the Asset File
	 */
    public InputStream readAsset(String fileName) throws IOException {
    	// Each call opens a new stream, which the caller must close.
    	return assetManager.open(fileName);
    }

    /**
     * Get an Asset as a Resource
     *
     * @param path The Path to the Asset File
     * @return A Resource Object
     */
    public FileResource getAsset(String path) {
        return new AssetResource(this, path);
    }
    
	/**
	 * List All Assets in the Specified Relative Path (Acts Like a Directory Listing). In Essence
     * This Queries and Array of All the Asset Paths and Matches Only Those that Match the Current
     * Path.
	 *
	 * @param path Path to the Asset Directory
	 * @return List of All File Names, Relative to the Named Asset Directory
	 */
	public String[] listAssets(String path) throws IOException {
		List<String> temp = new ArrayList<String>();
		// Holds the remainder of a matching path after the directory prefix.
		String prefix;
		String dir = (path.isEmpty() || path.endsWith("/")) ? path : path + "/";

		// Loop Through All Asset Paths
		for (String s : index) {
			// If Path Matches the Specified Path
			if (s.startsWith(dir) && s.equals(dir) == false) {
                // Skips the directory and, unless the path already ends in "/", the separator
                // after it. For example, "img" or "img/" with "img/a.png" gives "a.png".
                // "img/sub/b.png" gives "sub/b.png", which contains "/" and is excluded as a
                // nested entry.
                prefix = s.substring(dir.length());

                // If the File is Directly In the Specified Directory
                if (!prefix.contains("/")) {
                    // Add It to the Found List
                    temp.add(prefix);
                }
			}
		}

		// Generate an Array
		String[] found = new String[temp.size()];
		temp.toArray(found);
		return found;
	}
	
    /**
     * Get the Remaining Space in External Storage in Bytes
     * 
     * @return The Space in Bytes
     */
    public long getAvailableSpace() {
    	// File.getUsableSpace returns 0 when the path does not name a partition, for example when
    	// it does not exist.
    	return new File(externalStoragePath).getUsableSpace();
    }
    
	/**
	 * Read in a File Relative to the External Storage Directory
	 *
	 * @param file File Path Relative to External Storage Directory
	 * @return The InputStream Representation of the File
	 */
	public InputStream readFile(String file) throws IOException {
        return new FileInputStream(this.externalStoragePath + file);
	}
    
	/**
	 * Get an External File as a Resource
	 * 
	 * @param path The Path to the External File
	 * @return A Resource Object
	 */
    public FileResource getFile(String path) {
        return new CacheFileResource(this.externalStoragePath + path);
    }
	
	/**
	 * Write a File in the External Storage Directory
	 *
	 * @param file File Path Relative to the External Storage Directory
	 * @return OutputStream Representation of the File
	 */
	public OutputStream writeFile(String file) throws IOException {
        return new FileOutputStream(this.externalStoragePath + file);
	}
    
	/**
	 * List the Files in a Relative Subdirectory
	 *
	 * @param directory Relative Subdirectory
	 * @return List of File Paths
	 */
	public FileResource[] listFiles(String directory) throws IOException {
		File dir = new File(this.externalStoragePath, directory);
		String[] temp = dir.list();

		// File.list returns null when the path is not a directory or cannot be read. An empty
		// directory gives an empty array instead.
		if (temp == null) throw new IOException("The Specified Directory Does Not Exist");
        
        FileResource[] files = new FileResource[temp.length];
        for (int i = 0; i < temp.length; i++) {
            // Entries stay relative to external storage, because getFile prefixes the storage path
            // itself.
            files[i] = this.getFile(directory + File.separator + temp[i]);
        }

		return files;
	}

    /**
     * List the Files in a Relative Subdirectory
     *
     * @param directory Relative subdirectory
     * @return List of File Paths
     */
    public File[] listFileObjects(String directory) throws IOException {
        File dir = new File(this.externalStoragePath, directory);
        File[] temp = dir.listFiles();

        // listFiles also returns null for a missing or unreadable directory, which is reported
        // here as an IOException.
        if (temp == null) throw new IOException("The Specified Directory Does Not Exist");

        return temp;
    }

	/**
	 * Delete a File in the External Storage Directory
	 *
	 * @param file File Path Relative to the External Storage Directory
	 * @return If the File Was Deleted
	 */
	public boolean deleteFile(String file) {
		File f = new File(this.externalStoragePath, file);
		// File.delete returns false if the file is missing or is a non-empty directory.
		return f.delete();
	}

	/**
	 * Create a Specified Path Relative to External Storage
	 * 
	 * @param path The Relative Path to Create
	 */
	public void createDirectory(String path) {
		// Get the File Object
		File dir = new File(this.externalStoragePath + path);
		
		// If the Directory Does Not Exist, Create It
        if (!dir.exists() && !dir.mkdirs()) Logger.debug("Android File I/O", "Failed to Create Directory " + dir.getAbsolutePath());
	}
	
}
