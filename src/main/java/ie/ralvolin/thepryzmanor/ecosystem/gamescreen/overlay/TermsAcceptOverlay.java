package ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.utilities.NetworkedViewController;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.message.TermsAccepted;

/**
 * Terms/Conditions & Privacy Policy Overlay.
 */
public class TermsAcceptOverlay extends NetworkedViewController {

    protected View checkmark;
    protected View acceptButton;

    /**
     * Constructs a TermsAcceptOverlay.
     *
     * @param parent Parent Game instance.
     */
    public TermsAcceptOverlay(Game parent) {
        super(parent, false, "accept-tos-privacy", GameEndpoint.PLAYER);
    }

    /**
     * Loads the accept button and checkmark so that they can be toggled.
     */
    @Override
    public void loadContent() {
        super.loadContent();
        // The "accept-tos-privacy" layout must contain views with these IDs.
        checkmark = getLayoutManager().getViewById("check");
        acceptButton = getLayoutManager().getViewById("accept");
    }

    /**
     * Toggles whether a button can be interacted with and which of its
     * texts is shown.
     *
     * @param button Button to toggle.
     * @param enable Whether or not to enable the button for interaction.
     */
    public static void toggleButtonState(View button, boolean enable) {
        button.setInteractive(enable);
        View activeText = button.getViewById("activeText");
        View inactiveText = button.getViewById("inactiveText");

        // Buttons without both text children only have their interactivity changed.
        if (activeText != null && inactiveText != null) {
            activeText.setVisible(enable);
            inactiveText.setVisible(!enable);
        }
    }

    /**
     * Click handler for acceptance checkbox.
     *
     * @param sender Widget clicked.
     */
    public void onCheckboxClicked(View sender) {
        // The checkmark's visibility holds the accepted state, and the accept button follows it.
        boolean newState = !checkmark.isVisible();
        checkmark.setVisible(newState);
        toggleButtonState(acceptButton, newState);
    }

    /**
     * Click handler for when player confirms acceptance.
     *
     * @param sender Widget clicked.
     */
    public void onAcceptClicked(View sender) {
        // Acceptance is sent before the screen is popped.
        send(new TermsAccepted());
        getGame().popScreen();
    }

    /**
     * Called when the player presses the back button. Exits the app.
     */
    @Override
    public void onBackPressed() {
        // Back closes the whole app, so the terms cannot be skipped.
        getGame().getSuite().finish();
    }
}
