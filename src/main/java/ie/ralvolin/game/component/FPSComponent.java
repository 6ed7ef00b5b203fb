/*
 * Counts update calls and sums their deltas between loadContent and unloadContent, then logs the
 * average frame rate tagged with the manager's class name; it never draws or consumes touches.
 */
package ie.ralvolin.game.component;

import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.core.logging.Logger;

/**
 * Utility component to provide information about FPS being measured within updates
 *
 */
public class FPSComponent extends DrawableComponent{

	private static final String TAG = "FPS - ";
	private long frames;
	private float time;
	
	public FPSComponent(IComponentManager parent) {
		super(parent, true);
	}
	
	
	@Override
	public void loadContent(){
		frames = 0;
		time = 0;
		
		Logger.info(TAG + getManager().getClass().getSimpleName(), "Starting FPS Measurements");
	}
	
	@Override
	public boolean update(double delta) {
		frames++;
		time += delta;
		return false;
	}

	@Override
	public void draw() {	
	}

	@Override
	public boolean handleTouchEvent(Input.TouchEvent event) {
		return false;
	}

	@Override
	public void unloadContent(){
		// Float division: 600 updates over 10.0 seconds logs 60.0.
		Logger.info(TAG + getManager().getClass().getSimpleName(), "Average FPS: " + (frames / time));
	}
}
