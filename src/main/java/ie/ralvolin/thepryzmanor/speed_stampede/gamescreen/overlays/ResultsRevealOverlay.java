/*
 * Reveals every player's descriptor and stamp side by side before the detailed results. The
 * constructor already builds the ResultsOverlay that next will present, and loadContent fills slot
 * i with player i's descriptor and stamp. The slot animations are chained on the first one once
 * the layout exists, and each stamp can be tapped to open a zoom overlay.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.layout.Layout;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;
import ie.ralvolin.thepryzmanor.speed_stampede.view.DescriptorView;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;

import java.util.List;

public class ResultsRevealOverlay extends ViewController {

    private List<DescriptorView> descriptors;
    private List<Stamp> stamps;
    private List<Animation> animations;

    private GameScreen next;
    private StateMachine state;

    public ResultsRevealOverlay(Game parent, StateMachine state){
        super(parent, false, "stamps-reveal");

        this.state = state;
        // Building the results screen here registers it with the state machine at once, so
        // chat-phase updates reach it while this reveal is still shown.
        this.next = new ResultsOverlay(parent, state);
    }

    @Override
    public void onLayoutConstructed(LayoutManager manager, Layout layout) {
        // Each later animation is chained onto the first; with one or no animations nothing is
        // chained.
        super.onLayoutConstructed(manager, layout);

        // Chain animations sequentially
        for (int i = 1; i < animations.size(); i++)
            animations.get(0).chain(animations.get(i));
    }

    @Override
    public void loadContent() {
        super.loadContent();

        // Reveal all descriptors
        List<SpeedStampedePlayer> players = state.getAllPlayers();
        // Expects at least as many descriptor and stamp views as players.
        for(int i=0; i<players.size(); i++){
            descriptors.get(i).setDescriptor(players.get(i).getDescriptor());
            stamps.get(i).setStampID(players.get(i).getStampID());
        }
    }

    public void onNextClicked(View sender) {
        // The results are presented on the game's current screen rather than from this controller.
        getGame().getCurrentScreen().presentModalScreen(next, false);
    }

    public void onZoomClicked(View sender) {
        // The sender is expected to be a Stamp; its stamp ID selects what is zoomed.
        presentModalScreen(new ZoomOverlay(getGame(), ((Stamp) sender).getStampID()), true);
    }

    /**
     * Back is ignored so the reveal cannot be skipped.
     */
    @Override
    public void onBackPressed() { /* Do nothing */ }
}
