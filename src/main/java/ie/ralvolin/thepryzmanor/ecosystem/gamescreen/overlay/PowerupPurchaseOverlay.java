/*
 * Lists power-ups in a carousel for purchase, or, when a selection listener is given, for choosing
 * an owned one to activate. Each resume requests either the full list or one game's list behind a
 * loading modal. onPowerupListReceived stores the list and centers the first item. itemCentered
 * then sets the owned-count badges and which of activate or buy is shown. A successful purchase
 * raises the owned count of the matching item and reloads the carousel. The list is null until the
 * response arrives; only itemCount guards against that.
 */
package ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.controller.CarouselController;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ProcessingOverlay;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;
import ie.ralvolin.thepryzmanor.vault.message.items.PowerupGameListRequest;
import ie.ralvolin.thepryzmanor.vault.message.items.PowerupListResponse;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultPurchaseRequest;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultPurchaseSuccess;
import ie.ralvolin.thepryzmanor.vault.model.VaultItem;
import ie.ralvolin.thepryzmanor.vault.model.VaultItemTransaction;
import ie.ralvolin.thepryzmanor.vault.model.VaultPowerup;

import java.util.List;

public class PowerupPurchaseOverlay extends BasePurchaseOverlay
{
    public static final String POWERUP_IMAGE_CACHE = "powerups";
    
    /**
     * Null means purchase-only mode: activate stays hidden, buy is always shown and the large
     * preview is never greyed.
     */
    private PowerupSelectionListener listener;
    /**
     * Null selects the request for the full power-up list instead of a per-game one.
     */
    private GameEndpoint game;
    private List<VaultPowerup> list;
    
    private Label gameLabel;
    private View activateButton;
    private View buyButton;
    private View activeNumber;
    private View inactiveNumber;
    
    public PowerupPurchaseOverlay(Game parent, MessageStream stream)
    {
        // Purchase-only mode across all games.
        this(parent, null, null, stream);
    }
    
    public PowerupPurchaseOverlay(Game parent, GameEndpoint game, PowerupSelectionListener listener, MessageStream stream)
    {
        super(parent, false, "powerup-selection", stream);
        this.game = game;
        this.listener = listener;
    }
    
    @Override
    public void resume()
    {
        super.resume();
        
        // On failure the user sees an error and the overlay exits.
        request(game == null ? VaultMessageMap.POWERUP_LIST_REQUEST.getRequest() : new PowerupGameListRequest(game), new ResponseHandler(this) {
            @Override
            public void onFailure(MessageStream stream, Request request, RequestError error) 
            {
                PowerupPurchaseOverlay.this.showErrorAndExit("Vault", "The list of available power-ups could not be downloaded at this time. Please try again later!");
            }
        });
        
        // Runs on every resume, so the list is fetched again each time this screen returns.
        presentModalScreen(new ProcessingOverlay(getGame(), "logging_in", "Loading Power-Ups...", false, false));
    }

    @Override
    public void onNextClicked(View sender)
    {
        getCarousel().next();
    }

    @Override
    public void onPreviousClicked(View sender)
    {
        getCarousel().previous();
    }
    
    public void onActivateClicked(View sender)
    {   
        VaultPowerup powerup = list.get(getCarousel().getCurrentIndex());
        // Tapping does nothing unless an owned copy exists and a listener is present; on selection
        // this screen is popped.
        if (powerup.getOwnedCount() > 0 && listener != null)
        {
            listener.onPowerupSelected(this, powerup);
            getGame().popScreen();
        }
    }
    
    @Override
    public void setImageForItem(VaultItem item, Sprite sprite)
    {
        // Unowned power-ups are shown greyed out in the large preview when selecting
        if (sprite == largeImage)
        {
            // Greying uses the carousel's current index, not the item argument; "x_active.png"
            // becomes "x_inactive.png".
            VaultPowerup powerup = list.get(getCarousel().getCurrentIndex());
            if (powerup.getOwnedCount() == 0 && listener != null)
            {
                sprite.setTextureURI(item.getImageURL().replace("active", "inactive"));
                return;
            }
        }
        
        sprite.setTextureURI(item.getImageURL());
    }
    
    @Override
    public void itemCentered(CarouselController controller, int index) 
    {
        super.itemCentered(controller, index);
        VaultPowerup powerup = list.get(index);
        // Exactly one badge shows, and both carry the same text, e.g. "x3" for three owned.
        activeNumber.setVisible(powerup.getOwnedCount() > 0);
        inactiveNumber.setVisible(powerup.getOwnedCount() == 0);
        
        ((Label)activeNumber.getChild(0)).setText("x" + String.valueOf(powerup.getOwnedCount()));
        ((Label)inactiveNumber.getChild(0)).setText("x" + String.valueOf(powerup.getOwnedCount()));
        
        // With a listener and two owned, activate shows and buy hides; with zero owned, or no
        // listener, only buy shows.
        activateButton.setVisible(listener != null && powerup.getOwnedCount() > 0);
        buyButton.setVisible(listener == null || powerup.getOwnedCount() == 0);
        gameLabel.setText("For: " + powerup.getGame().getName());
    }
    
    @Override
    public int itemCount(CarouselController carousel)
    {
        // Zero before the list arrives lets the carousel exist empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public void configureView(CarouselController carousel, View container, int index)
    {
        VaultPowerup powerup = list.get(index);
        // The carousel's container views must be Sprites for this cast.
        setImageForItem(powerup.getItem(), (Sprite)container);
    }
    
    @Override
    protected VaultItem getItemAtIndex(int index) 
    {
        return list.get(index).getItem();
    }
    
    @Override
    public void onPurchaseSuccess(MessageStream stream, VaultPurchaseRequest request, VaultPurchaseSuccess response)
    {
        super.onPurchaseSuccess(stream, request, response);
        // Only the first transaction's item is matched; a match adds one owned copy and reloads,
        // and no match leaves the list unchanged.
        if (response.getTransactions().size() > 0)
        {
            int itemID = response.getTransactions().get(0).getItem().getID();
            
            for (int i = 0; i < list.size(); i ++)
            {
                if (list.get(i).getItem().getID() == itemID)
                {
                    list.get(i).setOwnedCount(list.get(i).getOwnedCount() + 1);
                    getCarousel().reload();
                    return;
                }
            }
        }
    }
    
    public boolean onPowerupListReceived(MessageStream stream, Request request, PowerupListResponse response)
    {
        // Removes the loading modal shown in resume.
        popAllModalScreens();
        
        list = response.getPowerups();
        // An empty list shows an error and exits; otherwise the arrows are interactive only when
        // there are two or more items.
        if (list.size() == 0)
        {
            showErrorAndExit("Vault", "There are no power-ups available to for purchase at this time. Please check again later!");
        }
        else
        {
            getCarousel().centerItem(0);
            leftButton.setInteractive(response.getPowerups().size() > 1);
            rightButton.setInteractive(response.getPowerups().size() > 1);
        }
        
        // Returns true on both the empty and non-empty paths.
        return true;
    }
    
    @Override
    public void onBuyClicked(View sender)
    {   
        VaultItem item = list.get(getCarousel().getCurrentIndex()).getItem();
        
        // The processing modal covers the screen before the purchase request goes out.
        presentModalScreen(new ProcessingOverlay(getGame(), "logging_in", "Purchasing Powerup...", false, false));
        request(new VaultPurchaseRequest(item));
    }
}
