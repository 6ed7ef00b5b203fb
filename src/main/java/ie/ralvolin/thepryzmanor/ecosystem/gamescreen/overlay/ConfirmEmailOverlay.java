/*
 * Shows the player's email address, fetched from the player endpoint each time the overlay
 * resumes. The response callback fills the label and enables both buttons. Confirm simply closes
 * the overlay, while change closes it and opens the email-change dialog on the parent screen.
 */
package ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.utilities.NetworkedViewController;
import ie.ralvolin.thepryzmanor.core.PlayerMessageMap;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.message.PlayerEmailResponse;

/**
 * Shows the player's email address and lets them confirm it or change it.
 */
public class ConfirmEmailOverlay extends NetworkedViewController
{
    private Label email;
    /**
     * These buttons are made interactive only in onEmailResponseReceived.
     */
    private View confirm,change;

    public ConfirmEmailOverlay(Game parent)
    {
        super(parent, false, "confirm-email", GameEndpoint.PLAYER);
    }

    @Override
    public void resume()
    {
        super.resume();

        // Request the user's email address
        this.request(PlayerMessageMap.PLAYER_EMAIL_REQUEST.getRequest());
    }

    public void onEmailResponseReceived(MessageStream stream, Request request, PlayerEmailResponse response)
    {
        // Check if an email was provided and display it
        if (response.getEmail() != null)
        {
            // A null email leaves the label and both buttons unchanged, so the player cannot
            // confirm or change.
            email.setText(response.getEmail());
            change.setInteractive(true);
            confirm.setInteractive(true);
        }
    }


    public void onConfirmClicked(View sender)
    {
        this.pop();
    }


    public void onChangeClicked(View sender)
    {
        this.pop();
        // The dialog is presented on the parent screen because this overlay has just been popped.
        this.getParentScreen().presentModalScreen(new ChangeEmailOverlay(this.getGame()));
    }

}
