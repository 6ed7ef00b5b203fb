/*
 * Shows one tutorial panel on top of the game and, for three of the sections, plays a looping
 * demonstration animation inside it. The chosen Section's id selects the panel view inside the
 * "tutorial-overlays" layout, and loadContent makes that view visible. resume pauses the optional
 * clock for bot sections and starts a one-second wait that leads into each animation. Confirming
 * or dismissing pops the overlay and resumes the clock if it was paused; the optional StateMachine
 * is only checked for null, in the third-stage intro.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.PathAnimation;
import ie.ralvolin.game.graphics.animation.WaitAnimation;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.game.graphics.geometry.QuadraticBezierCurve;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.thepryzmanor.core.controller.ClockController;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ConfirmationOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;
import ie.ralvolin.thepryzmanor.speed_stampede.view.DescriptorView;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;

import java.util.List;

public class TutorialOverlay extends ConfirmationOverlay
{
    /**
     * Each constant pairs the id of its panel view in the layout with a flag that makes resume
     * pause the clock; every constant shown passes true.
     */
    public enum Section
    {
        INTRO("intro", true),
        STAGE1_STAMP("s1-stamp", true),
        STAGE1_DESCRIPTOR("s1-description", true),
        WAITING("waiting", true),
        STAGE2_INTRO1("s2-intro1", true),
        STAGE2_INTRO2("s2-intro2", true),
        STAGE3_INTRO("s3-intro", true),
        STAGE3_FREE_GUESSES("s3-freeGuesses", true),
        STAGE3_DECOY("s3-decoy", true);

        private String id;
        private boolean bot;

        Section(String id, boolean botSection)
        {
            this.id = id;
            this.bot = botSection;
        }

        public String getID()
        {
            return id;
        }

        public boolean isBotSection()
        {
            return bot;
        }
    }

    private Section section;
    private StateMachine state;
    /**
     * May be null; then resume, onConfirm and onDismiss skip all clock handling.
     */
    private ClockController timer;

    public TutorialOverlay(Game parent, Section section, ClockController timer,
                           StateMachine state)
    {
        super(parent, "tutorial-overlays");
        this.section = section;
        this.timer = timer;
        this.state = state;
    }

    /**
     * The shorter constructors pass null for whichever of the timer and state machine they leave
     * out.
     */
    public TutorialOverlay(Game parent, Section section, ClockController timer)
    {
        this(parent, section, timer, null);
    }

    public TutorialOverlay(Game parent, Section section, StateMachine state)
    {
        this(parent, section, null, state);
    }

    public TutorialOverlay(Game parent, Section section)
    {
        this(parent, section, null, null);
    }

    @Override
    public void loadContent()
    {
        super.loadContent();

        // Show the given section
        getViewById(section.getID()).setVisible(true);
    }

    @Override
    public void resume()
    {
        super.resume();

        // First and last link of each demo sequence: chaining path, endWait and then wait again
        // makes the sequence start over after every pass, with a one-second pause before each one.
        WaitAnimation wait = new WaitAnimation(this, 1f);

        if (section == Section.INTRO)
        {
            // The stamp's local transform moves from its rest offset (0,0), pulled by control
            // point (-200,0), to (-200,-200) in half a second; because only localTransform
            // changes, resetting it returns the stamp to its layout position.
            Vector2 start = new Vector2();
            Vector2 control = new Vector2(-200f, 0f);
            Vector2 end = new Vector2(-200f, -200f);
            QuadraticBezierCurve curve = new QuadraticBezierCurve(start, control, end);

            PathAnimation path = new PathAnimation(getSectionStamp().localTransform,
                    curve, this, new LinearCurve(), .5f, false);

            WaitAnimation endWait = new WaitAnimation(this, 1f);

            endWait.addListener(new Animation.Listener()
            {
                @Override
                public void animationDidBegin(Animation animation)
                {
                }

                @Override
                public void animationDidEnd(Animation animation)
                {
                    // Snapping back after the one-second hold puts the stamp at its starting place
                    // again before the next pass.
                    getSectionStamp().localTransform.reset();
                }
            });

            wait.chain(path).chain(endWait).chain(wait);

        }

        if (section == Section.STAGE2_INTRO2)
        {
            // The decoy sprite is looked up inside this section's panel and is final so the
            // listener below can reset it; it moves by (-375,-89) through control point (-375,0)
            // in half a second.
            final Sprite decoy = (Sprite) getViewById(section.getID()).getViewById("decoy");

            Vector2 start = new Vector2();
            Vector2 control = new Vector2(-375f, 0f);
            Vector2 end = new Vector2(-375f, -89f);
            QuadraticBezierCurve curve = new QuadraticBezierCurve(start, control, end);
            PathAnimation path = new PathAnimation(decoy.localTransform, curve, this, new LinearCurve(), .5f, false);

            WaitAnimation endWait = new WaitAnimation(this, 1f);
            endWait.addListener(new Animation.Listener()
            {
                @Override
                public void animationDidBegin(Animation animation)
                {
                }

                @Override
                public void animationDidEnd(Animation animation)
                {
                    decoy.localTransform.reset();
                }
            });

            wait.chain(path).chain(endWait).chain(wait);
        }

        if (section == Section.STAGE3_INTRO)
        {
            // With a state machine present, the stamp is switched to stamp ID 4 before animating.
            final Stamp stamp = getSectionStamp();
            if (state != null)
                stamp.setStampID(4);

            Vector2 end = new Vector2(1090f, 590f);
            // The two-point curve runs from the stamp's current window position to the fixed
            // window point (1090,590) over 0.8 seconds; the hold and reset then repeat as in the
            // other sections.
            QuadraticBezierCurve curve = new QuadraticBezierCurve(stamp.positionInWindow(), end);

            PathAnimation path = new PathAnimation(stamp.localTransform,
                    curve, this, new LinearCurve(), .8f, false);

            WaitAnimation endWait = new WaitAnimation(this, 1f);

            endWait.addListener(new Animation.Listener()
            {
                @Override
                public void animationDidBegin(Animation animation)
                {
                }

                @Override
                public void animationDidEnd(Animation animation)
                {
                    stamp.localTransform.reset();
                }
            });

            wait.chain(path).chain(endWait).chain(wait);
        }

        // Pausing happens only when a clock was given, so the game timer stands still while the
        // panel is open.
        if (timer != null && section.isBotSection())
            timer.pause();
        wait.start();
    }

    @Override
    public void onConfirm()
    {
        // The overlay is removed first; the paused check means a clock that is not paused, such as
        // after a non-bot section, is left alone.
        pop();
        if (timer != null && timer.isPaused())
            timer.resume();
    }

    @Override
    public void onDismiss()
    {
        // When the section is dismissed, perform the same actions as when it's confirmed
        onConfirm();
    }

    public Section getSection()
    {
        return section;
    }

    /**
     * Returns the first Stamp view found in the current panel, or null when the panel holds none;
     * resume uses it for INTRO and STAGE3_INTRO.
     */
    public Stamp getSectionStamp()
    {
        List<Stamp> views = getViewById(section.getID()).getViewsByType(Stamp.class);
        return views.size() > 0 ? views.get(0) : null;
    }

    /**
     * Same lookup as getSectionStamp, for the first DescriptorView in the panel, or null.
     */
    public DescriptorView getSectionDescriptor()
    {
        List<DescriptorView> views = getViewById(section.getID())
                .getViewsByType(DescriptorView.class);
        return views.size() > 0 ? views.get(0) : null;
    }
}
