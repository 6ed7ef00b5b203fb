package ie.ralvolin.game.graphics.layout;

import ie.ralvolin.game.graphics.animation.Animation;

import java.util.HashSet;
import java.util.Set;

/**
 * This Class is used to make the injection of Animation Elements into Layout Files easy.
 */
public class AnimationInjector {
	
	/**
	 * This is a HashSet, so packages are searched in no fixed order. If two registered packages
	 * hold a class with the same simple name, either one may be returned.
	 */
	private static Set<Package> packages = new HashSet<Package>();
	
	static {
		//Add the Animations Package of the Library.
		addPackage(Animation.class.getPackage());
	}
	
	protected static boolean packageContainsAnimationClass(String className, Package p) {
		boolean found = false;
		try {
			// If a class exists under this name but does not extend Animation, asSubclass throws
			// ClassCastException. That exception is not caught here and reaches the caller.
			Class.forName(p.getName() + "." + className).asSubclass(Animation.class);
			found = true;
		} catch(ClassNotFoundException e) {
			//The Class doesnt exist in this Package.
		}
		
		return found;
	}
	
	public static boolean contains(String name){
		//Iterate the known Animation Packages and Search for the Class.
		for(Package p : packages) {
			if(packageContainsAnimationClass(name, p)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static void addPackage(Package animationPackage) {
		packages.add(animationPackage);
	}
	
	public static Class<? extends Animation> getAnimationClass(String name) throws ClassNotFoundException {
		//Iterate the known Animation Packages and Search for the Class.
		Class<? extends Animation> animation = null;
		for(Package p : packages) {
			if(packageContainsAnimationClass(name, p)) {
				animation = Class.forName(p.getName() + "." + name).asSubclass(Animation.class);
				break;
			}
		}
		
		if(animation == null) {
			// This exception carries no message. It is thrown only when no registered package
			// holds the name.
			throw new ClassNotFoundException();
		}
		
		return animation;
	}
}
