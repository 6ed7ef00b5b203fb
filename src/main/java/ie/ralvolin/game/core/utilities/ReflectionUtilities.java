/*
 * Resolves dot-separated paths such as "world.player.hp" against an object graph. Each segment is
 * read as a key when the current object is a Map, and otherwise as a field declared on the
 * object's runtime class, using setAccessible to reach private fields. getField returns the value
 * at the end of the path. getMethod resolves all but the last segment the same way, then binds the
 * named method to the object reached. Failures are logged and produce null rather than an
 * exception.
 */
package ie.ralvolin.game.core.utilities;

import ie.ralvolin.game.core.logging.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class ReflectionUtilities
{
	public static Object getField(String selector, Object object)
	{
		return getField(selector.split("\\."),0,object);
		
	}
	
	private static Object getField(String[] fields,int index,Object object)
	{
		// When every segment has been used, the current object is the result; a path that resolves
		// fully to null also returns null.
		if (index != fields.length)
		{
			String field = fields[index];
			
			if (object instanceof Map)
			{
				Map<?, ?> map = (Map<?, ?>) object;

				Object fieldValue = (map.get(field));

				// A missing key, or a key mapped to null, ends the walk with null.
				return fieldValue != null ? getField(fields, ++index, fieldValue) : null;
			}
			else
			{
				try
				{
					// getDeclaredField finds only fields declared on that exact class, not on its
					// superclasses. A null value from an earlier field also ends up in the catch
					// through getClass.
					Field fieldObject = object.getClass().getDeclaredField(field);
					fieldObject.setAccessible(true);
					return getField(fields, ++index, fieldObject.get(object));
				}
				catch(Exception e)
				{
					Logger.error("Reflection", "Failed to extract field " + field + " from object " + object + " ( " + e + " )");
					return null;
				}
			}
		}
		
		return object;
	}
	
	public static Method getMethod(String selector, Object object)
	{
		return getMethod(selector.split("\\."),0,object);
		
	}
	
	private static Method getMethod(String[] fields,int index,Object object)
	{
		// Unlike getField, the final segment is a method, so it is handled before the map or field
		// steps.
		String field = fields[index];
		
		if(index == fields.length - 1)
		{
			try
			{
				Class<?> ownerClass = object.getClass();
				
				java.lang.reflect.Method[] methods = ownerClass.getDeclaredMethods();
				
				// The last segment must contain "(": "player.jump()" looks up "jump". Without "("
				// the substring throws, and the exception is caught and logged.
				field = field.substring(0,field.indexOf("("));

				for (int i = 0; i < methods.length; i++)
				{
					// Matches on the name alone, so parameter lists are ignored and the first
					// declared method with that name is bound.
					if(methods[i].getName().equals(field))
					{
						methods[i].setAccessible(true);
						
						return new Method(methods[i],object);
					}
				}
			}
			catch(Exception e)
			{
				Logger.error("Reflection", "Failed to extract field " + field + " from object " + object + " ( " + e + " )");
			}
		}
		else
		{
			if (object instanceof Map)
			{
				Map<?, ?> map = (Map<?, ?>) object;

				Object fieldValue = (map.get(field));

				return fieldValue != null ? getMethod(fields, ++index, fieldValue) : null;
			}
			else
			{
				try
				{
					Field fieldObject = object.getClass().getDeclaredField(field);
					fieldObject.setAccessible(true);
					return getMethod(fields, ++index, fieldObject.get(object));
				}
				catch(Exception e)
				{
					Logger.error("Reflection", "Failed to extract field " + field + " from object " + object + " ( " + e + " )");
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Pairs a reflected method with the object it was found on, so it can later be invoked without
	 * passing the target again.
	 */
	public static class Method
	{
		public final java.lang.reflect.Method method;
		public final Object object;
		
		public Method(java.lang.reflect.Method method,Object object)
		{
			this.method = method;
			this.object = object;
		}
		
		public Object invoke(Object ... args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
		{
			return method.invoke(object, args);
		}
	}
}
