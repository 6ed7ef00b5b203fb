/*
 * Callback through which a chosen owned power-up is handed back from the selection screen.
 */
package ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.thepryzmanor.core.model.Powerup;

public interface PowerupSelectionListener
{
    public void onPowerupSelected(ViewController sender, Powerup powerup);
}
