/*
 * Sets FAILED on each touch event while the InputLabel lacks focus; with focus it leaves the state
 * alone, FAILED being the only state this class sets.
 */
package ie.ralvolin.game.graphics.view.touch;

import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.graphics.view.InputLabel;

public class CursorPositioningRecognizer extends GestureRecognizer {
	
	private InputLabel label;
	
	public CursorPositioningRecognizer(InputLabel label) {
		
		this.label = label;
		
	}

	@Override
	public void handleTouchEvent(Input.TouchEvent event) {
		
		if (!label.isFocused()) { setState(State.FAILED); }
		
	}

}
