package ie.ralvolin.game.graphics.view.touch;

import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.view.View;

/**
 * Recognizer subclass that recognizes clicks (taps) on a view.
 * Upon a successful recognition of a click, the recognizer will 
 * fire its associated click event listener's callback and optionally play a sound.
 */

public class ClickRecognizer extends GestureRecognizer {

	public static final String DEFAULT_CLICK_SOUND = "Button";

	public interface OnClickListener {
		void onClick(View view);
	}

	private float scrollSlop = 0;
	private Vector2 initialTouch = new Vector2();
	private Vector2 currentTouch = new Vector2();
	private boolean moved = false;
	
	private OnClickListener listener = null;
	private View view = null;
	
	private String sound = null;
	
	private boolean shouldClick = true;
	
	public ClickRecognizer(OnClickListener listener, View view, String sound) {		
		this.listener = listener;
		scrollSlop = view.slopDistance();
		this.view = view;
		this.sound = sound;
	}
	
	public ClickRecognizer(OnClickListener listener, View view) {
		this(listener, view, DEFAULT_CLICK_SOUND);
	}
	
	/** Sets the sound that should be played when a click is recognized.
	 * Set this to null to play no sound.
	 * 
	 * @param sound The name of the sound to play.
	 */
	
	public void setSound(String sound) { this.sound = sound; }
	
	public String getSound() { return sound; }
	
	@Override
	public void handleTouchEvent(Input.TouchEvent event) {		
		
	
		if (event.type == Input.TouchEvent.TOUCH_DOWN) {
			
			initialTouch.x = event.x;
			initialTouch.y = event.y;
			moved = false;
			
			setState(State.BEGAN);
			
		} else if (event.type == Input.TouchEvent.TOUCH_DRAG) {
			
			// With a slop of 0 any TOUCH_DRAG fails the click, since a distance of 0 already
			// meets 0 >= 0. With ignoreSlop set, movement never fails it.
			if (state == State.BEGAN && !ignoreSlop) {
								
				currentTouch.x = event.x;
				currentTouch.y = event.y;
				
				float distance = initialTouch.distance(currentTouch);
				
				if (distance >= scrollSlop) {
					
					moved = true;
					setState(State.FAILED);
									
				}								
			}		
			
		} else if (event.type == Input.TouchEvent.TOUCH_UP) {
			
			// A click whose finger moved past the slop is not recognized. Any other state, FAILED
			// included (where a recognizer rests between gestures), is first moved to BEGAN, so
			// listeners always see BEGAN before RECOGNIZED.
			if (moved) {
				moved = false;
				return;
			}
			if (state != State.BEGAN) { 
							
				setState(State.BEGAN);
			
			}
			
			setState(State.RECOGNIZED);
			
			// When clicking is turned off the state still reaches RECOGNIZED; only the sound and
			// the callback are skipped.
			if (shouldClick) {
				
				click();
				
			}
			
		}
		
	}
	
	public void setShouldClick(boolean click) {
		
		this.shouldClick = click;
		
	}
	
	public void click() {
		
		if (sound != null) {
			Sound.Play(view.getViewController().getAssetContext(), sound);
		}
		
		if (listener != null) {
			
			listener.onClick(view);
			
		}
		
	}

	@Override
	public void setState(State state) {
		
		// A request for POSSIBLE is turned into FAILED, so this recognizer never goes back to
		// POSSIBLE through setState.
		state = (state == State.POSSIBLE) ? State.FAILED : state;
		
		super.setState(state);
	}
	
}
