package ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.Result;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.api.API;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.controller.CarouselController;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ProcessingOverlay;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.model.Gender;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;
import ie.ralvolin.thepryzmanor.vault.message.items.PrizePurchaseVerificationResponse;
import ie.ralvolin.thepryzmanor.vault.message.items.VaultPrizeListResponse;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultPurchaseRequest;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultPurchaseSuccess;
import ie.ralvolin.thepryzmanor.vault.model.Clothing;
import ie.ralvolin.thepryzmanor.vault.model.ClothingSpecification;
import ie.ralvolin.thepryzmanor.vault.model.ClothingSpecification.Size;
import ie.ralvolin.thepryzmanor.vault.model.Prize;
import ie.ralvolin.thepryzmanor.vault.model.VaultItem;
import ie.ralvolin.thepryzmanor.vault.model.VaultItemTransaction;

import java.util.List;

/**
 * Represents a modal view for browsing and purchasing prizes.
 *
 */
public class PrizePurchaseOverlay extends BasePurchaseOverlay {

    // The logger tag for this class
    private static final String TAG = "Prize Purchase Overlay";

    // The prize purchase overlay's UI
    private View confirmationDialog, clothingContainer, giftCardContainer;
    private View genderMale, genderFemale, sizeSmall, sizeMedium, sizeLarge, sizeXLarge, sizeXXLarge;
    private Sprite backView, frontView;
    private View frontFrame, backFrame;
    private Label clothingDescription;
    private View sizeChart, maleChart, femaleChart;

    // The set of available prizes
    private List<Prize> prizes;

    // The currently viewed clothing specification
    private ClothingSpecification current;

    /**
     * Initialize a new PrizePurchaseOverlay.
     *
     * @param parent
     *        The parent game window.
     * @param stream
     *        The message stream to use for downloading prize listings and managing purchases.
     */
    public PrizePurchaseOverlay(Game parent, MessageStream stream) {
        super(parent, false, "prize-selection", stream);
    }

    /**
     * Called when the prize selection screen is shown.
     */
    @Override
    public void resume() {
        super.resume();

        request(VaultMessageMap.PRIZE_LIST_REQUEST.getRequest(), new ResponseHandler(this) {

            @Override
            public void onFailure(MessageStream stream, Request request, RequestError error) {
                PrizePurchaseOverlay.this.showErrorAndExit("Vault", "The list of available prizes could not be downloaded at this time. Please try again later!");
            }

        });

        // Request prize purchase verification
        request(VaultMessageMap.PRIZE_PURCHASE_VERIFICATION_REQUEST.getRequest(), new ResponseHandler(this) {

            @Override
            public void onSuccess(MessageStream stream, Request request, Response response) {
                // Check for refunded items
                PrizePurchaseVerificationResponse verification = (PrizePurchaseVerificationResponse)response;

                // An error overlay is shown and the balance is refreshed only if some items were
                // refunded.
                if(verification.getRefundedItems().size() > 0) {
                    PrizePurchaseOverlay.this.presentModalScreen(new ErrorOverlay(PrizePurchaseOverlay.this.getGame(), "error", "Prizes Refunded", "It looks like something went wrong while setting the delivery addresses for one or more of your purchased prizes. We've refunded your 'Bloons so be sure to try again!"));
                    PrizePurchaseOverlay.this.refreshBloonCount();
                }
            }

        });

        // Show the processing overlay until the list of prizes has been downloaded
        presentModalScreen(new ProcessingOverlay(getGame(), "logging_in", "Loading Prizes...", false, false));
    }

    /**
     * Download the list of prizes available for purchase.
     *
     * @param result
     *        A result block to call with the list of prizes available for purchase.
     */
    public static void getPrizeList(final Result<List<Prize>> result) {

        // This opens its own vault stream and uses no overlay. On failure the result is never
        // called.
        MessageStream stream = Sloth.getInstance().newStream(GameEndpoint.VAULT);

        stream.request(VaultMessageMap.PRIZE_LIST_REQUEST.getRequest(), new ResponseHandler() {

            @Override
            public void onSuccess(MessageStream stream, Request request, Response response) {
                result.call(((VaultPrizeListResponse)response).getPrizes());
            }

        });
    }

