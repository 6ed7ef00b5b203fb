/*
 * Resolves a simple class name to a View subclass by trying each registered package in turn. The
 * package of View is registered when the class loads and addPackage adds more. The set has no
 * order, so if two packages hold the same name, which one wins is not fixed.
 */
package ie.ralvolin.game.graphics.layout;

import ie.ralvolin.game.graphics.view.View;

import java.util.HashSet;
import java.util.Set;

public class ViewInjector {
	
	private static Set<Package> packages;
	
	static {
		
		packages = new HashSet<Package>();
		addPackage(View.class.getPackage());
	}
	
	protected static boolean packageContainsViewClass(String className, Package p){
		boolean found = false;
		
		try{
			// A class that exists but is not a View makes asSubclass throw ClassCastException,
			// which is not caught here.
			Class.forName(p.getName() + "." + className).asSubclass(View.class);
			found = true;
		}catch(ClassNotFoundException e){}
		
		return found;
	}
	
	public static boolean contains(String name){
		
		for(Package p : packages){
			if(packageContainsViewClass(name, p))
				return true;
		}
		
		return false;
	}
	
	public static void addPackage(Package viewPackage){
		ViewInjector.packages.add(viewPackage);
	}
	
	public static Class<? extends View> getViewClass(String name) throws ClassNotFoundException{
		Class<? extends View> view = null;
		
		for(Package p : packages){
			if(packageContainsViewClass(name, p)){
				// The class is looked up again after the check succeeds.
				view = Class.forName(p.getName() + "." + name).asSubclass(View.class);
				break;
			}
		}

		// No registered package held the name, so the exception carries no message.
		if(view == null)
			throw new ClassNotFoundException();
		
		return view;
	}
}
