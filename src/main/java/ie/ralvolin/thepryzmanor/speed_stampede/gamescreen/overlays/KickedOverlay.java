/*
 * Shown when the player is timed out: loading it stops the setup-phase music and plays the timeout
 * sound, and back returns straight to the main menu.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.MainMenu;

public class KickedOverlay extends ViewController {

    public KickedOverlay(Game parent) {
        super(parent, false, "times-up");
    }

    @Override
    public void loadContent() {
        super.loadContent();

        Music.Stop(getAssetContext(), "speed-stampede-setup-phase");
        Sound.Play(getAssetContext(), "PlayerTimeOut");
    }
    
    @Override
    public void onBackPressed() {
        // Goes back to the MainMenu screen rather than only closing this overlay.
        getGame().popToScreen(MainMenu.class);
    }
}
