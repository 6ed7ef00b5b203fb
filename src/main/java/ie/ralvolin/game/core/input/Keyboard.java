package ie.ralvolin.game.core.input;

import android.view.KeyEvent;
import android.view.View;

import ie.ralvolin.game.core.utilities.ObjectPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface used to provide support for keyboard based input.
 * 
 *
 */
public class Keyboard implements View.OnKeyListener {
	
	/**
	 * Indexed by raw Android key code, not the translated code. Only codes 1 to 127 are tracked.
	 */
	private boolean[] pressedKeys;
    private ObjectPool<Input.KeyEvent> eventPool;
    
    private List<Input.KeyEvent> newEvents;
    private List<Input.KeyEvent> bufferedEvents;

    public Keyboard(View view) {
    	
    	this.pressedKeys = new boolean[128];
        ObjectPool.ObjectFactory<Input.KeyEvent> factory = new ObjectPool.ObjectFactory<Input.KeyEvent>() {
        	
            @Override
            public Input.KeyEvent create() {
            	
                return new Input.KeyEvent();
            }
        };
        
        this.eventPool = new ObjectPool<Input.KeyEvent>(factory, 100);
        this.newEvents = new ArrayList<Input.KeyEvent>();
        this.bufferedEvents = new ArrayList<Input.KeyEvent>();
        
        view.setOnKeyListener(this);
        // Without focus, including in touch mode, the view would not receive key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * Query the current state of a key by its keycode. The keycode should be
     * a constant from android.view.KeyEvent e.g. android.view.KeyEvent.KEYCODE_A
     * 
     * @param keyCode for the associated KeyEvent
     * @return boolean true if the key is down, else false
     * @see <a href="http://developer.android.com/reference/android/view/KeyEvent.html">android.view.KeyEvent</a>
     */
    public boolean isKeyPressed(int keyCode) {
    	
        // Codes 0 and above 127 always report false because they are not tracked.
        if (keyCode <= 0 || keyCode > 127) return false;
        
        return pressedKeys[keyCode];
    }

    /**
     * Get a list of keyboard events
     */
    public List<Input.KeyEvent> getKeyEvents() {
    	
        // Events handed out by the previous call are freed to the pool first. The lists are then
        // swapped, so the caller gets everything buffered since, and onKey fills the emptied list.
        // The same lock as onKey keeps the swap atomic.
        synchronized (this) {
            int len = newEvents.size();
            
            for (int i = 0; i < len; i++) {
                eventPool.free(newEvents.get(i));
            }
            
            List<Input.KeyEvent> tmp = newEvents;
            newEvents = bufferedEvents;
            bufferedEvents = tmp;
            bufferedEvents.clear();
            
            return newEvents;
        }
    }
    
    /**
     * Translate key codes into an uniform set for the platform.
     * 
     * @param keyCode for the key pressed.
     * @return the translated keyCode.
     */
    protected int translateKeyCode(int keyCode) {
    	
    	switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				keyCode = Input.KeyEvent.KEYCODE_RETURN;
				break;
			case KeyEvent.KEYCODE_DEL:
				keyCode = Input.KeyEvent.KEYCODE_BACKSPACE;
				break;
			case KeyEvent.KEYCODE_SHIFT_LEFT:
			case KeyEvent.KEYCODE_SHIFT_RIGHT:
				keyCode = Input.KeyEvent.KEYCODE_SHIFT;
				break;
	
			default:
				break;
		}
    	
    	return keyCode;
    }

    /**
     * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	
        // Repeated or multi-character events are ignored.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) return false;
             
        // ignore keys with no unicode representation or recognized control codes
        if (event.getUnicodeChar() == 0) {
        	
        	// Only Del, Enter and Back pass without a character. Back keeps its raw code because
        	// translateKeyCode has no case for it.
        	boolean supported = false;
        	switch (keyCode) {
				case KeyEvent.KEYCODE_DEL:
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_BACK:
					supported = true;
					break;
	
				default:
					break;
			}
        	
        	if (!supported) return false;
        }

        synchronized (this) {
        	
        	// get a key event object to use for the buffer
            Input.KeyEvent keyEvent = eventPool.getObject();
            keyEvent.keyCode = translateKeyCode(keyCode);
            keyEvent.keyChar = (char)event.getUnicodeChar();
            // Milliseconds are converted to nanoseconds to match touch timestamps.
            keyEvent.timestamp = event.getEventTime() * 1000000L;
            
            // is this a key up action
            if (event.getAction() == KeyEvent.ACTION_UP) {
            	
                keyEvent.type = Input.KeyEvent.KEY_UP;
                // This uses the raw keyCode, so isKeyPressed must be queried with Android codes.
                if(keyCode > 0 && keyCode < 128) pressedKeys[keyCode] = false;
            }
            // is this a key down action
            else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            	
                keyEvent.type = Input.KeyEvent.KEY_DOWN;
                if(keyCode > 0 && keyCode < 128) pressedKeys[keyCode] = true;
            }

            // insert the key event into the buffer
            bufferedEvents.add(keyEvent);
        }

        // Returning false lets the view and system still handle every key, including Back.
        return false;
    }
}
