package ie.ralvolin.game.core.io.file;

import ie.ralvolin.game.core.io.Resource;

/**
 * Convenience Interface Which Extends Resource, To Provide
 * Additional Methods Only Used by File Objects.
 * 
 *
 */
public interface FileResource extends Resource {

	/**
	 * Get the Name of the File or Asset
	 * 
	 * @return The File Name
	 */
	String getName();

	/**
	 * Get the Object Path
	 * 
	 * @return The Object Path
	 */
	String getPath();
	
	/**
	 * Get the Last Modified Time of the Resource
	 *
	 * @return The Last Modified Time
	 */
    long getLastModifiedTime();

	/**
	 * Whether the Resource Exists
	 * 
	 * @return Whether the Resource Exists
	 */
	boolean exists();

	/**
	 * Delete the Resource (If It Can Be Deleted, Do Nothing
	 * Otherwise)
	 * 
	 * @return Whether the Resource Was Deleted
	 */
	boolean delete();

}
