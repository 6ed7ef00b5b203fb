/*
 * Builds the end-of-match screen from the shared StateMachine once the layout has loaded. The
 * first player whose results mark a winner decides what is shown. A local winner reveals the win
 * view and plays the win sound, while a remote winner reveals the other-winner view with that
 * player's name and avatar. With no winner it shows the time-up views, choosing each
 * matched/not-matched pair from a remaining-stamp count, plays the time-up sound and blinks the
 * time digits. Back presses do nothing.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.BlinkAnimation;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;

public class GameEndOverlay extends ViewController {

    protected Avatar avatar;
    
    protected View opponentsMatched;
    protected View opponentsNotMatched;
    protected View playerWon;
    protected View timeUp;
    protected View playerMatched;
    protected View timeDigits;
    protected View otherPlayerWon;
    protected View playerNotMatched;
    
    protected Label winnerName;
    
    protected StateMachine state;
    
    public GameEndOverlay(Game parent, StateMachine state) {
        super(parent, false, "game-end");

        this.state = state;
    }

    @Override
    public void loadContent() {
        super.loadContent();

        // Set only when a winner is found, and the break means only the first flagged winner in
        // getAllPlayers order is ever shown.
        boolean won = false;
        for (SpeedStampedePlayer player: state.getAllPlayers()) {
            if (player.getResults().isWinner()) {
                if (player.isLocal()) {
                    playerWon.setVisible(true);
                    Sound.Play(getAssetContext(), "YouWin");
                } else {
                    otherPlayerWon.setVisible(true);
                    winnerName.setText(player.getUsername());
                    avatar.setPlayer(player);
                }
                won = true;
                break;
            }
        }

        if (!won) {
            timeUp.setVisible(true);
            // The views in each pair are complementary, so exactly one of them shows: 0 opponent
            // stamps left shows the matched view, 2 left shows the not-matched view, and a
            // negative count also counts as matched.
            playerMatched.setVisible(state.getOpponentStampsLeft() <= 0);
            playerNotMatched.setVisible(state.getOpponentStampsLeft() > 0);

            opponentsMatched.setVisible(state.getOwnStampFindsLeft() <= 0);
            opponentsNotMatched.setVisible(state.getOwnStampFindsLeft() > 0);
            
            Sound.Play(getAssetContext(), "TimeUp");
            new BlinkAnimation(this, timeDigits).start();
        }
    }
    
    /**
     * Left empty so that back does not dismiss the result screen.
     */
    @Override
    public void onBackPressed() {
        // Intentionally left blank
    }
    
}
