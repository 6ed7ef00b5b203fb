/*
 * Keeps a disk cache of resources, each stored in the cache directory under the MD5 hash of its
 * URI plus a .cache extension, and tracks the stored files in a serialized index that is written
 * back after every change. The constructor creates the directory and loads the index, rebuilding
 * it from the directory listing when it cannot be read. write copies a resource in after reserving
 * space by deleting files from the front of the index, load and contains look files up by the
 * hashed path, and onLoadFailure drops a bad entry from both disk and index.
 */
package ie.ralvolin.game.asset.resource;

import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.core.io.file.FileIO;
import ie.ralvolin.game.core.io.file.FileResource;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.Hash;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Resource Loaders abstract the task of reading remote or database assets
 * into a local copy on disk in a temporary directory for decoding.
 */
public class CacheResourceLoader implements ResourceLoader {

    private static final String TAG = "Cache Resource Loader";

    public static final String DEFAULT_CACHE_DIR = "cache";
    public static final String FILE_EXTENSION = ".cache";
    public static final String IDENTIFIER_HASH_ALGORITHM = "MD5";
    /**
     * Evaluates to 1,209,600,000 milliseconds, which still fits in int arithmetic before being
     * widened to long.
     */
    public static final long DEFAULT_CACHE_EXPIRE = 1000 * 60 * 60 * 24 * 14; // 2 weeks

    private static final String CACHE_INDEX_FILE = "cache.index";

    private String cacheDirectory;
    private FileIO fileIO;
    private List<IndexEntry> index;

    public CacheResourceLoader(FileIO fileIO) {
        this(fileIO, DEFAULT_CACHE_DIR);
    }

    public CacheResourceLoader(FileIO fileIO, String directory) {

        this.cacheDirectory = directory;
        this.fileIO = fileIO;

        fileIO.createDirectory(cacheDirectory);

        index = loadIndex();
    }

    public boolean contains(String uri) {

        FileResource cacheEntry = fileIO.getFile(pathForURI(uri));

        // Presence is judged only by whether the hashed file is readable; the index is not
        // consulted.
        return cacheEntry.canRead();
    }

    public Resource load(String uri) throws IOException {

        String path = pathForURI(uri);
        Resource r = null;

        // Null only when the hash algorithm is unavailable, since pathForURI swallows that
        // exception.
        if (path == null) {
            throw new IOException("Unable to Generate File Path for URI");
        }

        if (contains(uri)) {
            r = fileIO.getFile(path);
            r.setURI(uri);
        }

        return r;
    }

    public void onLoadFailure(String uri) {

        // Invalidate the underlying cache entry
        if (contains(uri)) {
            Logger.error("Cache Asset Loader", "Purging Cache Entry for URI: " + uri);
            String path = pathForURI(uri);
            fileIO.deleteFile(path);

            // Removes every index entry with this path, not just the first, before persisting the
            // shortened index.
            Iterator<IndexEntry> iter = index.iterator();
            while (iter.hasNext()) {
                if (path.equals(iter.next().path)) {
                    iter.remove();
                }
            }
            saveIndex();
        }
    }

    private String pathForURI(String uri) {

        String path = null;

        try {
            // With the default directory a URI maps to cache, a separator, its hash and .cache, so
            // the same URI always resolves to the same file.
            path = cacheDirectory + File.separator + Hash.generate(uri, IDENTIFIER_HASH_ALGORITHM) + FILE_EXTENSION;
        } catch (NoSuchAlgorithmException e) {
        }

        return path;
    }

    private List<IndexEntry> loadIndex() {

        List<IndexEntry> entries;

        try {
            entries = loadIndex(fileIO.getFile(cacheDirectory + File.separator + CACHE_INDEX_FILE).getReadStream());
        } catch (IOException e) {
            Logger.debug(TAG, "Unable to load cache index, generating new index file...");
            // The field is assigned before saveIndex because saveIndex writes the field, not a
            // local list; the constructor then assigns the same list again.
            index = generateIndex();
            saveIndex();
            entries = index;
        } catch (ClassNotFoundException | ClassCastException e2) {
            Logger.debug(TAG, "Unable to load cache index, generating new index file...");
            index = generateIndex();
            saveIndex();
            entries = index;
        }

        return entries;
    }

