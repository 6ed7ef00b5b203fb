/*
 * Base for the touch recognizers. It holds the current State, an enabled flag, an ignoreSlop flag
 * for subclasses to consult, and a Publisher of Listener objects. Subclasses receive events
 * through handleTouchEvent and report progress through setState.
 */
package ie.ralvolin.game.graphics.view.touch;

import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.core.utilities.Publisher;

public abstract class GestureRecognizer {
	
	public enum State {
		
		POSSIBLE, BEGAN, CHANGED, ENDED, RECOGNIZED, CANCELLED, FAILED;
		
	}
	
	public interface Listener {
	
		void onStateChange(GestureRecognizer gr, State newState, State oldState);
		
	}
	
	protected boolean ignoreSlop = false;
	
	protected boolean enabled = true;
	
	protected State state = State.POSSIBLE;
	
	protected Publisher<Listener> publisher = new Publisher<Listener>();
	
	public void ignoreSlop(boolean ignore) {
		
		this.ignoreSlop = ignore;
		
	}
	
	public boolean enabled() { return enabled; }

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public Publisher<Listener> getPublisher() { return publisher; }
	
	public abstract void handleTouchEvent(Input.TouchEvent event);
	
	public State state() { return state; }
	
	/**
	 * Listeners hear of a change before the field is written, so state() called inside
	 * onStateChange still returns the old value; setting the current state again notifies no one.
	 */
	public void setState(State state) {
		
		
		if (state != this.state) {
			
			for (int i = 0; i < publisher.getListenerCount(); ++i) {
				
				publisher.getListener(i).onStateChange(this, state, this.state);
				
			}
			this.state = state;
			
		}
		
	}

}