    /**
     * Updates the image view for the specified item in the prize purchase overlay.
     *
     * @param item
     *        The catalogue item to display in the overlay's main image view.
     * @param sprite
     *        The image view to use to display the image for the specified prize.
     */
    @Override
    public void setImageForItem(VaultItem item, Sprite sprite) {
        sprite.setTextureURI(item.getImageURL());
    }

    /**
     * Close the purchase confirmation dialog.
     */
    public void onCloseConfirmationClicked(View sender) {
        Logger.activity(TAG, "Closed Confirmation Dialog");

        confirmationDialog.setVisible(false);
    }

    /**
     * Called when the purchase button is clicked.
     *
     * @param sender
     *        The sender of the button click event.
     */
    @Override
    public void onBuyClicked(View sender) {
        Logger.activity(TAG, "Clicked Buy");

        // Get the selected item
        Prize prize = prizes.get(getCarousel().getCurrentIndex());

        // Deliverable prizes stop at the confirmation dialog, because a successful purchase sends
        // the player on to a delivery page.
        if(prize.isDeliverable()) {
            confirmationDialog.setVisible(true);
        }
        else {
            // Skip the confirmation dialog and go right to purchasing the prize in the vault.
            confirmationDialog.setVisible(false);
            // Non-deliverable prizes are bought right away. The null sender is never read by
            // onConfirmPurchaseClicked.
            onConfirmPurchaseClicked(null);
        }
    }

    /**
     * Initiate the actual purchase of a prize for the user.
     *
     * @param sender
     *        The sender of the click event.
     */
    public void onConfirmPurchaseClicked(View sender) {
        confirmationDialog.setVisible(false);
        // Get the selected item
        Prize prize = prizes.get(getCarousel().getCurrentIndex());

        // Gift cards buy the prize's own item. T-shirts buy the selected gender and size
        // specification held in current. Any other type, or a T-shirt with no current
        // specification, does nothing and shows no processing overlay.
        if(prize.getType() == Prize.Type.GIFT_CARD) {
            Logger.activity(TAG, "Attempted to Purchase Gift Card");

            // Get the purchasable item
            VaultItem item = prize.getItem();
            presentModalScreen(new ProcessingOverlay(getGame(), "logging_in", "Purchasing Prize...", false, false));
            request(new VaultPurchaseRequest(item));
        }
        else if(prize.getType() == Prize.Type.T_SHIRT && current != null) {
            Logger.activity(TAG, "Attempted to Purchase T-Shirt");
            presentModalScreen(new ProcessingOverlay(getGame(), "logging_in", "Purchasing Prize...", false, false));
            request(new VaultPurchaseRequest(current));
        }
    }

    /**
     * Called when a purchase request succeeds and the transaction information is returned.
     *
     * @param stream
     *        The message stream from which the response was received.
     * @param request
     *        The purchase request object that was sent.
     * @param success
     *        The response object containing the transaction information.
     */
    @Override
    public void onPurchaseSuccess(MessageStream stream, VaultPurchaseRequest request, VaultPurchaseSuccess success) {
        // Dismiss the processing overlay
        popAllModalScreens();
        refreshBloonCount();

        // Get the selected prize
        Prize prize = prizes.get(getCarousel().getCurrentIndex());
        Logger.activity(TAG, "Purchase Succeeded");

        // Check for a valid transaction, just in case
        if(success.getTransactions().size() == 0) {
            presentModalScreen(new ErrorOverlay(getGame(), "error", "Purchase Failed", "An error occurred while communicating with the server. No 'Bloons have been deducted from your account"));
        }
        else {
            // Only the first transaction is read. Its ID and the current player's ID form the
            // delivery URL path.
            if(prize.isDeliverable()) {
                // Get the transaction for this purchase
                VaultItemTransaction transaction = success.getTransactions().get(0);

                // Assemble the URL to the address verification page for this prize
                String url = API.getInstance().url("prize", "deliver", String.valueOf(Sloth.getInstance().getAuthenticationManager().getCurrentPlayer().getID()), String.valueOf(transaction.getID()));

                // Open the address verification web page
                getGame().getSuite().openWebView(url);
            }
            else {
                // Prompt the user to confirm their email address by showing the ConfirmEmailOverlay
                presentModalScreen(new ConfirmEmailOverlay(getGame()));
            }
        }
    }

