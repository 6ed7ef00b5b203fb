/*
 * Shows the stampede countdown: loadContent starts a clock on the countdown label, a loading
 * animation over the sprites for the same number of seconds, and a looping timer sound. Back
 * presses are ignored, so the overlay only closes when the countdown reports its target time,
 * which plays the finish sound and dismisses it through the parent's back handling.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.LoadingAnimation;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.thepryzmanor.core.controller.ClockController;
import ie.ralvolin.thepryzmanor.core.controller.CountdownController;

import java.util.List;

public class StampedeOverlay extends ViewController implements CountdownController.Listener {

    private float seconds;
    private Label countdown;

    private List<Sprite> sprites;

    public StampedeOverlay(Game parent, float seconds) {
        super(parent, false, "stampede");
        this.seconds = seconds;
    }

    @Override
    public void loadContent() {
        super.loadContent();

        // Seconds become milliseconds for the clock, so 4.5 seconds starts it at 4500.
        new ClockController(this, null, null, countdown).setListener(StampedeOverlay.this).start((long) (seconds * 1000));

        new LoadingAnimation(StampedeOverlay.this, sprites, seconds, false).start();

        // The true flag makes the timer sound loop.
        Sound.Play(getAssetContext(), "TimerLoop", true);
    }

    @Override
    public void pause(){
        // Only the loop stops here; the finish sound plays when the countdown ends.
        super.pause();
        Sound.Stop(getAssetContext(), "TimerLoop");
    }

    /**
     * Makes the first animationIndex sprites visible and never hides any; 0 changes nothing.
     */
    protected void toggleSprites(int animationIndex){
        for (int i = 0; i < animationIndex; i++) {
            sprites.get(i).setVisible(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Prevent player from back pressing out of stampede
    }

    @Override
    public void onTargetTimeReached(CountdownController countdownController) {
        Sound.Play(getAssetContext(), "TimerFinish");
        // The parent's back handling is called directly because this class's own override ignores
        // back presses.
        super.onBackPressed();
    }
}
