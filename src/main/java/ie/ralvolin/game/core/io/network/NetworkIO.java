package ie.ralvolin.game.core.io.network;

public class NetworkIO {

	/**
	 * Initializes a new HTTPResource for use in the suite
	 * @param uri the URL to target
	 * @return the initialized Resource
	 */
	public HTTPResource getHTTPResource(String uri) {
		// Each call returns a new resource; nothing is shared or cached.
		return new HTTPResource(uri);
	}
}
