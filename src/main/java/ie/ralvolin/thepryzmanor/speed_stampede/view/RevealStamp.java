/*
 * Extends the stamp with a cover layer that is peeled off in steps. Each new stamp texture
 * re-attaches the reveal template right above the stamp image and resets it to COVERED.
 * setRevealState then shows or hides the template's "firstReveal", "secondReveal" and
 * "thirdReveal" views, and reveal() advances the state one step at a time.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.view;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.texturing.TextureRegion;
import ie.ralvolin.game.graphics.view.Frame;
import ie.ralvolin.game.graphics.view.View;

public class RevealStamp extends Stamp {

    protected Template reveal;
    protected View revealChild;
    protected RevealState revealState;

    public RevealStamp(ViewController controller, View parent, Frame frame, LayoutAttributes attributes) {
        super(controller, parent, frame, attributes);

        controller.getLayoutManager().load("stamp", this);
    }

    @Override
    public void setStampTexture(TextureRegion region) {
        // Drop the cover from the previous texture so that only one is ever attached.
        if (revealChild != null) {
            removeChild(revealChild);
        }

        super.setStampTexture(region);

        revealChild = attach(reveal);

        // attach appends the cover at the end of the child list; it is moved to index 1, straight
        // after the stamp sprite that addChildSprite keeps at index 0, so it comes before the
        // children loaded from the layout.
        children.remove(revealChild);

        children.add(1, revealChild);

        setRevealState(RevealState.COVERED);

        layout();
    }

    public void setRevealState(RevealState revealState) {
        this.revealState = revealState;

        // Before the first texture there is no cover view, so only the state is stored and the
        // visibility is applied later by setStampTexture. Per state: COVERED shows all three
        // layers, FIRST_REVEAL shows second and third, SECOND_REVEAL shows only third,
        // FULLY_REVEALED shows none, and HIDDEN hides the whole cover.
        if (revealChild != null) {
            revealChild.setVisible(this.revealState != RevealState.HIDDEN);
            revealChild.getViewById("firstReveal").setVisible(this.revealState == RevealState.COVERED);
            revealChild.getViewById("secondReveal").setVisible(this.revealState == RevealState.COVERED || this.revealState == RevealState.FIRST_REVEAL);
            revealChild.getViewById("thirdReveal").setVisible(this.revealState != RevealState.FULLY_REVEALED);
        }
    }

    public RevealState getRevealState() {
        return revealState;
    }

    /**
     * Moves forward one step from COVERED through FIRST_REVEAL and SECOND_REVEAL to
     * FULLY_REVEALED. FULLY_REVEALED and HIDDEN are left as they are.
     */
    public void reveal() {
        switch (revealState) {
            case COVERED: {
                setRevealState(RevealState.FIRST_REVEAL);
                break;
            }

            case FIRST_REVEAL: {
                setRevealState(RevealState.SECOND_REVEAL);
                break;
            }

            case SECOND_REVEAL: {
                setRevealState(RevealState.FULLY_REVEALED);
                break;
            }
        }
    }

    public static enum RevealState {

        COVERED,
        FIRST_REVEAL,
        SECOND_REVEAL,
        FULLY_REVEALED,
        HIDDEN;

    }
}
