package ie.ralvolin.game.core.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface Which Defines a Generic Resource Which Can Be Either Read From
 * or Written To.
 * 
 */
public interface Resource extends Comparable<Resource> {

	/**
	 * Unique Descriptor for the Resource. This might be a full URI,
	 * or a file name, or asset index key, or nothing at all.
	 * 
	 * @return The Resource Descriptor
	 */
	String getURI();

	/**
	 * Set the Unique Descriptor for the Resource
	 * 
	 * @param URI The Resource Descriptor
	 */
	void setURI(String URI);

	/**
	 * @return An InputStream For Reading From the Resource
	 * @throws IOException
	 */
	MonitoredInputStream getReadStream() throws IOException;

	/**
	 * @return An OutputStream For Writing to the Resource
	 * @throws IOException
	 */
	OutputStream getWriteStream() throws IOException;

	/**
	 * Get the Size of the Resource in Bytes
	 * 
	 * @return The Size of the Resource
	 * @throws IOException
	 */
	long getSize() throws IOException;

	/**
	 * Set the Read Progress Listener
	 * 
	 * @param listener The Listener to Receive Updates on Reading
	 */
	void setReadProgressListener(MonitoredInputStream.Listener listener);
	
	/**
	 * Get Whether the Resource Can Be Read From
	 * 
	 * @return Whether Resource Can Be Read
	 */
	boolean canRead();

	/**
	 * Get Whether the Resource Can Have Data Written to It
	 * 
	 * @return Whether Resource Can Be Written To
	 */
	boolean canWrite();

	/**
	 * Close Up Any Open Streams or File Pointers
	 */
	void close();

}
