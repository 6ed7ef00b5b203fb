/*
 * Shows a single player's username and avatar, set from the player passed to the constructor each
 * time content loads, and lets a clicked view flip the visibility of its direct children.
 */
package ie.ralvolin.thepryzmanor.salon.gamescreen.overlays;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.salon.gamescreen.SalonViewController;

public class WinnerScreen extends SalonViewController
{
    private Avatar winnerAvatar;
    private Label winnerName;

    private TPMPlayer player;

    public WinnerScreen(Game parent, TPMPlayer player)
    {
        super(parent, false, "winner");
        this.player = player;
    }

    @Override
    public void loadContent()
    {
        super.loadContent();

        winnerName.setText(player.getUsername());
        winnerAvatar.setPlayer(player);
    }

    public void onLightSwitchClicked(View sender)
    {
        // Each child is flipped on its own, so with one child visible and one hidden, a click
        // swaps which one shows.
        for (View v : sender.children) v.setVisible(!v.isVisible());
    }
}
