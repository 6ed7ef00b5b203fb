/*
 * A ZoomOverlay with arrows that step through stamps: each arrow asks the listener which stamp ID
 * to show and puts it on the zoomed stamp. With a null listener the arrows are hidden.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.graphics.view.View;

public class NavigableZoomOverlay extends ZoomOverlay {

    /**
     * Each method returns the stamp ID to display.
     */
    public interface StampNavigationListener {
        public int onNextStampSelected();
        public int onPreviousStampSelected();
    }
    
    private StampNavigationListener listener;

    private View arrows;
    
    public NavigableZoomOverlay(Game parent, int stampID, StampNavigationListener listener) {
        super(parent, stampID);

        this.listener = listener;
    }

    @Override
    public void loadContent() {
        super.loadContent();

        arrows.setVisible(listener != null);
    }
    
    /**
     * Needs a non-null listener, which is the only case in which the arrows are made visible.
     */
    public void onPreviousStampClicked(View sender) {
        stamp.setStampID(listener.onPreviousStampSelected());
    }
    
    public void onNextStampClicked(View sender) {
        stamp.setStampID(listener.onNextStampSelected());
    }
}
