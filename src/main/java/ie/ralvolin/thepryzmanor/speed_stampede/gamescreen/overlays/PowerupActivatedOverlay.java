/*
 * Shows a timed overlay when a powerup fires: loadContent picks the night-vision or
 * all-you-can-eat layout and fills the duration text from the powerup, and for night vision it
 * also says whether the local player or a named opponent used it. A three-second wait then calls
 * onBackPressed, which dismisses the overlay and starts the optional onDismiss animation. Any
 * other powerup type attaches no layout but still waits, plays the sound and dismisses.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.component.WaitComponent;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.model.AllYouCanEat;
import ie.ralvolin.thepryzmanor.speed_stampede.model.NightVision;

public class PowerupActivatedOverlay extends ViewController {

    /**
     * Seconds before the overlay dismisses itself through onBackPressed.
     */
    protected static final float POWERUP_OVERLAY_WAIT = 3.0f;   // seconds

    private Powerup powerup;
    private SpeedStampedePlayer player;

    private View base;
    private Template nightVision;
    private Template allYouCanEat;

    private Label duration;

    private View playerActivated;

    private View opponentActivated;
    private Avatar avatar;
    private Label opponentName;

    /**
     * May be null, in which case dismissal runs no animation.
     */
    private Animation onDismiss;

    public PowerupActivatedOverlay(Game parent, Powerup powerup, SpeedStampedePlayer player, Animation onDismiss) {
        super(parent, false, "powerup-overlays");

        this.powerup = powerup;
        this.player = player;
        this.onDismiss = onDismiss;
    }

    @Override
    public void loadContent() {
        super.loadContent();

        // Attach relevant layout
        if (powerup instanceof NightVision) {
            base.attach(nightVision);
            // The label's text acts as a template: $SECONDS is replaced with the duration rounded
            // to the nearest whole number, so 9.6 becomes "10".
            duration.setText(duration.getText().replace("$SECONDS", String.valueOf(Math.round(((NightVision)powerup).getDuration()))));
            // Is local or opponent
            if (player.isLocal())
                playerActivated.setVisible(true);
            else{
                // For a remote player the avatar and the $OPPONENT_NAME placeholder are filled
                // from that player.
                opponentActivated.setVisible(true);
                avatar.setPlayer(player);
                opponentName.setText(opponentName.getText().replace("$OPPONENT_NAME", player.getUsername()));
            }
        } else if(powerup instanceof AllYouCanEat) {
            // This layout gets no local or opponent view, only the duration text.
            base.attach(allYouCanEat);
            duration.setText(duration.getText().replace("$SECONDS", String.valueOf(Math.round(((AllYouCanEat)powerup).getDuration()))));
        }

        // Dismiss after set duration
        new WaitComponent(this, POWERUP_OVERLAY_WAIT) {
            @Override
            public void trigger() {
                // Dismissal goes through onBackPressed so the timed path also starts onDismiss.
                PowerupActivatedOverlay.this.onBackPressed();
            }
        }.start();

        Sound.Play(getAssetContext(), "PowerUpScreen");
    }

    @Override
    public void onBackPressed(){
        // The overlay is dismissed first and only then is onDismiss started.
        super.onBackPressed();

        // Start the onDismiss animation if there is one
        if (onDismiss != null)
            onDismiss.start();
    }
}
