package ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.controller.CarouselController;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ProcessingOverlay;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;
import ie.ralvolin.thepryzmanor.vault.message.items.VaultInviteListResponse;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultPurchaseRequest;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultPurchaseSuccess;
import ie.ralvolin.thepryzmanor.vault.model.VaultItem;
import ie.ralvolin.thepryzmanor.vault.model.VaultItemTransaction;

import java.util.List;

/**
 * Screen that lets the player browse the invites available in the vault and purchase one of them.
 */
public class InvitePurchaseOverlay extends BasePurchaseOverlay
{
    /**
     * This is null until the list response arrives, and itemCount reports 0 while it is null.
     */
    private List<VaultItem> invites;

    /**
     * Initialise the screen and bind to the given message stream.
     *
     * @param parent The game that owns the screen
     * @param stream The stream to use
     */
    public InvitePurchaseOverlay(Game parent, MessageStream stream)
    {
        super(parent, false, "invite-selection", stream);
    }

    @Override
    public void resume()
    {
        // super.resume builds the carousel and requests the bloon count first. The loading overlay
        // is presented after the invite request is sent, and onInviteItemListReceived removes it
        // through popAllModalScreens.
        super.resume();

        // Output an activity that a player has entered this screen
        Logger.activity("Ecosystem", "Opened Invite Purchase Screen");

        // Download a list of invites from the server
        this.request(VaultMessageMap.INVITE_LIST_REQUEST.getRequest(), new ResponseHandler(this) {
            @Override
            public void onFailure(MessageStream stream, Request request, RequestError error) {
                // The error's dismissal returns to MenuScreen, so a failed download leaves this
                // screen.
                InvitePurchaseOverlay.this.showErrorAndExit("Vault", "The list of available invites could not be downloaded at this time. Please try again later!");
            }
        });

        // Show the loading overlay
        this.presentModalScreen(new ProcessingOverlay(getGame(), "logging_in","Loading Invites...",false,false) );
    }

    /**
     * Callback triggered when the list of vault items has been received from the server. This method should remove the
     * processing overlay as applicable, process the data received, and determine whether the user should be displayed
     * an error indicating that no invites have been found for them.
     *
     * @param stream The underlying message dispatched
     * @param request The original vault invite list request
     * @param response The response from the server
     *
     * @return <code>true</code> if the request was handled
     */
    public boolean onInviteItemListReceived(MessageStream stream, Request request, VaultInviteListResponse response)
    {
        // Remove the processing overlay
        this.popAllModalScreens();

        // Fetch the list of items supplied by the server
        this.invites = response.getItems();

        // If there are no items returned by the server, then an error occurred
        if (this.invites.size() == 0)
        {
            // An empty list is treated as an error, and the screen is left once that error is
            // dismissed.
            this.showErrorAndExit("Vault", "There are no invites available to for purchase at this time. Please check again later!");
        }
        else
        {
            // Center the first item
            this.getCarousel().centerItem(0);
            // The first invite has just been centered. The arrows are interactive only when there
            // is more than one invite to move between.
            this.leftButton.setInteractive(this.invites.size() > 1);
            this.rightButton.setInteractive(this.invites.size() > 1);
        }

        // The message has been handled
        return true;
    }

    /**
     * Callback triggered when the information button has been clicked on the screen. This method displays the
     * information overlay.
     *
     * @param sender The button that was clicked
     */
    public void showInfoOverlay(View sender)
    {
        this.getLayoutManager().getViewById("info-overlay").setVisible(true);
    }

    /**
     * Callback triggered when the information button has been closed on the screen. This method hides the information
     * overlay.
     *
     * @param sender The button that was clicked
     */
    public void hideInfoOverlay(View sender)
    {
        this.getLayoutManager().getViewById("info-overlay").setVisible(false);
    }

    @Override
    public void onPurchaseSuccess(MessageStream stream, VaultPurchaseRequest request, VaultPurchaseSuccess response)
    {
        // Re-fetch the count of 'Bloons that this player owns.
        this.popAllModalScreens();    // remove the processing overlay
        // This override replaces the base handler instead of calling it, so a change there must be
        // repeated here.
        this.refreshBloonCount();

        // Ensure that we got one or more transactions back from the server
        if (response.getTransactions().size() == 0)
        {
            this.presentModalScreen(new ErrorOverlay(getGame(), "error", "Purchase Failed", "An error occurred while communicating with the server. No 'Bloons have been deducted from your account"));
        }
        else
        {
            // Only the first transaction is passed on, and it must be a VaultItemTransaction for
            // the cast.
            this.presentModalScreen(new InviteSendOverlay(getGame(), response.getTransactions().get(0), getStream()));
        }
    }

    @Override
    protected VaultItem getItemAtIndex(int index)
    {
        // index must lie within the downloaded list.
        return this.invites.get(index);
    }

    @Override
    public int itemCount(CarouselController carousel)
    {
        // Returning 0 while the list is unknown stops refreshBloonCount from reloading the
        // carousel early.
        return this.invites == null ? 0 : this.invites.size();
    }

    @Override
    public void configureView(CarouselController carousel, View container, int index)
    {
        // Carousel containers must be Sprites for this cast.
        super.setImageForItem(this.invites.get(index), (Sprite) container);
    }
}
