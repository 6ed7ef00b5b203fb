/*
 * The contract for a cache of Resources keyed by string identifiers. put returns the resource to
 * write into, and cull removes entries older than an expiry.
 */
package ie.ralvolin.thepryzmanor.core.cache;

import ie.ralvolin.game.core.io.Resource;

import java.io.IOException;
import java.util.List;

public interface Cache {
	
	public boolean contains(String identifier);

	public Resource get(String identifier) throws IOException;

	public List<? extends Resource> getAll() throws IOException;

	public Resource put(String identifier) throws IOException;
	
	public void cull(long expiry);
	
	public void cull();
	
	public long getExpireTime();
	
	public void setExpireTime(long expire);
	
}
