package ie.ralvolin.game.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;

/**
 * Static Helpers for Reading Resources
 * 
 */
public class ResourceUtils {

	/**
	 * Read the Whole of a Resource Into a String, Decoded With the Platform
	 * Default Charset. The Read Stream is Closed Afterwards.
	 * 
	 * @param resource The Resource to Read
	 * @return The Contents of the Resource
	 * @throws IOException If the Resource Cannot Be Read
	 */
	public static String getContentsAsString(Resource resource) throws IOException {
		try (InputStream stream = resource.getReadStream()) {
			return IOUtils.toString(stream, Charset.defaultCharset());
		}
	}

}
