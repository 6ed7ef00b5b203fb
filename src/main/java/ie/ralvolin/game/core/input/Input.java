/*
 * Builds one accelerometer, keyboard and touch handler for the given view and forwards game
 * queries to them, so game code reads all input through this object. Keyboard and touch callbacks
 * add pooled event objects to a buffer; each getKeyEvents or getTouchEvents call returns the
 * events received since the previous call and returns the list handed out before to the pool, so
 * callers must not keep events past their next call.
 */
package ie.ralvolin.game.core.input;

import android.content.Context;
import android.view.View;
import android.view.ViewConfiguration;

import ie.ralvolin.game.graphics.geometry.Vector2;

import java.util.List;

/**
 * Interface for input devices
 *
 */
public class Input {
	
    public static class KeyEvent {
        public static final int KEY_DOWN = 0;
        public static final int KEY_UP = 1;
        
        /**
         * Defines the keycodes used for the platform.
         */
		public static final int KEYCODE_NULL = 0;
		/**
		 * The keyboard maps enter, delete and either shift key to these values; any other key code
		 * is stored unchanged.
		 */
		public static final int KEYCODE_BACKSPACE = 1;
		public static final int KEYCODE_RETURN = 2;
		public static final int KEYCODE_SHIFT = 3;
		
        /**
         * Nanoseconds: the keyboard multiplies the millisecond event time by 1,000,000, so 1500 ms
         * becomes 1,500,000,000.
         */
        public long timestamp; 
        public int keyCode;
        public char keyChar;
        public int type;
    }

    /**
     * The inherited x and y hold the touch position, truncated to whole pixels by the touch
     * handler.
     */
    public static class TouchEvent extends Vector2 {
        public static final int TOUCH_DOWN = 0;
        public static final int TOUCH_DRAG = 1;
        public static final int TOUCH_UP = 2;
        
        public long timestamp;
        /**
         * The pointer is the platform pointer id, which the touch handler uses to index its
         * 20-slot state arrays.
         */
        public int type, pointer;
        
        public TouchEvent() {
        	
        	super();
        	type = TOUCH_DOWN;
        	pointer = 0;
        }
        
        /**
         * Copies the position and every event field, so the copy keeps its values after the pooled
         * original is reused.
         */
        public TouchEvent(TouchEvent e) {
        	
        	super(e);
        	type = e.type;
        	pointer = e.pointer;
        	timestamp = e.timestamp;
        }
    }

    private Accelerometer accelerometer;
    private Keyboard keyboard;
    private Touch touch;
    
    private int scrollSlop;

    public Input(Context context, View view) {
    	
        accelerometer = new Accelerometer(context);
        keyboard = new Keyboard(view);
        touch = new Touch(view);
        
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Read once here, so later configuration changes are not seen.
        scrollSlop = configuration.getScaledTouchSlop();
    }

    // Keyboard methods
    /**
     * @see Keyboard#isKeyPressed(int)
     */
    public boolean isKeyPressed(int keyCode) {
    	
        // Takes the raw platform key code, not a translated one; codes outside 1 to 127 give
        // false.
        return keyboard.isKeyPressed(keyCode);
    }

    // Touch methods
    /**
     * @see Touch#isTouchDown(int)
     */
    public boolean isTouchDown(int pointer) {
    	
        // Pointer ids outside 0 to 19 give false, and the coordinate getters give 0.
        return touch.isTouchDown(pointer);
    }

    /**
     * @see Touch#getTouchX(int)
     */
    public int getTouchX(int pointer) {
    	
        return touch.getTouchX(pointer);
    }

    /**
     * @see Touch#getTouchY(int)
     */
    public int getTouchY(int pointer) {
    	
        return touch.getTouchY(pointer);
    }
    
    // Accelerometer methods
    /**
     * @see Accelerometer#getAccelX()
     */
    public float getAccelerationX() {
    	
        return accelerometer.getAccelX();
    }

    /**
     * @see Accelerometer#getAccelY()
     */
    public float getAccelerationY() {
    	
        return accelerometer.getAccelY();
    }

    /**
     * @see Accelerometer#getAccelZ()
     */
    public float getAccelerationZ() {
    	
        return accelerometer.getAccelZ();
    }
    
    /**
     * Get the scaled touch slop of the device.
     * 
     * @return int the scaled touch slop.
     */
    public int getScaledScrollSlop() {
    	
    	return scrollSlop;
    }

    // Listener-getters
    /**
     * @see Keyboard#getKeyEvents()
     */
    public List<KeyEvent> getKeyEvents() {
    	
        return keyboard.getKeyEvents();
    }

    /**
     * @see Touch#getTouchEvents()
     */
    public List<TouchEvent> getTouchEvents() {
    	
        return touch.getTouchEvents();
    }
}
