package ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.InputLabel;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.KeyboardOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ProcessingOverlay;
import ie.ralvolin.thepryzmanor.core.network.api.APIInteractionProcess;
import ie.ralvolin.thepryzmanor.core.network.api.APIResponseProcess;
import ie.ralvolin.thepryzmanor.core.network.api.player.ChangeEmailRequest;
import ie.ralvolin.thepryzmanor.core.network.api.player.ChangeEmailResponse;

/**
 * Used to display the screen necessary for allowing the user to change their email with the server.
 */
public class ChangeEmailOverlay extends ViewController implements KeyboardOverlay.InputCompleteListener {

    /** the email input field */
    private InputLabel        email;
    /** the password input field */
    private InputLabel        password;
    /** the submit button */
    private View              submit;
    /** the keyboard used for editing the fields */
    private KeyboardOverlay   keyboard = new KeyboardOverlay(getGame());

    /**
     * Initialise the screen in the game.
     *
     * @param parent The game that owns the screen
     */
    public ChangeEmailOverlay(Game parent)
    {
        super(parent, false, "change-email");
        // One keyboard overlay serves both fields, and its callbacks land in this class.
        this.keyboard.setListener (this);// Bind to receive events from the keyboard
    }

    @Override
    public void finishedEditing(InputLabel input) {}

    /**
     * Checks whether both inputs have valid inputs.
     * The submit button is only made interactive when the email is well formed and a password has been entered.
     *
     * @param input The input
     */
    @Override
    public void editedInput(InputLabel input) {
        if (email.getText().matches("\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}\\b") && password.getText().length() > 0) {
            submit.setInteractive(true);
        }
        else {
            submit.setInteractive(false);
        }
    }

    @Override
    public void inputComplete(InputLabel input) {
        // Both completing and cancelling input move the dialog back to its resting position.
        this.resetDialog();
    }

    @Override
    public void cancelInput(InputLabel input) {
        this.resetDialog();
    }

    /**
     * Moves the dialog and attaches the keyboard to the input that was touched
     *
     * @param sender The input that was touched
     */
    public void focusInput(View sender) {
        // The dialog is lifted before the keyboard is attached, so the keyboard does not cover the
        // field.
        this.moveDialog(sender);

        this.keyboard.setInputLabel ((InputLabel) sender);

        // The keyboard is presented only once. Focusing the other field while it is up just
        // retargets it to that input.
        if (!this.isPresentingModalScreen()) {
            this.presentModalScreen (this.keyboard);
        }
    }

    /**
     * Called when the submit button is clicked and the current data is allowed to be sent to the server
     *
     * @param sender The submit button
     */
    public void onSubmitClicked(View sender)
    {
        // Present the processing overlay and start the interaction process
        this.presentModalScreen(new ProcessingOverlay(getGame(), "logging_in", "Submitting...", false, false));
        // The field texts are read at submit time. run handles the response once the process has a
        // result.
        new APIInteractionProcess(new ChangeEmailRequest(email.getText(),password.getText()), new APIResponseProcess(this) {
            @Override
            protected void run() {
                ChangeEmailResponse response = (ChangeEmailResponse)this.getResponse();
                // Display the outcome of the request to the user
                if (response.didSucceed())
                {
                    ChangeEmailOverlay.this.presentOverlayAndExit("Success","A confirmation mail has been sent to your new address!");
                }
                else
                {
                    // The server's error message is shown as it is.
                    ChangeEmailOverlay.this.presentOverlayAndExit("Oops!",response.getErrorMessage());
                }
            }
        }).start();
    }

    /**
     * Displays an overlay which, once dismissed, removes all modal screens from the parent screen
     *
     * @param title the title to display
     * @param message the message to display
     */
    public void presentOverlayAndExit(String title, String message) {
        // This removes the processing overlay before the result overlay is shown.
        this.popAllModalScreens();
        this.presentModalScreen(new ErrorOverlay(getGame(), "error", title, message) {
            @Override
            public void onDismiss() {
                // Dismissal clears every modal of the parent screen. This closes this dialog too
                // when it was presented there, as ConfirmEmailOverlay does.
                ChangeEmailOverlay.this.parentScreen().popAllModalScreens();
            } });
    }

    /**
     * Moves the dialog box so the keyboard is not covering what the user wants to edit.
     * The dialog is translated by 265 units.
     *
     * @param input the input triggered for the checks
     */
    private void moveDialog(View input) {
        // Resetting first stops repeated focus from adding up. The offset is 265 units whichever
        // input was touched.
        this.getLayoutManager().getViewById("root").getLocalTransform().resetTranslation().translate(0.0F,265.0F);

    }

    /**
     * Resets the dialog box to its original position
     */
    private void resetDialog() {
        this.getLayoutManager().getViewById("root").getLocalTransform().resetTranslation();

    }
}
