/*
 * Displays a stamp chosen by ID in a layout, "zoom" by default, and can loop a hand animation that
 * points at the close view. The protected constructor lets subclasses supply a different layout.
 * loadContent applies the stamp ID to the stamp view and, if the flag was set beforehand, starts
 * the hand demonstration.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.PathAnimation;
import ie.ralvolin.game.graphics.animation.SpriteAnimation;
import ie.ralvolin.game.graphics.animation.WaitAnimation;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.game.graphics.geometry.QuadraticBezierCurve;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.texturing.TextureRegion;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;

public class ZoomOverlay extends ViewController
{
    protected int stampID;
    /**
     * Read only in loadContent, so setShouldShowCloseInstruction must be called before content
     * loads to take effect.
     */
    protected boolean shouldShowCloseInstruction;
    protected Stamp stamp;
    protected Sprite hand;
    protected View close;

    protected ZoomOverlay(Game parent, int stampID, String layout)
    {
        super(parent, false, layout);
        this.shouldShowCloseInstruction = false;
        this.stampID = stampID;
    }

    public ZoomOverlay(Game parent, int stampID)
    {
        this(parent, stampID, "zoom");
    }

    @Override
    public void loadContent()
    {
        super.loadContent();
        stamp.setStampID(stampID);
        if (shouldShowCloseInstruction)
            showCloseInstructions();
    }

    public void setShouldShowCloseInstruction(boolean showInstructions)
    {
        shouldShowCloseInstruction = showInstructions;
    }

    protected void showCloseInstructions()
    {
        hand.setVisible(true);
        // The target is the close view's window position moved by a third of the hand's height in
        // y; for a hand 90 high that subtracts 30.
        Vector2 end = new Vector2(close.positionInWindow());
        end.y -= hand.height / 3f;

        final WaitAnimation first = new WaitAnimation(this, 1f);
        PathAnimation path = new PathAnimation(hand.localTransform,
                new QuadraticBezierCurve(hand.positionInWindow(), end),
                this, new LinearCurve(), .7f, false);

        TextureRegion closed = getAssetContext().load("hand-closed", TextureRegion.class);
        TextureRegion open = getAssetContext().load("hand-open", TextureRegion.class);
        // Alternates the closed and open hand textures, three of each, with time values of 0.3 for
        // the first change and 0.6 for every later one.
        SpriteAnimation anim = new SpriteAnimation(this, hand, false);
        anim.addChange(.3f, closed);
        anim.addChange(.6f, open);
        anim.addChange(.6f, closed);
        anim.addChange(.6f, open);
        anim.addChange(.6f, closed);
        anim.addChange(.6f, open);

        WaitAnimation second = new WaitAnimation(this, .6f);
        WaitAnimation reset = new WaitAnimation(this, 1.5f);
        // The 1.5-second reset hides the hand and clears its transform when it begins, then shows
        // it again and restarts first when it ends, so the wait, move, taps and pause repeat over
        // and over.
        reset.addListener(new Animation.Listener()
        {
            @Override
            public void animationDidBegin(Animation animation)
            {
                hand.setVisible(false);
                hand.localTransform.reset();
            }

            @Override
            public void animationDidEnd(Animation animation)
            {
                hand.setVisible(true);
                first.start();
            }
        });

        first.chain(path).chain(anim).chain(second).chain(reset).start();
    }
}
