/*
 * Reuses objects to cut down on allocation: getObject hands back the most recently freed object or
 * asks the factory for a new one, and free returns objects to the pool. Every method is
 * synchronized on the pool, so threads can share one instance.
 */
package ie.ralvolin.game.core.utilities;

import java.util.ArrayList;
import java.util.List;

public class ObjectPool<T>
{
	public interface ObjectFactory<T>
	{
		public T create();
	}

	private ArrayList<T> freeObjects;
	private final ObjectFactory<T> factory;
	private final int maxSize;

	public ObjectPool(ObjectFactory<T> factory, int maxSize)
	{
		this.factory = factory;
		this.maxSize = maxSize;
		freeObjects = new ArrayList<T>();
	}

	public synchronized T getObject()
	{
		// Takes from the end of the list, so reuse is last-in first-out. A stored null also leads
		// to a fresh factory object.
		T object = freeObjects.isEmpty() ? null : freeObjects.remove(freeObjects.size() - 1);
		return object == null ? factory.create() : object;
	}

	public synchronized void free(T object)
	{
		// Once maxSize objects are held, further freed objects are not kept. With maxSize 0,
		// nothing is ever pooled.
		if (freeObjects.size() < maxSize)
		{
			freeObjects.add(object);
		}
	}

	public synchronized void drain(List<T> objects)
	{
		for (int i = 0, len = objects.size(); i < len; i++)
		{
			free(objects.get(i));
		}

		// Clears the caller's list once every element has been offered to the pool, including
		// elements dropped because the pool was full.
		objects.clear();
	}
}
