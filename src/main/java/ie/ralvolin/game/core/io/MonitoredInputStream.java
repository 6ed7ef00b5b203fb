package ie.ralvolin.game.core.io;

import ie.ralvolin.game.core.logging.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * A Simple Filter Class which Wraps an InputStream and Publishes Events
 * Notifying About the Reading Progress
 * 
 */
public class MonitoredInputStream extends InputStream {
	/**
	 * Logger Tag
	 */
	public static final String TAG = "MonitoredInputStream";

	/**
	 * Listener Interface for Notifying About Events
	 * 
	 */
	public interface Listener {

		/**
		 * Event Published When There is an Update to the Progress of the
		 * Stream. This may be called for single bytes being read, for
		 * blocks of bytes being read, or for a number of bytes that have
		 * been skipped.
		 * 
		 * @param stream The MonitoredInputStream Object Which Called the Event
		 * @param expected The Number of Bytes Expected to be Read
		 * @param actual The Actual Total of Bytes Read to That Point
		 */
		public void onProgressUpdated(MonitoredInputStream stream, long expected, long actual);

	}
	
	/**
	 * The InputStream Which This Object Wraps
	 */
	private InputStream stream;
	
	/**
	 * The Number of Bytes Expected to Be Read
	 */
	private long expected;
	
	/**
	 * The Total Number of Bytes Read
	 */
	private long read;

	/**
	 * The Value of Bytes Read at the Mark
	 */
	private long mark;
	
	/**
	 * Have Exceptions Been Thrown During Publishing
	 */
	private boolean exceptionWasThrown;

	/**
	 * Single Listener Object Which Will Receive Notifications
	 */
	private Listener listener;
	
	/**
	 * @see MonitoredInputStream#MonitoredInputStream(InputStream, long, Listener)
	 */
	public MonitoredInputStream(InputStream stream, long expected) {
		// With no listener, progress is still counted but nothing is published until setListener
		// is called.
		this(stream, expected, null);
	}

	/**
	 * Default Constructor, Set the InputStream Object to Wrap, the Number of Expected Bytes
	 * and the Listener to Receive Notifications of Read Progress
	 * 
	 * @param stream The InputStream Object the MonitoredInputStream is Wrapping
	 * @param expected The Number of Bytes Expected to be Read
	 * @param listener The Listener to Receive Notifications
	 */
	public MonitoredInputStream(InputStream stream, long expected, Listener listener) {
		// The expected count is only passed to the listener, never checked against the total read,
		// so the total can go past it.
		this.stream = stream;
		this.expected = expected;
		this.listener = listener;
		this.exceptionWasThrown = false;
	}

	/**
	 * @see InputStream#mark(int)
	 */
	@Override
	public void mark(int readLimit) {
		// Call Wrapped Super
		stream.mark(readLimit);
		
		// Save Mark
		mark = read;
	}

	/**
	 * @see InputStream#reset()
	 */
	@Override
	public void reset() throws IOException {
		// Call Wrapped Super
		stream.reset();

		// Reset Read Total to Mark
		read = mark;
	}

	/**
	 * Set the Listener to Receive Notifications
	 * 
	 * @param proxy The Listener
	 */
	public void setListener(Listener proxy) {
		this.listener = proxy;
	}

	/**
	 * @see InputStream#read()
	 */
	public int read() throws IOException {
		// A return of -1 marks the end of the stream and is not counted as a byte.
		int value = stream.read();

		// Only Count Bytes Actually Read, Not the End of the Stream
		if (value != -1) updateProgress(1);
		
		return value;
	}

	/**
	 * @see InputStream#read(byte[], int, int)
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		// Read from the Stream
		int size = stream.read(b, off, len);

		// Update Input Progress
		updateProgress(size > 0 ? size : 0);

		// At the end of the stream the -1 is returned unchanged, and progress is updated with 0,
		// which publishes no event.
		return size;
	}

	/**
	 * @see InputStream#skip(long)
	 */
	public long skip(long n) throws IOException {
		// Skip in the Stream
		long size = stream.skip(n);
		
		// Update Input Progress
		updateProgress(size);
		
		// A skip of 0 bytes publishes no event, because updateProgress ignores counts that are not
		// positive.
		return size;
	}
	
	/**
	 * @see InputStream#markSupported()
	 */
	@Override
	public boolean markSupported() {
		// mark and reset delegate to the wrapped stream and also save or restore the read total,
		// so progress rewinds together with the stream.
		return stream.markSupported();
	}

	/**
	 * @see InputStream#available()
	 */
	@Override
	public int available() throws IOException {
		return stream.available();
	}

	/**
	 * @see InputStream#close()
	 */
	@Override
	public void close() throws IOException {
		stream.close();
	}
	
	/**
	 * Update Read Progress
	 * 
	 * @param bytes The Number of Bytes Read
	 */
	private void updateProgress(long bytes) {
		// If Bytes Were Actually Read
		if (bytes > 0) {
			// Increment Total
			read += bytes;
			
			// Dispatch to Single Listener
			if (listener != null) {
				// A failing listener never interrupts reading; its RuntimeException is caught
				// here.
				try {
					listener.onProgressUpdated(this, expected, read);
				}
				catch (RuntimeException e) {
					// Only the first failure is logged. The flag is never cleared, so every later
					// failure is swallowed silently.
					if (exceptionWasThrown == false) Logger.wtf(TAG, e);
					exceptionWasThrown = true;
				}
			}
		}
	}
	
}
