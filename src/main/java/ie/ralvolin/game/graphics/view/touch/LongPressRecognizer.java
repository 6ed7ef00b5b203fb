/*
 * Reports a press held in place. A down starts a timer that update, driven through IComponent,
 * advances by delta until pressTime, and then onLongPressTriggered is called with the current
 * position. The press ends on release or on a move beyond slopDistance; either ending calls
 * onLongPressReleased if the trigger fired and onLongPressCanceled otherwise. Touch events are
 * ignored when no listener was given.
 */
package ie.ralvolin.game.graphics.view.touch;

import ie.ralvolin.game.component.IComponent;
import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.view.View;

public class LongPressRecognizer extends GestureRecognizer
	implements IComponent {
	
	private float downTime = 0, pressTime = 0, slopDistance = 0;
	
	private Vector2 initial = new Vector2(), current = new Vector2();
	
	
	public interface Listener {
		
		void onLongPressTriggered(LongPressRecognizer recognizer, Vector2 point);
		void onLongPressReleased(LongPressRecognizer recognizer);
		void onLongPressCanceled(LongPressRecognizer regonizer);
		
	}
	
	private Listener listener = null;
	private boolean didTrigger = false;
	
	public LongPressRecognizer(View parent, Listener listener, float pressTime) {
		
		slopDistance = parent.slopDistance();
		this.pressTime = pressTime; 
		
		this.listener = listener;
		
	}

	@Override
	public void handleTouchEvent(Input.TouchEvent event) {
		
		if (listener != null) {
		
			current.copy(event);
			
			if (event.type == Input.TouchEvent.TOUCH_DOWN) {
				
				initial.copy(event);
				downTime = 0;
				
				setEnabled(true);
				setState(State.BEGAN);
				
				didTrigger = false;
				
			} else if (event.type == Input.TouchEvent.TOUCH_DRAG) {
				
				// Strictly greater, so a move exactly slopDistance away keeps the press.
				if (initial.distance(event) > slopDistance) {
					
					setEnabled(false);
					
					downTime = 0;
					setState(State.FAILED);
					
					if (didTrigger) {
						listener.onLongPressReleased(this);            
					} else {
						listener.onLongPressCanceled(this);
					}
					didTrigger = false;
				}        
			} else if (event.type == Input.TouchEvent.TOUCH_UP) {
				
				setEnabled(false);
				setState(State.RECOGNIZED);
				
				if (didTrigger) {
					listener.onLongPressReleased(this);            
				} else {
					listener.onLongPressCanceled(this);
				}
				didTrigger = false;
			}
			
		}
		
	}

	/**
	 * The slop test on moves always applies.
	 */
	@Override
	public void ignoreSlop(boolean ignore) { /* No Op */ }

	@Override
	public boolean update(double delta) {
		
		boolean result = true;
		// With pressTime 0.5 and delta 0.2 per call, calls one to three raise downTime to about
		// 0.6 and return false; the fourth sees 0.6 >= 0.5, fires and returns true.
		if(downTime >= pressTime) {
			setEnabled(false);
			didTrigger = true;
			listener.onLongPressTriggered(this, current);
			// Reset so that another trigger needs pressTime more of accumulated delta.
			downTime = 0;
		} else {
			downTime += delta;
			result = false;
		}
		
		return result;
	}

	@Override
	public int compareTo(IComponent another) {
		return 0;
	}

	@Override
	public boolean isEnabled() {
		return enabled();
	}

	@Override
	public int getUpdateOrder() {
		return 0;
	}
	
}