    /*
     * UI Listeners
     * The methods below implement various pieces of UI function.
     * Functions marked with [UI Listener] are UI hooks, which will be called by the UI system
     * when the associated events take place.
     */

    /**
     * Show the front view of the clothing prize
     */
    public void showFront(View sender) {
        frontFrame.setVisible(true);
        backFrame.setVisible(false);
        // This requires current to be non-null. It is only reached after showClothing has assigned
        // it.
        largeImage.setTextureURI(current.getImageURL());
    }

    /**
     * [UI Listener] Show the sizing chart
     */
    public void onShowChartClicked(View sender) {
        if(current != null) {
            Logger.activity(TAG, "Viewed Clothing Size Chart");
            sizeChart.setVisible(true);
            maleChart.setVisible(current.getGender() == Gender.MALE);
            femaleChart.setVisible(current.getGender() == Gender.FEMALE);
        }
    }

    /**
     * [UI Listener] Close the sizing chart
     */
    public void onCloseChartClicked(View sender) {
        sizeChart.setVisible(false);
    }

    /**
     * Show the back view of the clothing prize
     */
    public void showBack(View sender) {
        frontFrame.setVisible(false);
        backFrame.setVisible(true);
        largeImage.setTextureURI(current.getBackImage());
    }

    /**
     * Select the clothing size matching the clicked size button.
     *
     * @param sender
     *        The size button that was clicked.
     */
    public void selectSize(View sender) {
        Logger.activity(TAG, "Selected Clothing Size");

        // Any sender other than the four named size buttons, including sizeMedium, maps to
        // Size.MEDIUM.
        showSize(current.getGender(), sender == sizeSmall ? Size.SMALL : sender == sizeLarge ? Size.LARGE : sender == sizeXLarge ? Size.XLARGE : sender == sizeXXLarge ? Size.XXLARGE : Size.MEDIUM);
    }

    /**
     * Select the clothing gender matching the clicked gender button.
     *
     * @param sender
     *        The gender button that was clicked.
     */
    public void selectGender(View sender) {
        Logger.activity(TAG, "Selected Clothing Gender");

        // Toggle between male and female
        if(sender == genderMale) {
            showGender(Gender.MALE);
        }
        else {
            showGender(Gender.FEMALE);
        }
    }

    /**
     * [UI Backhand] Update the selected clothing gender.
     *
     * @param gender
     *        The gender to select in the UI.
     */
    private void showGender(Gender gender) {
        // This cast only holds when the centered prize is not a gift card, which is when
        // itemCentered shows clothingContainer. current must already be set for the size lookup
        // below.
        Clothing clothing = (Clothing)prizes.get(getCarousel().getCurrentIndex());

        // Keep the current size if it exists for the requested gender, otherwise use any specification of that gender.
        if(clothing.hasSpecification(gender, current.getSize())) {
            showClothing(clothing, clothing.getSpecification(gender, current.getSize()));
        }
        else {
            showClothing(clothing, clothing.getSpecification(gender));
        }
    }

    /**
     * [UI Backhand] Show a different size of clothing, if it's available.
     *
     * @param gender
     *        The gender to show.
     * @param size
     *        The new size of the clothing to display.
     */
    private void showSize(Gender gender, Size size) {
        Clothing clothing = (Clothing)prizes.get(getCarousel().getCurrentIndex());

        // An unavailable size is ignored and the selection stays as it was. setupButton also
        // leaves such buttons non-interactive.
        if(clothing.hasSpecification(gender, size)) {
            showClothing(clothing, clothing.getSpecification(gender, size));
        }
    }

    /*
     * Network Listeners
     */

