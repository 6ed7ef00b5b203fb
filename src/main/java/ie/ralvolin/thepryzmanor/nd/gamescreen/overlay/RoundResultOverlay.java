/*
 * Shows the end-of-round overlay for a correct guess, a skip or a timeout. Each static factory
 * fixes the result, and the success factory also stores the article name and reward. loadContent
 * then reveals the matching prebuilt view in the layout and fills in its text or starts its blink
 * animation.
 */
package ie.ralvolin.thepryzmanor.nd.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.BlinkAnimation;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.vault.VaultManager;

/**
 * Displays an overlay based on the result of a round.
 */
public class RoundResultOverlay extends ViewController {

    /////////////////////////////////////////////////////////////////////////
	// Properties
	/////////////////////////////////////////////////////////////////////////

    protected Result result;
    /**
     * Set only by roundSuccessOverlay; for skipped and timeout overlays, this stays null.
     */
    protected String article;
    /**
     * Formatted by VaultManager.bloonFormat before display; 0 unless set by the success factory.
     */
    protected int bloonReward;

    /////////////////////////////////////////////////////////////////////////
    // Instantiation
    /////////////////////////////////////////////////////////////////////////

    protected RoundResultOverlay(Game parent, Result result) {
        // Loads the "next-topic" layout, which holds all three result views; loadContent makes
        // only one of them visible.
        super(parent, false, "next-topic");
        this.result = result;
    }

    /**
     * The constructor is protected, so these factories are the way to build an overlay and always
     * supply a non-null result.
     */
    public static RoundResultOverlay roundSuccessOverlay(Game parent, String article, int bloonReward) {
        RoundResultOverlay overlay = new RoundResultOverlay(parent, Result.SUCCESS);
        overlay.article = article;
        overlay.bloonReward = bloonReward;
        return overlay;
    }

    /**
     * Skip and timeout need no extra data beyond the result.
     */
    public static RoundResultOverlay roundSkippedOverlay(Game parent) {
        return new RoundResultOverlay(parent, Result.SKIPPED);
    }

    public static RoundResultOverlay roundTimeoutOverlay(Game parent) {
        return new RoundResultOverlay(parent, Result.TIMEOUT);
    }


    /////////////////////////////////////////////////////////////////////////
    // Overrides
    /////////////////////////////////////////////////////////////////////////

    @Override
    public void loadContent() {
        super.loadContent();
        switch (result) {
            case SUCCESS:
                // Each result view is located by id in the layout and assumed to exist, and its
                // labels are cast to Label directly.
                View baseView = getLayoutManager().getViewById("correct-guess");
                baseView.setVisible(true);
                ((Label)baseView.getViewById("topic-name")).setText(article);
                ((Label)baseView.getViewById("bloon-count")).setText(VaultManager.bloonFormat(bloonReward));
                break;
            case SKIPPED:
                getLayoutManager().getViewById("topic-skipped").setVisible(true);
                break;
            case TIMEOUT:
                // Reuses the baseView variable declared in the SUCCESS case, because all cases
                // share the switch block's scope.
                baseView = getLayoutManager().getViewById("timeup");
                baseView.setVisible(true);
                //set the blinking time.
                BlinkAnimation animation = new BlinkAnimation(this, baseView.getViewById("time-blinking"));
                // The blink targets only the "time-blinking" child, leaving the rest of the
                // timeout view static.
                animation.start();
                break;
	        // Not reached by any overlay built through the factories, since each sets one of the
	        // three values.
	        default:
		        break;
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // Inner Types
    /////////////////////////////////////////////////////////////////////////

    public enum Result {
        /**
         * Selects which result view loadContent reveals.
         */
        SUCCESS, SKIPPED, TIMEOUT
    }
}
