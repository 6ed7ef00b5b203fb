package ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.game.networking.utilities.NetworkedViewController;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.controller.CarouselController;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ProcessingOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.MenuScreen;
import ie.ralvolin.thepryzmanor.vault.VaultManager;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;
import ie.ralvolin.thepryzmanor.vault.message.bloons.BloonCountResponse;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultPurchaseFailure;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultPurchaseRequest;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultPurchaseSuccess;
import ie.ralvolin.thepryzmanor.vault.model.VaultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base implementation of common functionality required by various screens that provide purchasing
 * functionality.
 */
public abstract class BasePurchaseOverlay
    extends NetworkedViewController
    implements CarouselController.DataSource, CarouselController.Listener
{
    /**
     * These view fields are used without null checks, except bloonCount and the sprite passed to
     * setImageForItem.
     */
    protected Label           bloonCount;
    protected Label           itemName;
    protected Label           itemDescription;
    protected Sprite          largeImage;
    protected View            leftButton;
    protected View            rightButton;
    private CarouselController carousel;
    /**
     * Last count received from the server. It stays 0 until the first bloon count response
     * arrives, so until then only free items count as affordable.
     */
    private int                        bloons;
    /**
     * The same list instance is passed to every CarouselController built in resume.
     */
    protected List<View> carouselSprites = new ArrayList<>();

    /**
     * Initialise the screen with the given name and message stream reference.
     *
     * @param parent The game that owns the screen
     * @param shouldStack Whether the screen can be stacked on top of other screens
     * @param screenName The name of the screen
     * @param stream The stream to use
     */
    public BasePurchaseOverlay(Game parent, boolean shouldStack, String screenName, MessageStream stream)
    {
        super(parent, shouldStack, screenName, stream);
    }

    @Override
    public void resume()
    {
        // The bloon count request goes out before the carousel is assigned below, but its response
        // handler reads carousel. Each resume builds a new carousel, replacing the previous one.
        super.resume();

        // Update the current bloon count value
        refreshBloonCount();

        // Initialise the carousel
        carousel = new CarouselController(this, this, carouselSprites);

        // Play the background music
        Music.Play(getAssetContext(), "bgm", true);
    }

    /**
     * Requests the current bloon count from the server. When the response is received, this method updates the label
     * containing the total.
     */
    public void refreshBloonCount()
    {
        // Fetch the total number of 'Bloons that this player currently owns
        request(VaultMessageMap.BLOON_COUNT_REQUEST.getRequest(), new ResponseHandler(this) {
            @Override
            public void onSuccess(MessageStream stream, Request request, Response response)
            {
                // Update the bloon count label
                if (bloonCount != null)
                {
                    // The count is stored only while the label exists; otherwise canAfford keeps
                    // the previous value.
                    bloons = ((BloonCountResponse) response).getBloonCount();
                    bloonCount.clearChildren();
                    bloonCount.setText(VaultManager.bloonFormat(bloons));

                    // If we have already downloaded the item list, then we should display the current item
                    if (itemCount(carousel) > 0)
                    {
                        // The carousel is reloaded only once items exist. A subclass reports 0
                        // from itemCount while its list is still unknown.
                        carousel.reload();
                    }
                }
            }
        });
    }

    /**
     * Callback method triggered when the right arrow button is clicked. This moves the carousel to the next item.
     *
     * @param sender The button that was clicked
     */
    public void onNextClicked(View sender)
    {
        // carousel is assigned only in resume, so these button handlers assume resume has already
        // run.
        carousel.next();
    }

    /**
     * Callback method triggered when the left arrow button is clicked. This moves the carousel to the previous item.
     *
     * @param sender The button that was clicked
     */
    public void onPreviousClicked(View sender)
    {
        carousel.previous();
    }

    /**
     * Callback method triggered when the close button is clicked. This exits the purchase screen
     *
     * @param sender The button that was clicked
     */
    public void onCloseClicked(View sender)
    {
        getGame().popScreen();
    }

    /**
     * Callback triggered when the buy button is clicked. This initiates the purchase of whichever item is currently
     * presented on-screen.
     *
     * @param sender The button that was clicked
     */
    public void onBuyClicked(View sender)
    {
        // Purchase the current item
        VaultItem item = getItemAtIndex(carousel.getCurrentIndex());
        // onPurchaseSuccess and onPurchaseFailure remove this overlay through popAllModalScreens.
        // The current carousel index must be valid for getItemAtIndex.
        presentModalScreen(new ProcessingOverlay(getGame(), "logging_in", "Purchasing...", false, false));
        this.request(new VaultPurchaseRequest(item));
    }

    /**
     * Override this method in subclasses in order to configure the image shown for a particular vault item.
     *
     * @param item The item for which an image must be displayed
     * @param sprite The sprite to use to display the image
     */
    protected void setImageForItem(VaultItem item, Sprite sprite)
    {
        if (sprite != null)
        {
            sprite.setTextureURI(item.getImageURL());
        }
    }

    /**
     * Returns whether or not the user can afford the given item
     * @param item The item to check
     * @return <code>true</code> if they can afford the item, <code>false</code> otherwise
     */
    protected boolean canAfford(VaultItem item)
    {
        // The check is inclusive, so an item costing 500 is affordable with exactly 500 bloons. A
        // zero-cost item passes whenever the count is not negative.
        return item.getCost() <= bloons;
    }

    /**
     * Callback triggered whenever an item is centered by the carousel controller. In here, this implementation updates
     * the informational elements of the user interface to reflect the currently selected item.
     *
     * @param controller The controller that triggered the event
     * @param index The index of the newly centered item
     */
    @Override
    public void itemCentered(CarouselController controller, int index)
    {
        VaultItem item = this.getItemAtIndex(index);
        LayoutManager layout = this.getLayoutManager();

        itemName.setText(item.getName());
        itemDescription.setText(item.getDescription());
        // The buy button, buyLabel and notenoughLabel all follow one affordability check, so
        // exactly one of the two labels shows. At zero cost, "Free" shows in itemPrice and
        // itemPriceRed is hidden. Otherwise exactly one of the two price labels shows the
        // formatted cost.
        layout.getViewById("buy").setInteractive(canAfford(item));
        layout.getViewById("buyLabel").setVisible(canAfford(item));
        layout.getViewById("notenoughLabel").setVisible(!canAfford(item));

        // Set item cost
        if (item.getCost() == 0)
        {
            ((Label) layout.getViewById("itemPrice")).setText("Free").setVisible(true);
            ((Label) layout.getViewById("itemPriceRed")).setText("Free").setVisible(false);
        }
        else
        {
            ((Label) layout.getViewById("itemPrice")).setText(VaultManager.bloonFormat(item.getCost())).setVisible(canAfford(item)); // Show the cost of an item in 'Bloon format
            ((Label) layout.getViewById("itemPriceRed")).setText(VaultManager.bloonFormat(item.getCost())).setVisible(canAfford(item) ? false : true); // Same cost displayed in red when the item cannot be afforded
        }

        // This goes through the overridable setImageForItem, so subclasses also decide how the
        // large image is set.
        setImageForItem(item, largeImage);
    }

    /**
     * Presents an error overlay to the user and returns to the menu screen once the overlay is dismissed.
     *
     * @param title The title to display
     * @param error The error to display
     */
    public void showErrorAndExit(String title, String error)
    {
        // Inside the anonymous ErrorOverlay, BasePurchaseOverlay.this makes the call go through
        // this screen instead of the error overlay.
        this.presentModalScreen(new ErrorOverlay(getGame(), "error", title, error) {
            @Override
            public void onDismiss()
            {
                // Dismissing unwinds to MenuScreen, leaving the purchase screen as well as the
                // error overlay.
                BasePurchaseOverlay.this.getGame().popToScreen(MenuScreen.class);
            }
        });
    }

    /**
     * Callback triggered when an item has been successfully purchased. This method fetches the new 'Bloon count from the
     * server and ensures the amount is displayed on the vault.
     *
     * @param stream The underlying message dispatched
     * @param request The original vault purchase request
     * @param response The response from the server
     */
    public void onPurchaseSuccess(MessageStream stream, VaultPurchaseRequest request, VaultPurchaseSuccess response)
    {
        // Re-fetch the count of 'Bloons that this player owns.
        this.popAllModalScreens();    // remove the processing overlay
        // The count is refreshed even when the server returned no transactions.
        this.refreshBloonCount();

        // Ensure that we got one or more transactions back from the server
        if (response.getTransactions().size() == 0)
        {
            // An empty transaction list is treated as a failed purchase.
            this.presentModalScreen(new ErrorOverlay(getGame(), "error", "Purchase Failed", "An error occurred while communicating with the server. No 'Bloons have been deducted from your account"));
        }
    }

    /**
     * Callback triggered when the item failed to be purchased correctly. This method presents an error overlay for
     * the reasons given by the server that it can handle.
     *
     * @param stream The underlying message dispatched
     * @param request The original vault purchase request
     * @param response The response from the server
     */
    public void onPurchaseFailure(MessageStream stream, VaultPurchaseRequest request, VaultPurchaseFailure response)
    {
        // Remove the processing overlay
        this.popAllModalScreens();

        // Handle the reasons that we can
        switch (response.getReason())
        {
            case INSUFFICIENT_BLOONS:
                this.presentModalScreen(new ErrorOverlay(getGame(), "error", "Purchase Failed", "You do not have enough 'Bloons to purchase this item"));
                break;

            case SERVER_ERROR:
                this.presentModalScreen(new ErrorOverlay(getGame(), "error", "Purchase Failed", "An error occurred on the server. No 'Bloons have been deducted from your account"));
                break;

            // Other reasons show no message. The processing overlay has already been removed
            // above.
            default:
                break;
        }
    }

    /**
     * Returns the vault item stored at the given index. This should be implemented according to the
     * different types of vault items that exist in subclasses.
     *
     * @param index The index of the item to return
     * @return The item stored at the given index (if any)
     */
    protected abstract VaultItem getItemAtIndex(int index);

    /**
     * Returns the carousel used by this instance of the class
     *
     * @return The carousel associated with the screen
     */
    protected CarouselController getCarousel()
    {
        return this.carousel;
    }
}
