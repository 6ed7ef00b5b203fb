/*
 * Overlay for the "first-game" layout with two exits: Home returns the whole suite to the
 * Ecosystem game, while Play unwinds this game's screen stack to the menu.
 */
package ie.ralvolin.thepryzmanor.nd.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.ecosystem.Ecosystem;
import ie.ralvolin.thepryzmanor.nd.gamescreen.MenuScreen;

public class FirstGameOverlay extends ViewController
{
    public FirstGameOverlay(Game parent)
    {
        super(parent, false, "first-game");
    }

    public void onHomeClicked(View sender)
    {
        getGame().getSuite().popToGame(Ecosystem.class);
    }

    public void onPlayClicked(View sender)
    {
        // The cast on the next line assumes the menu is the current screen once this call returns.
        game.popToScreen(MenuScreen.class);
        ((MenuScreen)game.getCurrentScreen()).requestAvailableModes();
    }
}
