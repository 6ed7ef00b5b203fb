/*
 * Celebrates the local player finishing their matches: each resume plays the completion sound,
 * shows the player's stamp and descriptor and starts a 5 s timer. The timer, or the player
 * pressing back, runs onBackPressed, which after the default handling asks the parent
 * GameplayScreen to reveal the bin.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.component.WaitComponent;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.GameplayScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;
import ie.ralvolin.thepryzmanor.speed_stampede.view.DescriptorView;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;

public class MatchesCompleteOverlay extends ViewController {

    private DescriptorView descriptor;
    private Stamp stamp;

    private SpeedStampedePlayer player;
    
    public MatchesCompleteOverlay(Game game, SpeedStampedePlayer player, StateMachine state) {
        super(game, false, "matches-complete");
        
        this.player = player;
    }

    @Override
    public void resume() {
        super.resume();
        
        Sound.Play(getAssetContext(), "MatchingComplete");
        
        stamp.setStampID(player.getStampID());
        descriptor.setDescriptor(player.getDescriptor());
        
        // Runs on this controller and takes the same path as a back press.
        new WaitComponent(this, 5) {
            @Override
            public void trigger() {
                MatchesCompleteOverlay.this.onBackPressed();
            }
        }.start();
    }
    
    @Override
    public void onBackPressed() {
        // The parent screen must be a GameplayScreen, or the cast that follows throws
        // ClassCastException.
        super.onBackPressed();
        
        ((GameplayScreen) getParentScreen()).revealBin();
    }
}
