/*
 * Runs the vault screen: it shows the player's bloon count and opens the prize, powerup and invite
 * purchase overlays. On each resume it restarts the background music, asks the server to verify
 * prize purchases and refreshes the count. All of these requests go through the screen's own
 * stream, which the overlays also receive. A static helper fetches the count over a fresh stream
 * for callers outside the screen.
 */
package ie.ralvolin.thepryzmanor.ecosystem.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.core.utilities.Result;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.Spinner;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.game.networking.utilities.NetworkedViewController;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.InvitePurchaseOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.PowerupPurchaseOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.PrizePurchaseOverlay;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;
import ie.ralvolin.thepryzmanor.vault.message.bloons.BloonCountResponse;
import ie.ralvolin.thepryzmanor.vault.message.items.PrizePurchaseVerificationResponse;

import java.text.NumberFormat;
import java.util.Locale;

public class VaultScreen extends NetworkedViewController {

    protected Label bloons;

    public VaultScreen(Game parent) {
        super(parent, true, "vaultTwo", GameEndpoint.VAULT);
    }

    @Override
    public void loadContent() {
        super.loadContent();
        // Attaches a loading spinner to the bloon label until refreshBloonCount fills it in.
        new Spinner(bloons, "loading-spinner");
    }

    @Override
    public void resume() {
        super.resume();
        Music.Play(getAssetContext(), "bgm", true);

        // When the verification reports refunded items, an error overlay explains the refund and
        // the count is fetched again. That fetch is separate from the one below, which may answer
        // before the refund is taken into account.
        request(VaultMessageMap.PRIZE_PURCHASE_VERIFICATION_REQUEST.getRequest(), new ResponseHandler(this) {
            @Override
            public void onSuccess(MessageStream stream, Request request, Response response) {
                PrizePurchaseVerificationResponse verification = (PrizePurchaseVerificationResponse) response;
                if (verification.getRefundedItems().size() > 0) {
                    presentModalScreen(new ErrorOverlay(getGame(), "error", "Prizes Refunded",
                            "It looks like something went wrong while setting the delivery addresses for one or more of your purchased" +
                                    " prizes. We've refunded your 'Bloons so be sure to try again!"
                    ));
                    refreshBloonCount();
                }
            }
        });

        refreshBloonCount();
    }

    public void refreshBloonCount() {
        // Clears the label's child views before setting the text. The integer format with
        // Locale.US always uses comma grouping, so 1234567 shows as "1,234,567" whatever the
        // device locale. The null check skips the update when the label is not set.
        request(VaultMessageMap.BLOON_COUNT_REQUEST.getRequest(), new ResponseHandler(this) {
            @Override
            public void onSuccess(MessageStream stream, Request request, Response response) {
                if (bloons != null) {
                    bloons.clearChildren();
                    bloons.setText(NumberFormat.getIntegerInstance(Locale.US)
                            .format(((BloonCountResponse) response).getBloonCount()));
                }
            }
        });
    }


    /**
     * Opens its own VAULT stream, so it does not need a screen instance. The result callback runs
     * only on success and receives the raw count.
     */
    public static void getPlayerBloonCount(final Result<Integer> result) {
        final MessageStream stream = Sloth.getInstance().newStream(GameEndpoint.VAULT);
        stream.request(VaultMessageMap.BLOON_COUNT_REQUEST.getRequest(), new ResponseHandler() {
            @Override
            public void onSuccess(MessageStream stream, Request request, Response response) {
                result.call(((BloonCountResponse) response).getBloonCount());
            }
        });
    }


    public void homeClicked(View sender) {
        game.popScreen();
    }


    /**
     * Each purchase overlay is pushed as a full screen and is given this screen's stream, so its
     * requests share the vault connection.
     */
    public void onPrizesClicked(View sender) {
        getGame().pushScreen(new PrizePurchaseOverlay(getGame(), getStream()));
    }

    public void onPowerupsClicked(View sender) {
        getGame().pushScreen(new PowerupPurchaseOverlay(getGame(), getStream()));
    }

    public void onInvitesClicked(View sender) {
        getGame().pushScreen(new InvitePurchaseOverlay(getGame(), getStream()));
    }

}
