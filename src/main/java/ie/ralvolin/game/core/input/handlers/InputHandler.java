package ie.ralvolin.game.core.input.handlers;

import ie.ralvolin.game.core.input.Input;

/**
 * A Basic Touch Interface for Use by Implementing Components,
 * Utilities or Forwarding Libraries to Ensure Events are Only
 * Processed as Required.
 *
 * @see Input.TouchEvent
 */
public interface InputHandler {
    
    /**
     * Touch Event Interface Method
     *
     * @param E The TouchEvent Which Occurred
     * @return Whether or Not Subsequent Elements Should Ignore the Event
     */
    boolean handleTouchEvent(Input.TouchEvent E);

    /**
     * Whether or Not the Implementing Component Accepts Input Events
     * 
     * @return If the component accepts input events or not
     */
    boolean acceptsInputEvents();
}
