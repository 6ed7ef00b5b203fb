package ie.ralvolin.game.asset.resource;

import java.util.Map;
import java.util.TreeMap;

/**
 * The Resource Loader Factory allows clients to register different resource loaders
 * for different URI schemes. The scheme is the part of a URI before "://"; URIs
 * without one are served by the loader registered under the empty scheme.
 */
public class LoaderFactory {

    private static final String SCHEME_SEPARATOR = "://";
    public static final String SERVICE_NAME = "ResourceLoaderFactory";

    private Map<String, ResourceLoader> loaders;

    public LoaderFactory() {
        loaders = new TreeMap<String, ResourceLoader>();
    }

    public static String stripScheme(String uri) {

        int index = uri.indexOf(SCHEME_SEPARATOR);
        String target = uri;

        if (index != -1) {
            target = uri.substring(index + SCHEME_SEPARATOR.length());
        }

        return target;
    }

    /**
     * Returns null when no loader is registered for the scheme.
     */
    public ResourceLoader loader(String uri) {

        String scheme = "";

        int index = uri.indexOf(SCHEME_SEPARATOR);

        if (index != -1) {
            scheme = uri.substring(0, index);
        }

        return loaders.containsKey(scheme) ? loaders.get(scheme) : null;
    }

    /**
     * A later registration replaces the loader for the same scheme. The TreeMap rejects a null
     * scheme.
     */
    public void register(String scheme, ResourceLoader loader) {
        loaders.put(scheme, loader);
    }
}
