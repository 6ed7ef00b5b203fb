/*
 * Holds an ordered list of listeners of any type. In unique mode each listener appears at most
 * once; otherwise duplicates are kept.
 */
package ie.ralvolin.game.core.utilities;

import java.util.ArrayList;
import java.util.List;

public class Publisher<T>
{
	private List<T> listeners = new ArrayList<T>();
	private boolean unique = true;
	
	public Publisher(boolean unique) { this.unique = unique; }
	
	public Publisher(){ this(true); }
	
	public void registerListener(T listener)
	{
		// In unique mode a listener that registers again is moved to the end of the list instead
		// of being added twice.
		if(unique) listeners.remove(listener);
		
		listeners.add(listener);
	}
	
	/**
	 * Returns a snapshot for iterating while listeners register or unregister; getListeners, by
	 * contrast, returns the live list.
	 */
	public List<T> listenerCopy() { return new ArrayList<T>(listeners); }
	
	/**
	 * List.remove drops only the first match, so with unique off, one call removes just one copy
	 * of a listener.
	 */
	public void unregisterListener(T callback){ listeners.remove(callback); }
	
	public boolean hasListener(T callback){ return listeners.contains(callback); }
	
	public int getListenerCount() { return listeners.size(); }
	
	public List<T> getListeners() { return listeners; }
	
	public T getListener(int index) { return listeners.get(index); }
}
