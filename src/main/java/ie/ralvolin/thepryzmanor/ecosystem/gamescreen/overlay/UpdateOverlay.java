package ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ConfirmationOverlay;

/**
 * Dialog box with options to open the update location or exit the app.
 */
public class UpdateOverlay extends ConfirmationOverlay {

    /* Target URI opened to get the latest version. */
    private String targetUri = null;

    /**
     * Constructs an UpdateOverlay.
     *
     * @param parent Parent Game instance.
     * @param targetUri Target URI to get the latest version from.
     */
    public UpdateOverlay(Game parent, String targetUri) {
        super(parent, "update-available");
        this.targetUri = targetUri;
    }

    /**
     * Dismisses overlay, opens the target URI, and closes the current app.
     */
    @Override
    public void onConfirm() {
        Logger.activity("Update Overlay", "Player Tapped Yes");
        // Whichever option is chosen, the app finishes. Confirming opens the target URI before
        // exiting.
        parentScreen.popModalScreen();
        getGame().getSuite().openWebView(targetUri);
        getGame().getSuite().finish();
    }

    /**
     * Closes the app.
     */
    @Override
    public void onDismiss() {
        Logger.activity("Update Overlay", "Player Tapped No or Back");
        // Declining also exits, so the app does not continue on this version.
        getGame().getSuite().finish();
    }
}
