/*
 * A generic base for in-match screens, typed by the phase they show. It keeps the shared state
 * machine and the phase, and is a state machine listener only between resume and pause. It also
 * runs the powerup flow. When content loads, the button is interactive only if the phase's powerup
 * is unused and powerups are available. A click opens the selection overlay, and a selection pops
 * that overlay and asks the state machine to activate the powerup. The button is then disabled
 * once activation is reported for the local player.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.PowerupSelectionOverlay;
import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.core.model.SelectablePowerup;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.PowerupSelectionListener;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.Phase;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;

/**
 * Abstract view controller representing a screen in a speed-stampede match.
 */
public abstract class SpeedStampedeScreen<T extends Phase> extends ViewController implements PowerupSelectionListener, StateMachine.Listener {

    /** Speed-stampede related data */
    private StateMachine state;
    /**
     * Typed as T so that subclasses get their own phase type back from getPhase without casting.
     */
    private T phase;

    /**
     * A powerup controller that must be interactive if there remains unused powerups to play.
     */
    private View powerupButton;

    public SpeedStampedeScreen(Game parent, String layout, StateMachine state, T phase) {
        super(parent, false, layout);

        this.state = state;
        this.phase = phase;
    }

    @Override
    public void loadContent() {

        super.loadContent();

        // This class reads the button but never assigns it, so the null check keeps loadContent
        // and setPowerupButtonState from failing when it is absent.
        if (powerupButton != null) {
            this.powerupButton.setInteractive(!phase.powerupWasUsed() && SelectablePowerup.PowerupsAvailable(phase.getPowerups()));
        }
    }

    @Override
    public void resume() {
        super.resume();

        // Registration is paired with the unregistration in pause, so a screen hears state machine
        // events only while it is active.
        state.registerListener(this);
    }

    @Override
    public void pause() {
        super.pause();

        state.unregisterListener(this);
    }

    public void onPowerupsClicked(View sender) {
        // Checked again at click time, so once a powerup is used the overlay cannot reopen even if
        // the button is still interactive.
        if (!phase.powerupWasUsed()) {
            this.presentModalScreen(new PowerupSelectionOverlay(this.getGame(), "powerup-selection", this, this.phase.getPowerups()), true);
        }
    }

    protected void setPowerupButtonState(boolean enabled) {

        if (this.powerupButton != null) {
            this.powerupButton.setInteractive(enabled);
        }
    }

    public T getPhase() {
        return phase;
    }

    public StateMachine getStateMachine() {
        return state;
    }

    // --- Powerups

    @Override
    public void onPowerupSelected(ViewController overlay, Powerup powerup) {

        // The overlay is popped before activation, so it is gone before any listener reacts to the
        // powerup.
        overlay.pop();

        state.activatePowerup(powerup);
    }

    @Override
    public void onPowerupActivated(StateMachine machine, Powerup powerup, SpeedStampedePlayer player) {

        // Activations by opponents leave the button alone. Only the local player's own use
        // disables it.
        if (player.isLocal()) {
            setPowerupButtonState(false);
        }
    }
}
