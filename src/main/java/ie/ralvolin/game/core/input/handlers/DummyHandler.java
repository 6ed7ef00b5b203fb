package ie.ralvolin.game.core.input.handlers;

import ie.ralvolin.game.core.input.Input;

/**
 * An Input Handler that Does Not Accept Touch Events.
 *
 */
public class DummyHandler implements InputHandler {

    /**
     * Touch Events
     *
     * @see InputHandler
     */
    @Override
    public boolean handleTouchEvent(Input.TouchEvent E) {
        // Returning false leaves the event for subsequent elements to handle.
        return false;
    }

    /**
     * Input Events
     *
     * @see InputHandler
     */
    @Override
    public boolean acceptsInputEvents() {
        // Declares that this handler takes no input events.
        return false;
    }

}
