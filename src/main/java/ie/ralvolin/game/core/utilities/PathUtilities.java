/*
 * String checks on file paths that look only at the positions of the last dot and the last slash.
 */
package ie.ralvolin.game.core.utilities;

public class PathUtilities {

	public static String Extension(String filename) {
		int i = filename.lastIndexOf(".");
		// i > 0 excludes a leading dot, so ".config" gives null; "a/b.txt" gives "txt" and "file."
		// gives an empty string.
		return i > 0 && i < filename.length() ? filename.substring(i + 1,
				filename.length()) : null;
	}
	
	public static boolean IsDirectory(String path)
	{
		int startIndex = path.lastIndexOf("/");
		int dotIndex = path.lastIndexOf(".");
		// Treats a path as a directory when it has no dot or its last dot comes before its last
		// slash: "a.b/c" is true and "a/b.txt" is false.
		return dotIndex==-1 || dotIndex<startIndex;
	}

}