    private List<IndexEntry> generateIndex() {

        List<IndexEntry> entries = new ArrayList<IndexEntry>();

        try {
            FileResource[] files = fileIO.listFiles(cacheDirectory);

            // Sort files by size, largest first
            Arrays.sort(files, new Comparator<FileResource>() {
                @Override
                public int compare(FileResource lhs, FileResource rhs) {

                    int compare = 0;

                    try {
                        // A larger rhs gives a positive result, putting bigger files first; a size
                        // that cannot be read compares as equal.
                        compare = (int) (rhs.getSize() - lhs.getSize());
                    } catch (IOException e) {
                        Logger.error("Cache Resource Loader", "Unable to get cache file size: " + e);
                    }

                    return compare;
                }
            });

            for (int i = 0; i < files.length; i++) {
                 entries.add(new IndexEntry(files[i].getPath(), files[i].getSize()));
            }

        } catch (IOException e) {
            Logger.error("Cache Resource Loader", "Unable to list contents of cache directory " + e);
        }

        return entries;
    }

    public static List<IndexEntry> loadIndex(InputStream inputStream) throws IOException, ClassNotFoundException {

        List<IndexEntry> entries = new ArrayList<IndexEntry>();

        ObjectInputStream ois = null;

        try {
            ois = new ObjectInputStream(inputStream);
            Object result = ois.readObject();
            // The cast is unchecked; an object that is not a list fails here with
            // ClassCastException, which the private loader answers by regenerating the index.
            entries = (List<IndexEntry>) result;

            // Sort the entries on load
            Collections.sort(entries);

            Logger.debug(TAG, "Got " + entries.size() + " Entries from Cache Index");
        } finally {
            // Both streams are closed even when reading fails; ois is still null if the stream
            // header could not be read.
            if (ois != null) {
                ois.close();
            }
            inputStream.close();
        }

        return entries;
    }

    private void saveIndex() {
        // Write failures are logged rather than propagated, so callers carry on with the in-memory
        // index.
        try {
            saveIndex(fileIO.getFile(cacheDirectory + File.separator + CACHE_INDEX_FILE).getWriteStream(), index);
        } catch (IOException e) {
            Logger.wtf(TAG, e);
        }
    }

    public static void saveIndex(OutputStream outputStream, List<IndexEntry> entries) {

        try {
            ObjectOutputStream oos = new ObjectOutputStream(outputStream);
            oos.writeObject(entries);
            oos.flush();
            // The caller's stream is closed only after a successful write; on failure it is left
            // open and the error is logged.
            outputStream.close();
        } catch (IOException e) {
            Logger.wtf(TAG, e);
        }
    }

    private void addIndexEntry(String path, long size) {
        index.add(new IndexEntry(path, size));
        saveIndex();
    }

    /**
     * Deletes indexed files from the front of the list until the shortfall is covered; loaded
     * entries are sorted oldest first, a regenerated index is largest first, and new entries go at
     * the end. For example, with 100 bytes free and a 300-byte request the shortfall is 200, and
     * deleting entries of 150 and 80 leaves -30, which stops the loop.
     */
    private void reserve(long size) {

        if (fileIO.getAvailableSpace() < size) {

            long remaining = size - fileIO.getAvailableSpace();
            Iterator<IndexEntry> iter = index.iterator();
            IndexEntry entry;

            while (iter.hasNext() && remaining > 0) {

                entry = iter.next();

                remaining -= entry.size;
                fileIO.deleteFile(entry.path);

                iter.remove();
            }

            saveIndex();
        }
    }

    public void write(Resource resource) throws IOException {

        InputStream is = resource.getReadStream();
        long size = resource.getSize();
        String path = pathForURI(resource.getURI());
        OutputStream os = null;

        // Prepare the cache by reserving the space required by the file
        reserve(size);

        try {
            os = fileIO.getFile(path).getWriteStream();

            // Resource is of Unknown Size, copy in chunks
            byte[] buf = new byte[1024];
            int len;

            while ((len = is.read(buf)) != -1 ) {
                os.write(buf, 0, len);
            }

            os.close();
            // Clearing os marks the copy as complete, so the catch block deletes only a partially
            // written file.
            os = null;
        } catch (IOException e) {
            if (os != null) {
                IOUtils.closeQuietly(os);
                fileIO.deleteFile(path);
            }
            throw e;
        } finally {
            is.close();
        }

        // Indexed only after a complete copy, so a failed write leaves no entry.
        addIndexEntry(path, size);
    }

    /**
     * Stored as the index records; ordering by creation time makes the sort on load put the oldest
     * entries first, and reserve evicts those first.
     */
    private static class IndexEntry implements Comparable<IndexEntry>, Serializable {

        public String path;
        public long size;
        public Date created;

        public IndexEntry() {}

        public IndexEntry(String path, long size) {
            this.path = path;
            this.size = size;
            this.created = new Date();
        }

        @Override
        public int compareTo(IndexEntry another) {
            return created.compareTo(another.created);
        }
    }
}
