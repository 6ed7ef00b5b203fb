package ie.ralvolin.game.core.io.file;

import ie.ralvolin.game.core.io.MonitoredInputStream;
import ie.ralvolin.game.core.io.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A Resource Object For Accessing Files on Disk, Such as Entries in the
 * Cache Directory. The Reported URI Can Be Replaced (e.g. With the Remote
 * URI a Cache Entry Was Downloaded From) While the File Path Stays the Same.
 * 
 */
public class CacheFileResource implements FileResource {

	/**
	 * The Absolute Path of the File
	 */
	private String path;

	/**
	 * The File Object for the Path
	 */
	private File file;

	/**
	 * The Reported Resource Descriptor, Initially the Path
	 */
	private String uri;

	/**
	 * The Progress Listener for Read Events
	 */
	private MonitoredInputStream.Listener readListener;

	/**
	 * Default Constructor, Set the Absolute Path of the File
	 * 
	 * @param absolutePath The Absolute Path of the File
	 */
	public CacheFileResource(String absolutePath) {
		this.path = absolutePath;
		this.file = new File(absolutePath);
		this.uri = absolutePath;
	}

	/**
	 * Get the Resource URI
	 * 
	 * @see Resource#getURI()
	 * @return The URI Last Set, or the File Path
	 */
	@Override
	public String getURI() {
		return uri;
	}

	/**
	 * Set the Reported URI. The File Path is Not Changed.
	 * 
	 * @see Resource#setURI(String)
	 * @param URI The Resource Descriptor
	 */
	@Override
	public void setURI(String URI) {
		this.uri = URI;
	}

	/**
	 * Get an InputStream Which is Monitored and Listening to Read
	 * Events from the File.
	 * 
	 * @see Resource#getReadStream()
	 * 
	 * @throws IOException If the File Cannot Be Opened
	 * @return A MonitoredInputStream Object
	 */
	@Override
	public MonitoredInputStream getReadStream() throws IOException {
		// The expected size is the file length when it is opened.
		return new MonitoredInputStream(new FileInputStream(file), file.length(), readListener);
	}

	/**
	 * Get an OutputStream Which Replaces the Contents of the File. The
	 * Parent Directory Must Already Exist.
	 * 
	 * @see Resource#getWriteStream()
	 * 
	 * @throws IOException If the File Cannot Be Opened for Writing
	 * @return A FileOutputStream Object
	 */
	@Override
	public OutputStream getWriteStream() throws IOException {
		return new FileOutputStream(file);
	}

	/**
	 * Get the Size of the File
	 * 
	 * @see Resource#getSize()
	 * @return The File Length in Bytes, 0 if It Does Not Exist
	 */
	@Override
	public long getSize() throws IOException {
		return file.length();
	}

	/**
	 * Set the Listener for Read Progress Events
	 * 
	 * @see MonitoredInputStream.Listener
	 * 
	 * @param listener The Specified Read Listener
	 */
	@Override
	public void setReadProgressListener(MonitoredInputStream.Listener listener) {
		readListener = listener;
	}

	/**
	 * @see Resource#canRead()
	 * @return Whether the File Exists and Can Be Read
	 */
	@Override
	public boolean canRead() {
		return file.exists() && file.canRead();
	}

	/**
	 * @see Resource#canWrite()
	 * @return Whether the File Can Be Written, or Created in its Directory
	 */
	@Override
	public boolean canWrite() {
		if (file.exists()) return file.canWrite();

		File parent = file.getAbsoluteFile().getParentFile();
		return parent != null && parent.isDirectory() && parent.canWrite();
	}

	/**
	 * Close the Resource. Streams Are Owned by Their Callers, So There is
	 * Nothing to Release.
	 * 
	 * @see Resource#close()
	 */
	@Override
	public void close() {}

	/**
	 * Get the Name of the File (The Final Segment of the Path)
	 * 
	 * @see FileResource#getName()
	 * @return The File Name
	 */
	@Override
	public String getName() {
		return file.getName();
	}

	/**
	 * Get the File Path
	 * 
	 * @see FileResource#getPath()
	 * @return The Absolute Path Given to the Constructor
	 */
	@Override
	public String getPath() {
		return path;
	}

	/**
	 * Get the Last Modified Time of the File
	 * 
	 * @see FileResource#getLastModifiedTime()
	 * @return Milliseconds Since the Epoch, 0 if It Does Not Exist
	 */
	@Override
	public long getLastModifiedTime() {
		return file.lastModified();
	}

	/**
	 * @see FileResource#exists()
	 */
	@Override
	public boolean exists() {
		return file.exists();
	}

	/**
	 * Delete the File
	 * 
	 * @see FileResource#delete()
	 * @return Whether the File Was Deleted
	 */
	@Override
	public boolean delete() {
		return file.delete();
	}

	/**
	 * @see Comparable#compareTo(Object)
	 */
	@Override
	public int compareTo(Resource another) {
		// Two files compare by path. Against any other Resource type, this one compares as
		// greater (1), as AssetResource does.
		if (another instanceof CacheFileResource) {
			return path.compareTo(((CacheFileResource) another).path);
		} else return 1;
	}

	/**
	 * Get the URI (Decoders Put Resources Into Their Error Messages)
	 * 
	 * @return The Reported URI
	 */
	@Override
	public String toString() {
		return uri;
	}

}
