/*
 * Shows a paged help screen. loadContent looks up the scroll view and the breadcrumb navigator in
 * the layout and registers this controller as the scroll view's change listener, so it must run
 * before resume, which uses both. resume shows the first page and highlights the first breadcrumb.
 * Each page change plays a transition sound when the index differs from the last one seen, shows
 * only the current page's close button, and moves the breadcrumb highlight to match. close pops
 * this screen off the game.
 */
package ie.ralvolin.thepryzmanor.core.gamescreen.overlay.help;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.LinearScrollView;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.BreadCrumbView;

public class GameHelpOverlay extends ViewController implements LinearScrollView.ViewChangeListener {
    
    private static final String TRANSITION_SOUND = "ScreenTransition";
    
    private LinearScrollView scrollView = null;
    private BreadCrumbView navView = null;
    
    protected View visibleCloseButton = null;
    /**
     * Starts at 0, so a change callback for the first page plays no sound.
     */
    protected int lastIndex = 0;
    
    public GameHelpOverlay(Game parent, String asset) {
        super(parent, false, asset);
    }
    
    @Override
    public void loadContent() {
        super.loadContent();
        
        // The layout must define views with these ids and of these types, or the casts fail.
        scrollView = (LinearScrollView)getLayoutManager().getViewById("scrollView");
        
        navView = (BreadCrumbView)getLayoutManager().getViewById("viewNavigator");
        
        scrollView.setChangeListener(this);
    }
    
    @Override
    public void resume() {
        super.resume();
        navView.enable(0);
        scrollView.showViewAtIndex(0, false);
    }
    
    @Override
    public void centredViewChange(View view, int index, boolean animated) {
        if(lastIndex != index) {
            Sound.Play(getAssetContext(), TRANSITION_SOUND);
            lastIndex = index;
        }
        
        // Each page's view is named by its 1-based position and may hold its own close button
        View currentCloseButton = getLayoutManager().getViewById(String.valueOf(index + 1));
        // A page without its own view leaves no button to show.
        if(currentCloseButton != null) {
            currentCloseButton = currentCloseButton.getViewById("close");
        } else {
            currentCloseButton = null;
        }
        
        // Hiding the old button before showing the new one keeps at most one close button visible;
        // if the page is unchanged the same button is hidden and then shown again.
        if(visibleCloseButton != null) {
            visibleCloseButton.setVisible(false);
        }
        
        if(currentCloseButton != null) {
            currentCloseButton.setVisible(true);
        }
        
        visibleCloseButton = currentCloseButton;
        
        navView.enable(index);
    }

    
    public void close(View sender) {
        game.popScreen();
    }
    
}
