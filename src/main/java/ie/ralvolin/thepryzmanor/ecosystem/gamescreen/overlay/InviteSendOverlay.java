/*
 * Lets the user send an invite, held as a vault item transaction, to an email address with an
 * optional message, and asks for a refund when the screen unloads without having sent it. Tapping
 * an input hides its hint and opens one shared KeyboardOverlay as a modal screen. The keyboard
 * reports edits back through the InputCompleteListener callbacks, and each email callback
 * re-checks the address to enable or disable the send button. Sending runs an
 * APIInteractionProcess behind a processing modal and routes the reply to onSendSuccess or
 * onSendFailure. Only success marks the transaction used, and that flag is what unloadContent
 * checks before refunding.
 */
package ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.view.InputLabel;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.utilities.NetworkedViewController;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.KeyboardOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ProcessingOverlay;
import ie.ralvolin.thepryzmanor.core.network.api.APIInteractionProcess;
import ie.ralvolin.thepryzmanor.core.network.api.APIResponseProcess;
import ie.ralvolin.thepryzmanor.vault.api.InviteSendRequest;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultRefundRequest;
import ie.ralvolin.thepryzmanor.vault.model.VaultItemTransaction;

public class InviteSendOverlay extends NetworkedViewController implements KeyboardOverlay.InputCompleteListener 
{
    private static final String EMAIL_REGEX = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}\\b";   
    /**
     * Its used flag, refundable flag and ID decide at unload whether a VaultRefundRequest is sent.
     */
    private VaultItemTransaction transaction;
    /**
     * Created once and shared by both inputs; setInputLabel retargets it before each presentation.
     */
    private KeyboardOverlay keyboard;
    
    private Label refundMessage;
    private InputLabel emailInput;
    private InputLabel messageInput;
    
    public InviteSendOverlay(Game parent, VaultItemTransaction transaction, MessageStream stream)
    {
        // "invite-send" is also the id of the dialog view that moveDialog and resetDialog shift.
        super(parent, false, "invite-send", stream);
        this.transaction = transaction;
        keyboard = new KeyboardOverlay(getGame());
        keyboard.setListener(this);
    }
    
    @Override
    public void loadContent() 
    {
        super.loadContent();
        
        // These lookups depend on super.loadContent having built the layout first.
        emailInput = (InputLabel)getLayoutManager().getViewById("email-input");
        messageInput = (InputLabel)getLayoutManager().getViewById("message-input");
        if (transaction.getItem().getCost() == 0)
            refundMessage.setVisible(false);
    }
    
    @Override
    public void resume()
    {
        super.resume();   
        Music.Play(getAssetContext(), "bgm", true);
    }
    
    @Override
    public void unloadContent()
    {
        super.unloadContent();
        
        // Refund the invite if it was never sent
        if (!transaction.isUsed() && transaction.isRefundable() && transaction.getID() > 0)
            send(new VaultRefundRequest(transaction));
    }
    
    public void onMessageInputClicked(View sender)
    {
        focusInput(messageInput);
    } 
    
    public void focusInput(View sender)
    {
        // Only non-email inputs shift the dialog; the email field leaves it in place.
        if (sender != emailInput)
            moveDialog(sender);
                
        InputLabel input = (InputLabel)sender;
        
        LayoutManager layout = getLayoutManager();
        // The hint is hidden on focus, and setupFields shows it again after editing if the field
        // is still empty.
        if (sender == emailInput)
            ((Label)layout.getViewById("emailHint")).setVisible(false);
        else
            ((Label)layout.getViewById("messageHint")).setVisible(false);
        
        keyboard.setInputLabel(input);
        presentModalScreen(keyboard);  
    } 

    @Override
    public void editedInput(InputLabel input) 
    {
        // The send button follows email validity on every keystroke; edits to the message input
        // never change it.
        if (input == emailInput)
            setSendButtonState(emailInput.getText().matches(EMAIL_REGEX));
    }
    
    @Override
    public void finishedEditing(InputLabel input)
    {
        if (input == emailInput)
            setSendButtonState(emailInput.getText().matches(EMAIL_REGEX));
    }
    
    @Override
    public void inputComplete(InputLabel input)
    {
        // Pops the keyboard modal, restores the dialog position and hints, then re-validates the
        // email one last time.
        popModalScreen();
        input.hideCursor();
        resetDialog();    
        setupFields();
        
        if (input == emailInput)
            setSendButtonState(emailInput.getText().matches(EMAIL_REGEX));
    }
    
    /**
     * A hint is visible exactly when its field's text is null or empty.
     */
    public void setupFields()
    {
        LayoutManager layout = getLayoutManager();
        ((Label)layout.getViewById("emailHint")).setVisible(emailInput.getText() == null || emailInput.getText().length() == 0);
        ((Label)layout.getViewById("messageHint")).setVisible(messageInput.getText() == null || messageInput.getText().length() == 0);
    }
    
    public void onSendClicked(View sender)
    {
        Logger.activity("Ecosystem", "Attempted to Send Invite");
        APIInteractionProcess process = new APIInteractionProcess(new InviteSendRequest(transaction, emailInput.getText(), messageInput.getText()), new APIResponseProcess(getGame()) {
            @Override
            public void run() 
            {
                if (getResponse().didSucceed())
                    InviteSendOverlay.this.onSendSuccess();
                else
                    InviteSendOverlay.this.onSendFailure(getResponse().getErrorCode(), getResponse().getErrorMessage());
            }
        });
        // Presented before the process starts; both result handlers remove it with
        // popAllModalScreens.
        presentModalScreen(new ProcessingOverlay(getGame(), "logging_in", "Sending Invite...", false, false));
        process.start();
    }
    
    private void setSendButtonState(boolean enabled)
    {
        LayoutManager layout = getLayoutManager();
        // The button and its two labels are kept in step: enabled shows the active label, disabled
        // shows the inactive one.
        layout.getViewById("send").setInteractive(enabled);
        layout.getViewById("sendActiveLabel").setVisible(enabled);
        layout.getViewById("sendInactiveLabel").setVisible(!enabled);
    }

    @Override
    public void cancelInput(InputLabel input) 
    {
        resetDialog();  
        setupFields();
    }
    
    @Override
    public void onBackPressed() 
    {
        Logger.activity("Ecosystem", "Closed Invite Send Screen");
        super.onBackPressed();
    }

    private void moveDialog(View input)
    {
        // Resetting before translating keeps the offset fixed at 311 on repeated focus instead of
        // adding up.
        getLayoutManager().getViewById("invite-send").getLocalTransform().resetTranslation().translate(0.0F, 311.0F);
    }
    
    private void resetDialog()
    {
        getLayoutManager().getViewById("invite-send").getLocalTransform().resetTranslation();
    }
    
    public void onSendFailure(int code, String message)
    {
        popAllModalScreens();
        Logger.activity("Ecosystem", "Failed to Send Invite: " + message);
        // Dismissing the error closes this screen; the transaction is still unused, so
        // unloadContent can refund it.
        presentModalScreen(new ErrorOverlay(getGame(), "error", "Error Sending Invite", message + ". No 'Bloons have been deducted.") {
            @Override
            public void onDismiss() 
            {
                InviteSendOverlay.this.onBackPressed();
            }
        });
    }
    
    public void onSendSuccess()
    {
        popAllModalScreens();
        Logger.activity("Ecosystem", "Successfully Sent Invite");
        // Marking the transaction used stops unloadContent from requesting a refund.
        transaction.setUsed(true);
        // The screen stays open and shows the confirmation view with the address the invite went
        // to.
        View overlay = getLayoutManager().getViewById("info-overlay");
        overlay.setVisible(true);
        ((Label)overlay.getViewById("inviteeEmail")).setText(emailInput.getText());
    }
}
