package ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay;

import ie.ralvolin.game.gamescreen.ViewController;

/**
 * Interface that is implemented by classes that would like to receive callback
 * notifications from the guest login overlay.
 */
public interface GuestLoginListener
{
    /**
     * Called with the overlay that raised the guest login request.
     */
    void onGuestLoginRequested(ViewController overlay);
}
