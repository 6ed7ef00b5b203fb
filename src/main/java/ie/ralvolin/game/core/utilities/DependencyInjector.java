/*
 * Keeps one process-wide registry that maps an interface or base class to the class chosen to
 * stand in for it; inject fills the registry and request and contains read it back.
 */
package ie.ralvolin.game.core.utilities;

import java.util.HashMap;
import java.util.Map;

public class DependencyInjector
{
	private static Map<Class<?>,Class<?>> associations = new HashMap<Class<?>,Class<?>>();
	
	public static void inject(Class<?> interfaceClass,Class<?> implementationClass)
	{
		// isAssignableFrom also passes when both arguments are the same class, so a class can be
		// registered as its own implementation.
		if(interfaceClass.isAssignableFrom(implementationClass)==false)
			throw new RuntimeException("The class " + implementationClass.getSimpleName() + " is not an concrete implementation of " + interfaceClass.getSimpleName());
		
		// A second inject for the same interface replaces the earlier mapping.
		associations.put(interfaceClass, implementationClass);
	}
	
	public static Class<?> request(Class<?> interfaceClass)
	{
		// Returns null when nothing has been registered for the interface.
		return associations.get(interfaceClass);
	}
	
	public static boolean contains(Class<?> interfaceClass)
	{
		return associations.containsKey(interfaceClass);
	}
}
