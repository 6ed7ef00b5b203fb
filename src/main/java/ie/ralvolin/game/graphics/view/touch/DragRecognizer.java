/*
 * Tracks a drag by one pointer, keeping start, previous and current positions in vectors that
 * DirectionalDragRecognizer also uses. A down records the start. The first move at least
 * slopDistance away (or any move when ignoreSlop is set) calls onDragStart if the state is
 * POSSIBLE or BEGAN, and every such move calls onDrag and leaves the state CHANGED. Any event
 * other than a move ends the gesture: onDragEnd and ENDED if it reached CHANGED, FAILED otherwise;
 * the pointer is then cleared.
 */
package ie.ralvolin.game.graphics.view.touch;

import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.view.View;

public class DragRecognizer extends GestureRecognizer {
	
	public interface DragEventListener {
		
		void onDragStart(DragRecognizer recognizer, Vector2 position);
		
		void onDrag(DragRecognizer recognizer, Vector2 previous, Vector2 current);
		
		void onDragEnd(DragRecognizer recognizer);
		
	}

	protected Vector2 initial = new Vector2();
	protected Vector2 previous = new Vector2();
	protected Vector2 current = new Vector2();
	
	protected float slopDistance = 0;
	
	protected Publisher<DragEventListener> publisher = new Publisher<DragEventListener>();
	
	/**
	 * -1 when no pointer is tracked; the next event of any type then restarts the gesture.
	 */
	private int pointer = -1;
	private View view;
	
	public DragRecognizer(View view, DragEventListener listener) {
		
		slopDistance = view.slopDistance();
		
		if (listener != null) {		
			publisher.registerListener(listener);
		}
		
		this.view = view;
		
	}
	
	public DragRecognizer(View view) {
		
		this(view, null);
		
	}

	@Override
	public void handleTouchEvent(Input.TouchEvent event) {
		
		current.copy(event);
		
		 // The start is recorded without changing state; onDragStart below fires from POSSIBLE,
		 // or from BEGAN when the first event seen was a move (its down went to a click
		 // recognizer that has failed), which is claimed so the view keeps the touch.
		 if (event.type == Input.TouchEvent.TOUCH_DOWN || pointer == -1) {
			
			initial.copy(previous.copy(event));
			pointer = event.pointer;
			if (event.type == Input.TouchEvent.TOUCH_DRAG) setState(State.BEGAN);
			
		} else if (event.type != Input.TouchEvent.TOUCH_DRAG) {
			
			if (state == State.CHANGED) {
				
				for (DragEventListener listener : getDragEventPublisher().getListeners()) {
					
					listener.onDragEnd(this);
					
				}
				
				setState(State.ENDED);
				
			} else {
				
				setState(State.FAILED);
				
			}
			
			pointer = -1;
			previous.copy(event);
			
		} else {
			
			// A move from another pointer cancels the gesture but keeps the tracked pointer, so
			// later moves of the first pointer still reach the code below.
			if(pointer != event.pointer) {
				
				setState(State.CANCELLED);
				return;
				
			}
			
			 // With slopDistance 10 and a start at (0,0), a move to (6,8) is exactly 10 away and
			 // starts the drag; a move to (6,7) does not.
			 if (ignoreSlop || (current.distance(initial) >= slopDistance)) {
			 
				 if (state == State.POSSIBLE || state == State.BEGAN) {
				 
					setState(State.BEGAN);
					
					for (DragEventListener listener : getDragEventPublisher().getListeners()) {
						
						listener.onDragStart(this, event);
						
					}
					
				}
				
				for (DragEventListener listener : getDragEventPublisher().getListeners()) {
					
					listener.onDrag(this, previous, current);
					
				}
				
				setState(State.CHANGED);
			
			}		
			
			previous.copy(event);
			
		}
		
		previous.copy(event);
		
	}
	
	public Publisher<DragEventListener> getDragEventPublisher() {
		
		return publisher;
		
	}
	
	public View getView() { return view; }

}
