/*
 * Runs the playing-field loading animation until gameplay is ready to be shown. After a short wait
 * the book slides in from an offset stored in its data. Then two groups of four sprites play their
 * animation chains in turn. At the end of each group, animationDidEnd swaps the container halves,
 * resets the next group and starts it. pushGameplayScreen queues the gameplay screen for the next
 * group end, and revealParentScreen stops the loop so that reveal slides the remaining sprites
 * away, pops the parent's modal screens and tells gameplay it is revealed. The loop, push, first
 * and revealing flags carry this state between the listeners.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.TranslateAnimation;
import ie.ralvolin.game.graphics.animation.WaitAnimation;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.GameplayScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadingOverlay extends ViewController implements Animation.Listener {

    /**
     * Split in half around each sprite's move, so one sprite takes 0.7 + 0.3 + 0.7 = 1.7 s and a
     * group of four takes 6.8 s.
     */
    private static final float WAIT_DURATION = 1.4f;
    /**
     * Stagger between sprites during reveal: within a group the waits run 1.0, 1.15, 1.30 and 1.45
     * s.
     */
    private static final float WAIT_INCREMENT = 0.15f;
    
    private static final float ANIMATION_DURATION = 0.3f;
    private static final float X_TRANSLATION = 200;
    private static final float Y_TRANSLATION = 1250;
    
    private View container;
    private View book;
    
    /**
     * Must hold at least eight sprites, because loadContent takes the sublists 0–4 and 4–8.
     */
    private List<Sprite> sections = new ArrayList<>();
    private boolean loop = true;
    private boolean push = false;
    /**
     * Stays true until the first group finishes, so a reveal requested during the first pass waits
     * for that group's end.
     */
    private boolean first = true;
    private List<Animation> sectionAnimations = new ArrayList<>();
    /**
     * Holds views onto sections rather than copies, so they see the reversal done in loadContent.
     */
    private List<List<Sprite>> subSections = new ArrayList<>();
    private int currentSection = 0;
    
    private GameplayScreen gameplay = null;
    
    public LoadingOverlay(Game game) {
        super(game, false, "loading-playing-field");
    }
    
    private boolean revealing = false;

    /**
     * Only clears loop; the reveal itself starts at the next sprite end-wait or group end.
     */
    public void revealParentScreen() {
        Logger.debug("LoadingOverlay", "Revealing Parent Screen...");
        
        loop = false;
    }
    
    /**
     * Honoured only while loop is still true, because the push happens in the looping branch of
     * animationDidEnd.
     */
    public void pushGameplayScreen(GameplayScreen gameplay) {
        this.gameplay = gameplay;
        this.push = true;
    }
    
    /**
     * Swaps child i with child size/2 + i in the list returned by getChildren: with eight
     * children, 0↔4 through 3↔7, and with an odd count the last child stays put.
     */
    private void flip() {
        List<View> children = container.getChildren();
        
        for (int i = 0; i < (children.size() / 2); i++) {
            View front = children.get((children.size() / 2) + i);
            
            children.set((children.size() / 2) + i, children.get(i));
            children.set(i, front);
        }
    }
    
    /**
     * The revealing flag lets the several listeners that call this start only one reveal at a
     * time.
     */
    private void reveal() {
        if (!revealing) {
            revealing = true;
            
            float maxWait = 0;
            Animation last = null;
            
            for (int i = 0; i < subSections.size(); i++) {
                float currentWait = 1.0f;
                for (Sprite s: subSections.get(i)) {
                    // Only sprites with a non-zero X translation are moved.
                    if (s.localTransform.getTranslationX() != 0) {
                        WaitAnimation wait = new WaitAnimation(this, currentWait);
                        TranslateAnimation translation = new TranslateAnimation(s.localTransform, this, new LinearCurve(), ANIMATION_DURATION);
                        
                        translation.translate(X_TRANSLATION, Y_TRANSLATION);
                        
                        wait.chain(translation);
                        wait.start();
                        
                        // The strict comparison keeps the first translation with the largest wait,
                        // so the listener sits on the move that starts last.
                        if (currentWait > maxWait) {
                            last = translation;
                            maxWait = currentWait;
                        }
                        
                        currentWait += WAIT_INCREMENT;
                    }
                }
            }
                
            // If no sprite qualified, no listener is added and the modal screens are not popped
            // here.
            if (last != null) {
                last.addListener(new Animation.Listener() {
                    @Override
                    public void animationDidBegin(Animation animation) {
                        // Do nothing for now...
                    }
    
                    @Override
                    public void animationDidEnd(Animation animation) {
                        parentScreen().popAllModalScreens();
                        // gameplay must already have been set by pushGameplayScreen when this
                        // runs.
                        gameplay.revealed();
                        revealing = false;
                    }
                });
            }
        }
    }
    
    @Override
    public void loadContent() {
        super.loadContent();

        // Reversing the sublists reorders sections in place, so the sprites animate from index 3
        // down to 0 and then from 7 down to 4.
        Collections.reverse(sections.subList(0, 4));
        Collections.reverse(sections.subList(4, 8));
        
        int section = 0;
        subSections.add(sections.subList(0, 4));
        subSections.add(sections.subList(4, 8));
        
        for (int i = 0; i < sections.size(); i++) {
            WaitAnimation startWait = new WaitAnimation(this, WAIT_DURATION / 2);
            WaitAnimation endWait = new WaitAnimation(this, WAIT_DURATION / 2);
            TranslateAnimation animation = new TranslateAnimation(sections.get(i).localTransform, this, new LinearCurve(), ANIMATION_DURATION);
            animation.setTranslation(X_TRANSLATION, Y_TRANSLATION);
            
            endWait.addListener(new Animation.Listener() {
                @Override
                public void animationDidBegin(Animation animation) {
                    // Do nothing...
                }

                @Override
                public void animationDidEnd(Animation animation) {
                    // Here animation is the end wait that just finished (it shadows the outer
                    // translate), and unchain is called on it once a reveal is requested after the
                    // first pass.
                    if (!loop && !first) {
                        // Reveal section!
                        
                        reveal();
                        animation.unchain();
                    }
                }
            });

            // The first sprite of a group supplies the group's head, and the later sprites' steps
            // are chained onto that head.
            if (sectionAnimations.size() == section) {
                sectionAnimations.add(startWait);
            } else {
                sectionAnimations.get(section).chain(startWait);
            }
            
            sectionAnimations.get(section).chain(animation);
            sectionAnimations.get(section).chain(endWait);
            
            // Only the last sprite of each half (indices 3 and 7 with eight sprites) reports to
            // this overlay, marking the end of its group.
            if (i == ((sections.size() / 2) - 1) || i == (sections.size() - 1)) {
                endWait.addListener(this);
            }
            
            if (i == (sections.size() / 2) - 1) {
                section++;
            }
        }
        
        // getData must be a String that parses as a float: data "1500" with y 300 starts the book
        // 1200 units down, and the 0.6 s animation then returns it to translation 0.
        book.localTransform.resetTranslation().translate(0, Float.valueOf((String) book.getData()) - book.y);
        
        TranslateAnimation animation = new TranslateAnimation(book.localTransform, this, 0.6f);
        animation.setTranslation(0, 0);
        
        WaitAnimation wait = new WaitAnimation(this, 0.5f);
        wait.chain(animation);

        // The resulting order is a 0.5 s wait, the book slide, a 0.6 s wait, then group 0's chain.
        WaitAnimation sectionWait = new WaitAnimation(this, 0.6f);
        
        animation.chain(sectionWait);
        
        if (sectionAnimations.size() > 0) {
            sectionWait.chain(sectionAnimations.get(0));
        }
        
        wait.start();
    }

    @Override
    public void animationDidBegin(Animation animation) {
        // Right now there's nothing to do...
    }

    @Override
    public void animationDidEnd(Animation animation) {
        if (!loop) {
            reveal();
        } else {
            // Alternates between the two groups: when group 0 ends group 1 starts, and when group
            // 1 ends group 0 starts.
            currentSection = currentSection == 0 ? 1 : 0;
            
            if (!first) {
                // Resets the group about to play and swaps the container halves; at the end of the
                // first pass the book is hidden instead.
                for (Sprite s: subSections.get(currentSection)) {
                    s.localTransform.reset();
                }
                
                flip();
            } else {
                book.setVisible(false);
            }
            
            if (push && gameplay != null) {
                // Hands this overlay to the gameplay screen as its modal before pushing it, and
                // does so only once because push is cleared.
                this.getParentScreen().transferModalScreen(this, gameplay);
                this.getGame().pushScreen(gameplay);
                
                this.push = false;
            }
            
            this.sectionAnimations.get(currentSection).start();
            
            this.first = false;
        }
    }
    
    @Override
    public void onBackPressed() {
        // Intentionally left blank
    }
}