    /**
     * Called when the list of prizes is received. This updates the UI and displays information
     * about the first available prize.
     *
     * @param stream
     *        The message stream that received the message containing the prize list.
     * @param request
     *        The request that prompted the response that contained the prize list.
     * @param response
     *        The response containing the list of available prizes.
     */
    public boolean onPrizeListReceived(MessageStream stream, Request request, VaultPrizeListResponse response) {
        popAllModalScreens();
        // Until this assignment prizes is null, and itemCount reports 0.
        this.prizes = response.getPrizes();

        // Check to make sure we actually have prizes
        if(prizes.size() == 0) {
            showErrorAndExit("Vault", "There are no prizes available to for purchase at this time. Please check again later!");
        }
        // Show the first item
        else {
            getCarousel().centerItem(0);
            // With a single prize both arrow buttons are disabled, since there is nothing to
            // scroll to.
            leftButton.setInteractive(prizes.size() > 1);
            rightButton.setInteractive(prizes.size() > 1);
        }

        return true;
    }

    /*
     * Carousel Controller Methods
     */

    /**
     * Called when an item comes to center in the carousel view.
     *
     * @param carousel
     *        The carousel controller that emitted the event.
     * @param index
     *        The index of the item that came to center.
     */
    @Override
    public void itemCentered(CarouselController carousel, int index) {
        // Call the superclass's implementation of this method
        super.itemCentered(carousel, index);

        // Get the picked item
        Prize prize = prizes.get(index);

        // Update the item name
        itemName.setText(prize.getName());
        Logger.activity(TAG, "Viewing Prize: " + prize.getName());

        if(prize.getType() == Prize.Type.GIFT_CARD) {
            giftCardContainer.setVisible(true);
            clothingContainer.setVisible(false);
        }
        else {
            giftCardContainer.setVisible(false);
            clothingContainer.setVisible(true);
            // Every non-gift-card prize is cast to Clothing, and its item is cast to
            // ClothingSpecification.
            showClothing((Clothing)prize, (ClothingSpecification)prize.getItem());
        }
    }

    /**
     * The "frame" child marks the selection, and the "available" and "unavailable" children show
     * availability. Only available buttons accept clicks.
     */
    private void setupButton(View button, boolean available, boolean selected) {
        button.getViewById("frame").setVisible(selected);
        button.getViewById("available").setVisible(available);
        button.getViewById("unavailable").setVisible(!available);

        button.setInteractive(available);
    }

    /**
     * Gender buttons are enabled if the clothing has any specification of that gender. Size
     * buttons are enabled only for sizes that exist in the item's gender.
     */
    private void showClothing(Clothing clothing, ClothingSpecification item) {
        // Enable only the gender buttons that are available
        setupButton(genderFemale, clothing.hasSpecification(Gender.FEMALE), item.getGender() == Gender.FEMALE);
        setupButton(genderMale, clothing.hasSpecification(Gender.MALE), item.getGender() == Gender.MALE);

        // Enable only the size buttons that are available for the current gender
        setupButton(sizeSmall, clothing.hasSpecification(item.getGender(), Size.SMALL), item.getSize() == Size.SMALL);
        setupButton(sizeMedium, clothing.hasSpecification(item.getGender(), Size.MEDIUM), item.getSize() == Size.MEDIUM);
        setupButton(sizeLarge, clothing.hasSpecification(item.getGender(), Size.LARGE), item.getSize() == Size.LARGE);
        setupButton(sizeXLarge, clothing.hasSpecification(item.getGender(), Size.XLARGE), item.getSize() == Size.XLARGE);
        setupButton(sizeXXLarge, clothing.hasSpecification(item.getGender(), Size.XXLARGE), item.getSize() == Size.XXLARGE);

        // Display the image and description for the specified item
        setImageForItem(item, largeImage);
        clothingDescription.setText(item.getDescription());
        frontView.setTextureURI(item.getImageURL());
        backView.setTextureURI(item.getBackImage());

        // This must be assigned before showFront, because showFront reads the image URL from
        // current.
        current = item;

        // Show the front of the item
        showFront(null);
    }

    @Override
    protected VaultItem getItemAtIndex(int index) {
        return prizes.get(index).getItem();
    }

    @Override
    public int itemCount(CarouselController carousel) {
        // This returns 0 while the prize list has not arrived, so the carousel lays out nothing.
        return prizes == null ? 0 : prizes.size();
    }

    @Override
    public void configureView(CarouselController carousel, View container, int index) {
        // The carousel container is expected to be a Sprite.
        setImageForItem(prizes.get(index).getItem(), (Sprite)container);
    }

}
