package ie.ralvolin.game.core.io.file;

import ie.ralvolin.game.core.io.MonitoredInputStream;
import ie.ralvolin.game.core.io.Resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A Resource Object For Accessing Assets
 * 
 */
public class AssetResource implements FileResource {

	/**
	 * The Asset Path Descriptor
	 */
	private String path;

	/**
	 * The FileIO Object Which is Managing This Resource
	 */
	private FileIO fileIO;

	/**
	 * The Progress Listener for Read Events
	 */
	private MonitoredInputStream.Listener readListener;

	/**
	 * Default Constructor, Set the FileIO Object and Asset Path
	 * 
	 * @param parent The FileIO Object That is Managing This Resource
	 * @param path The Asset Path Descriptor
	 */
	public AssetResource(FileIO parent, String path) {
		// Set the Object
		this.fileIO = parent;
		
		// Set the Path
		this.path = path;
	}

	/**
	 * @see Resource#canRead()
	 */
	@Override
	public boolean canRead() {
		// The asset is readable only if it can be opened. The stream is closed immediately, and
		// any IOException yields false.
		boolean canRead = false;
		
		try {
			fileIO.readAsset(path).close();
			canRead = true;
		}
		catch (IOException e) {}
		
		return canRead;
	}

	/**
	 * @see Resource#canWrite()
	 */
	@Override
	public boolean canWrite() {
		return false;
	}

	/**
	 * Get the Resource URI
	 * 
	 * @see Resource#getURI()
	 * @return The Asset Path
	 */
	@Override
	public String getURI() {
		return path;
	}
	
	/**
	 * Set the Resource's URI
	 * 
	 * @see Resource#setURI(String)
	 * @param path The Asset Path
	 */
	public void setURI(String path) {
		this.path = path;
	}
	
	/**
	 * Get the Name of the Resource (The Final Segment of the
	 * Path)
	 * 
	 * @see FileResource#getName()
	 * @return The File Name
	 */
	public String getName() {
		// Splits on the platform separator, for example "fonts/main.ttf" gives "main.ttf". A path
		// with no separator is returned whole, and a trailing separator gives "".
		int index = path.lastIndexOf(File.separator);
		return index == -1 ? path : path.substring(index + 1);
	}
	
	/**
	 * Get the Asset Path
	 * 
	 * @see FileResource#getPath()
	 * @return The Asset Path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Close the Resource
	 * 
	 * @see Resource#close()
	 */
	@Override
	public void close() {}

	/**
	 * Get an InputStream Which is Monitored and Listening to Read
	 * Events from the Asset.
	 * 
	 * @see InputStream#read()
	 * @see InputStream#read(byte[], int, int)
	 * @see InputStream#available()
	 * 
	 * @throws IOException
	 * @return A MonitoredInputStream Object
	 */
	@Override
	public MonitoredInputStream getReadStream() throws IOException {
		InputStream stream = fileIO.readAsset(path);
		// The expected size is available() at open time, which InputStream guarantees only as an
		// estimate. Progress may therefore not end exactly at it.
		return new MonitoredInputStream(stream, stream.available(), readListener);
	}

	/**
	 * Set the Listener for Read Progress Events
	 * 
	 * @see MonitoredInputStream.Listener
	 * @see MonitoredInputStream.Listener#onProgressUpdated(MonitoredInputStream, long, long)
	 * 
	 * @param listener The Specified Read Listener
	 */
	public void setReadProgressListener(MonitoredInputStream.Listener listener) {
		readListener = listener;
	}

	/**
	 * Get the Size of the Asset
	 * 
	 * @see InputStream#available()
	 * 
	 * @throws IOException
	 * @return The Expected Size of the Asset
	 */
	@Override
	public long getSize() throws IOException {
		// A separate stream is opened and closed just to read available(), so this value is also
		// only an estimate.
		InputStream stream = fileIO.readAsset(path);
		long available = stream.available();
		stream.close();
		return available;
	}
	
	/**
	 * Get a File Output Stream (Assets Cannot Be Written)
	 * 
	 * @see Resource#getWriteStream()
	 * 
	 * @return Always null
	 */
	@Override
	public OutputStream getWriteStream() throws IOException {
		// Callers must check canWrite (always false here) before using the stream.
		return null;
	}

	/**
	 * @see FileResource#exists()
	 */
	@Override
	public boolean exists() {
		// Existence means only that the asset can be opened.
		return canRead();
	}

	/**
	 * Delete the Resource (Assets Cannot Be Deleted)
	 * 
	 * @see FileResource#delete()
	 * 
	 * @return Always false
	 */
	@Override
	public boolean delete() {
		return false;
	}

	/**
	 * @see Comparable#compareTo(Object)
	 */
	@Override
	public int compareTo(Resource another) {
		// Two assets compare by path. Against any other Resource type, this one compares as
		// greater (1).
		if (another instanceof AssetResource) {
			return path.compareTo(((AssetResource) another).path);
		} else return 1;
	}
	
	/**
	 * Get the Last Modified Time of the File
	 * 
	 * @return The Last Modified Time
	 */
	public long getLastModifiedTime() {
		// Always 0, because no modification time is read for assets.
		return 0;
	}

	/**
	 * Get the Path
	 * 
	 * @return The Asset's File Path
	 */
	@Override
	public String toString() {
		return path;
	}
	
}
