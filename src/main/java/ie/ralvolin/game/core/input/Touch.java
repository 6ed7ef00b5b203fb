package ie.ralvolin.game.core.input;

import android.view.MotionEvent;
import android.view.View;

import ie.ralvolin.game.core.utilities.ObjectPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface used to provide support for touch based input.
 * 
 *
 */
public class Touch implements View.OnTouchListener {
	
	/**
	 * These are indexed directly by pointer ID. onTouch does no bounds check, so it relies on IDs
	 * staying below 20.
	 */
	private boolean[] isTouched;
	private int[] touchX;
	private int[] touchY;
	
	private ObjectPool<Input.TouchEvent> eventPool;
    private List<Input.TouchEvent> newEvents;
    private List<Input.TouchEvent> bufferedEvents;
    
    /**
     * Sets the multi-touch event array to 20 to allow us to track pointers
     * from 0-19.
     */
    public Touch(View view) {
    	
        this.isTouched = new boolean[20];
        this.touchX = new int[20];
        this.touchY = new int[20];
        
        ObjectPool.ObjectFactory<Input.TouchEvent> factory = new ObjectPool.ObjectFactory<Input.TouchEvent>() {
            
            @Override
            public Input.TouchEvent create() {
            	
                return new Input.TouchEvent();
            }
        };
        
        this.eventPool = new ObjectPool<Input.TouchEvent>(factory, 100);
        this.newEvents = new ArrayList<Input.TouchEvent>();
        this.bufferedEvents = new ArrayList<Input.TouchEvent>();
        
        view.setOnTouchListener(this);
    }

    /**
     * Checks whether a specific pointer (event) is currently down within 
     * the game view/window.
     * 
     * @param pointer the pointer for any touch event.
     * @return boolean true if the pointer is touching the screen.
     */
    public boolean isTouchDown(int pointer) {
    	
        synchronized (this) {
            // Out-of-range pointers report not touched, and the coordinate getters return 0 for
            // them.
            if (pointer < 0 || pointer >= 20) return false;
            else return isTouched[pointer];
        }
    }

    /**
     * Returns the x coordinate of the pointer.
     * 
     * @param pointer for any touch event.
     * @return int the touch event's x coordinate.
     */
    public int getTouchX(int pointer) {
    	
        synchronized (this) {
            // This is the last known position, and it is kept after the pointer lifts.
            if (pointer < 0 || pointer >= 20) return 0;
            else return touchX[pointer];
        }
    }

    /**
     * Returns the y coordinate of the pointer.
     * 
     * @param pointer for any touch event.
     * @return int the touch event's y coordinate.
     */
    public int getTouchY(int pointer) {
    	
        synchronized (this) {
            if (pointer < 0 || pointer >= 20) return 0;
            else return touchY[pointer];
        }
    }

    /**
     * Get the touch event list.
     */
    public List<Input.TouchEvent> getTouchEvents() {
    	
        // This is the same double buffering as Keyboard. Events from the previous call return to
        // the pool, so the returned list is only valid until the next call.
        synchronized (this) {
            int len = newEvents.size();
            for (int i = 0; i < len; i++)
                eventPool.free(newEvents.get(i));
            List<Input.TouchEvent> tmp = newEvents;
            newEvents = bufferedEvents;
            bufferedEvents = tmp;
            bufferedEvents.clear();
            return newEvents;
        }
    }
    
    /**
     * Buffer a touch event.
     * 
     * @param event the touch event to be buffered.
     */
    protected void bufferEvent(Input.TouchEvent event) {
    	
    	bufferedEvents.add(event);
    }

    /**
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	
        synchronized (this) {
        	
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            // Despite the constant's name, this gives the pointer index. For ACTION_DOWN,
            // ACTION_UP and ACTION_MOVE the index is 0. getPointerId maps the index to the stable
            // ID used for the arrays.
            int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
            int pointerId = event.getPointerId(pointerIndex);
            // Milliseconds are converted to nanoseconds, the unit VelocityTracker expects.
            long timestamp = event.getEventTime() * 1000000L;
            
            switch (action) {
            
	            case MotionEvent.ACTION_DOWN:
	            case MotionEvent.ACTION_POINTER_DOWN: {
	            	
	                // get a touch event from the buffer pool
	                Input.TouchEvent touchEvent = eventPool.getObject();
	                touchEvent.type = Input.TouchEvent.TOUCH_DOWN;
	                touchEvent.pointer = pointerId;
	                touchEvent.timestamp = timestamp;
	                touchEvent.x = touchX[pointerId] = (int)event.getX(pointerIndex);
	                touchEvent.y = touchY[pointerId] = (int)event.getY(pointerIndex);
	                isTouched[pointerId] = true;
	                
	                // buffer the event for use in the game loop
	                bufferEvent(touchEvent);
	                break;
	            }
	
	            // Cancel is treated as an up so that isTouched does not stay set after an aborted
	            // gesture.
	            case MotionEvent.ACTION_CANCEL:
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_POINTER_UP: {
	            	
	                // get a touch event from the buffer pool
	                Input.TouchEvent touchEvent = eventPool.getObject();
	                touchEvent.type = Input.TouchEvent.TOUCH_UP;
	                touchEvent.pointer = pointerId;
	                touchEvent.timestamp = timestamp;
	                touchEvent.x = touchX[pointerId] = (int)event.getX(pointerIndex);
	                touchEvent.y = touchY[pointerId] = (int)event.getY(pointerIndex);
	                isTouched[pointerId] = false;
	                if (action == MotionEvent.ACTION_CANCEL) {
	                    for (int i = 0; i < event.getPointerCount(); i++)
	                        isTouched[event.getPointerId(i)] = false;
	                }
	                
	                // buffer the event for use in the game loop
	                bufferEvent(touchEvent);
	                break;
	            }
	
	            case MotionEvent.ACTION_MOVE: {
	            	
	            	// A move carries every active pointer, so one drag event is buffered per
	            	// pointer, all with the same timestamp. isTouched is left unchanged.
	            	final int pointerCount = event.getPointerCount();  
	                for (int i = 0; i < pointerCount; i++) {  
	                	
	                	pointerIndex = i;
	                	pointerId = event.getPointerId(pointerIndex);
	                	
		                // get a touch event from the buffer pool
		                Input.TouchEvent touchEvent = eventPool.getObject();
		                touchEvent.type = Input.TouchEvent.TOUCH_DRAG;
		                touchEvent.pointer = pointerId;
		                touchEvent.timestamp = timestamp;
		                touchEvent.x = touchX[pointerId] = (int)event.getX(pointerIndex);
		                touchEvent.y = touchY[pointerId] = (int)event.getY(pointerIndex);
		                
		                bufferEvent(touchEvent);
	
	                }
	                break;
	            }
            }
            // Returning true consumes the event, so the view keeps receiving the rest of the
            // gesture.
            return true;
        }
    }
}
