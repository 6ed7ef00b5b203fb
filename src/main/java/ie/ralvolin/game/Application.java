/*
 * Android application base that runs the framework's startup first, then calls the subclass's
 * initialize hook.
 */
package ie.ralvolin.game;

/**
 * Abstract application class.
 * 
 */
public abstract class Application extends android.app.Application 
{

  
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		initialize();
	}
	
	public abstract void initialize();
}
