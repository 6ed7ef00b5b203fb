/*
 * Handles dragging one stamp view from its board onto one of several picture slots, or onto a bin.
 * bind() builds a DragDropController with the slots as drop targets and registers this class as
 * its listener. The drag callbacks lift the stamp to the topper layer, grow and glow a slot while
 * it is hovered, and on release either notify listeners or animate the stamp back to where it was.
 * After onSlotChosen the stamp waits for an answer: assignToSlot() completes the placement and
 * returnStampToBoard() shakes the slot and sends the stamp back. switchToBinMode() uses the
 * controller that bind() creates, so bind() must run first.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.controller;

import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.input.controller.DragDropController;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.CompoundMoveAnimation;
import ie.ralvolin.game.graphics.animation.OpacityAnimation;
import ie.ralvolin.game.graphics.animation.ScaleAnimation;
import ie.ralvolin.game.graphics.animation.TranslateAnimation;
import ie.ralvolin.game.graphics.animation.WaitAnimation;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.game.graphics.animation.curves.QuadraticCurve;
import ie.ralvolin.game.graphics.geometry.Transform2D;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.touch.DirectionalDragRecognizer;
import ie.ralvolin.game.graphics.view.touch.DragRecognizer;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;

import java.util.List;

public class StampController extends Publisher<StampController.Listener> implements DragDropController.Listener {

    // Animation Parameters
    public final static float STAMP_EXPAND = 2f;
    public final static float STAMP_BOUNCEBACK = 0.9f;
    /**
     * 0.5555556 is 1/(STAMP_EXPAND * STAMP_BOUNCEBACK) = 1/1.8, the reciprocal of the combined
     * lift scale of 2 * 0.9.
     */
    public final static float STAMP_SHRINK = 0.5555556f;

    public final static float SLOT_EXPAND = 1.3f;
    /**
     * Reciprocal of SLOT_EXPAND, so a hover grow of 1.3 followed by this shrink gives a net scale
     * of 1.3 * (1/1.3) = 1.
     */
    public final static float SLOT_SHRINK = 1/SLOT_EXPAND;
    public static final float SLOT_BOUNCE_EXPAND = 1.09f;
    /**
     * The bounce pulse grows by 1.09 and then shrinks by its reciprocal, for a net scale of 1.
     */
    public static final float SLOT_BOUNCE_SHRINK = 1/SLOT_BOUNCE_EXPAND;

    // Touch Parameters
    public static final float LONG_PRESS_DURATION = 0.25f;

    // Local variables
    private Stamp stamp; // Controlled stamp
    private View activeSlot; // Target slot (one we are hovering over or have assigned to)
    private View topper; // Container view: place to store stamps we are moving around
    /**
     * Set when a slot is chosen and listeners are notified; cleared by assignToSlot() or by
     * returnStampToBoard().
     */
    private boolean awaitingResponse;
    private List<View> slots; // Slots with pictures
    private View bin; // Bin view

    /**
     * Captured in makeStampActive() before the stamp is moved to the topper, and restored in
     * returnStampToBoard().
     */
    private Vector2 originalPosition;
    private Transform2D originalTransform;
    private DragDropController controller;
    private DragRecognizer drag;
    /**
     * Applied to the stamp while it is lifted, and turned off again on release or on return.
     */
    private boolean nightVision;
    private float overlapScale;

    private GameScreen screen;
    /**
     * The board the stamp sat on at construction; returnStampToBoard() reparents the stamp here.
     */
    private View stampParent;

    /**
     * Only stores its state; no drag handling exists until bind() is called.
     */
    public StampController(GameScreen screen, Stamp stamp, List<View> slots, View topper, float overlapScale) {
        this.originalPosition = new Vector2();
        this.originalTransform = new Transform2D();
        activeSlot = null;
        this.topper = null;

        awaitingResponse = false; // Not waiting on slot assignment

        this.stamp = stamp;
        this.slots = slots;
        this.topper = topper;
        this.stampParent = stamp.getParent();
        this.screen = screen;
        this.overlapScale = overlapScale;

    }

    public Stamp getStamp() {
        return this.stamp;
    }

    /**
     * After this call the bin is the only drop target, so the slots no longer react to drags.
     */
    public void switchToBinMode(View bin) {
        this.bin = bin;

        // Bind to closed bin
        controller.getDropTargets().clear();
        controller.getDropTargets().add(this.bin);
    }

    /**
     * Writes into left and right the window positions of the row's outer lower corners, with y
     * offset by half a height. With no slot parent it scans every slot for the smallest left edge
     * and the largest right edge. For example, slots centred at x=100 and x=300 with width 80 give
     * left.x=60 and right.x=340. The list must not be empty, because slots.get(0) is read first.
     */
    public void getAnchorPoints(List<View> slots, Vector2 left, Vector2 right) {
        View slotParent = slots.get(0).parent;

        if(slotParent == null) {
            Logger.debug("Stamp Controller", "Calculating Directional Anchors using Slot Corner Points");

            Vector2 pos = slots.get(0).positionInWindow();
            left.x = pos.x - slots.get(0).width/2;
            left.y = pos.y + slots.get(0).height/2;

            right.x = pos.x + slots.get(0).width/2;
            right.y = pos.y + slots.get(0).height/2;

            for(int i = 1; i < slots.size(); i++) {
                View slot = slots.get(i);
                pos = slot.positionInWindow();
                if(pos.x - slot.width / 2 < left.x) {
                    left.x = pos.x - slot.width/2;
                    left.y = pos.y + slot.height/2;
                }
                if(pos.x + slot.width / 2 > right.x) {
                    right.x = pos.x + slot.width/2;
                    right.y = pos.y + slot.height/2;
                }
            }

        } else {
            Logger.debug("Stamp Controller", "Calculating Directional Anchors using Lower Board Corner Points");
            // We want to base move away distance on the lowerboard, since we have that as a parent

            Vector2 pos = slotParent.positionInWindow();
            left.x = pos.x - slotParent.width/2;
            left.y = pos.y + slotParent.height/2;
            right.x = pos.x + slotParent.width/2;
            right.y = pos.y + slotParent.height/2;
        }
    }

    /**
     * Does nothing, and logs an error, when the stamp or slots are missing, leaving controller
     * null.
     */
    public void bind() {
        if(this.stamp == null || this.slots == null || this.slots.size() == 0) {
            Logger.error("Stamp Controller", "Stamp and/or Slots are null, cannot bind controller");
            return;
        }
        // Bind drag controller to stamp
        List<Stamp> stamps = this.stamp.getParent().getViewsByType(Stamp.class);
        // The first and last stamps among the parent's Stamp children drag freely. The others use
        // a directional recognizer anchored at the slot row's corners. With five stamps, indices 0
        // and 4 get a plain DragRecognizer and indices 1 to 3 get a directional one.
        if(stamps.indexOf(this.stamp) == 0 || stamps.indexOf(this.stamp) == stamps.size()-1) {
            drag = new DragRecognizer(this.stamp);
        } else {
            Vector2 leftAnchor = new Vector2();
            Vector2 rightAnchor = new Vector2();
            this.getAnchorPoints(slots, leftAnchor, rightAnchor);
            drag = new DirectionalDragRecognizer(this.stamp, null, rightAnchor, leftAnchor);
        }
        controller = new DragDropController(drag, this.stamp);
        controller.setOverlapFactor(overlapScale); // Requires some overlap to happen before we consider selecting object
        // This class reparents the stamp itself, in returnStampToBoard(), putStampInBin() and
        // makeStampActive().
        controller.setReturnToParent(false);
        controller.getDropTargets().addAll(slots);
        controller.getPublisher().registerListener(this);
        stamp.addRecognizer(drag);
        stamp.setInteractive(true);
    }

    public void setNightVisionEnabled(boolean nightVision) {
        this.nightVision = nightVision;
    }

    /**
     * Resets the slot's scale and then grows it to 1.3 over 0.1 s. The slot must contain a
     * "glow-core" child view.
     */
    private void makeSlotActive(View slot) {
        this.activeSlot = slot;
        slot.localTransform.resetScale();
        ScaleAnimation animation = new ScaleAnimation(slot.localTransform, 1f, SLOT_EXPAND, slot.getViewController(), 0.1f);
        animation.start();
        slot.getViewById("glow-core").setVisible(true);
    }
    /**
     * Shrinks the slot back over 0.2 s, optionally followed by a grow-and-shrink bounce. With
     * bounce it shows glow rays, which fade after a 1.3 s wait; without bounce it can shake the
     * slot instead. In both cases activeSlot is cleared.
     */
    private void makeSlotInactive(View slot, boolean bounce, boolean shake) {
        slot.setInteractive(false);
        ScaleAnimation animation = new ScaleAnimation(slot.localTransform, 1f, SLOT_SHRINK, slot.getViewController(), 0.2f);
        if(bounce) {
            animation.chain(new ScaleAnimation(slot.localTransform, 1f, SLOT_BOUNCE_EXPAND, slot.getViewController(), 0.2f));
            animation.chain(new ScaleAnimation(slot.localTransform, 1f, SLOT_BOUNCE_SHRINK, slot.getViewController(), 0.2f));
        }
        // Listens on last(), so the reset happens after the whole chain, bounce included. A
        // bounced (filled) slot stays non-interactive.
        animation.last().addListener(new Animation.Listener() {
            @Override
            public void animationDidBegin(Animation animation) {

            }
            @Override
            public void animationDidEnd(Animation animation) {
                slot.localTransform.resetScale();
                slot.setInteractive(!bounce);
            }
        });
        animation.start();
        slot.getViewById("glow-core").setVisible(false); // Turn off core

        if(bounce) {
            View glowRays = slot.getViewById("glow-rays");
            glowRays.setVisible(true);
            WaitAnimation wait = new WaitAnimation(slot.getViewController(), 1.3f);
            // Hides the rays and restores full opacity after the fade, so the next reveal starts
            // fully opaque.
            wait.chain(new OpacityAnimation(slot.getViewController(), new QuadraticCurve(), 0.4f, glowRays, 1f, 0f) {
                @Override
                public void finish() {
                    glowRays.setVisible(false);
                    glowRays.setOpacity(1f);
                    super.finish();
                }
            });
            wait.start();
        } else if(shake) {
            shakeSlot(slot);
        }
        this.activeSlot = null;
    }

    /**
     * Moves through five points, 25 units either side of the current x and ending at the start,
     * over 0.5 s on a linear curve.
     */
    private void shakeSlot(View slot) {
        // Shake the slot sideways to alert the user

        CompoundMoveAnimation animation = new CompoundMoveAnimation(slot,
            new Vector2[] {
                new Vector2(slot.x+25f, slot.y),
                new Vector2(slot.x-25f, slot.y),
                new Vector2(slot.x+25f, slot.y),
                new Vector2(slot.x-25f, slot.y),
                new Vector2(slot.x, slot.y)
            },
            slot.getViewController(), new LinearCurve(),
            0.5f);

        animation.start();
    }

    /**
     * Saves the position and transform before reparenting to the topper, then scales by 2 and by
     * 0.9 over 0.1 s each. The stamp becomes 0.8 opaque once the bounce finishes.
     */
    private void makeStampActive() {
        this.originalPosition.copy(this.stamp);
        this.originalTransform.setTransform(this.stamp.localTransform); // Remember transform to restore later
        // Need to manoever the button to the top layer temporarily
        this.stampParent.clearModifiers(); // Clear the parent's modifiers
        this.topper.addChild(this.stamp, true); // Put on top

        ScaleAnimation animation = new ScaleAnimation(this.stamp.localTransform, 1f, STAMP_EXPAND, this.stamp.getViewController(), 0.1f);
        animation.chain(new ScaleAnimation(this.stamp.localTransform, 1f, STAMP_BOUNCEBACK, this.stamp.getViewController(), 0.1f) {
            @Override
            public void finish() {
                stamp.setOpacity(0.8f); // Make slightly transparent
                super.finish();
            }
        });
        animation.start();
        stamp.setNightVisionEnabled(this.nightVision);
    }
    /**
     * A stamp still waiting on a chosen slot shakes that slot and cancels the wait. The stamp is
     * non-interactive while it shrinks over 0.1 s and then slides back over 0.3 s. The translate
     * animation is returned so callers can attach listeners to its end.
     */
    public Animation returnStampToBoard() {
        if(this.awaitingResponse && this.activeSlot != null) {
            this.makeSlotInactive(this.activeSlot, false, true); // Shake
            awaitingResponse = false;
        }
        this.stamp.setInteractive(false);
        ScaleAnimation shrinkerAnimation = new ScaleAnimation(this.stamp.localTransform, 1f, STAMP_SHRINK, this.stamp.getViewController(), 0.1f);
        TranslateAnimation animation = new TranslateAnimation(
            this.stamp.localTransform,
            this.stamp.getViewController(), 0.3f
        ); // Translate back to 0,0
        animation.setTranslation(0, 0);

        animation.addListener(new Animation.Listener() {
            @Override
            public void animationDidBegin(Animation animation) {
                stamp.setOpacity(1f); // Return full opacity
            }

            @Override
            public void animationDidEnd(Animation animation) {
                // Reparent to lower board
                stampParent.addChild(stamp, false);
                // The position is restored after reparenting and before layout, and the saved
                // transform is reapplied afterwards, undoing the shrink scale.
                stamp.copy(originalPosition);
                stampParent.layout();
                stamp.setInteractive(true);
                stamp.localTransform.setTransform(originalTransform); // Restore original transform
                if(nightVision) stamp.setNightVisionEnabled(false);
            }
        });

        shrinkerAnimation.chain(animation);
        shrinkerAnimation.start();
        return animation;
    }

    public View getActiveSlot() {
        return this.activeSlot;
    }

    /**
     * Needs a non-null activeSlot, as set by putStampInSlot(). It copies the stamp into the slot's
     * "sprite" view, hides the "qmark" view and the dragged stamp, and plays the bounce.
     */
    public void assignToSlot() {
        // Handle UI-related stuff
        // Hide the question mark and show the stamp inside the slot
        this.activeSlot.getViewById("qmark").setVisible(false);
        Stamp slotStamp = (Stamp) this.activeSlot.getViewById("sprite");
        slotStamp.setStamp(this.stamp); // Set Stamp
        slotStamp.setVisible(true); // Set Visible
        this.stamp.setVisible(false); // Hide in hand
        makeSlotInactive(this.activeSlot, true, false);
        this.awaitingResponse = false;
        this.activeSlot = null;
    }

    /**
     * Listeners are notified only when the slot is one of this controller's slots. Otherwise the
     * stamp stays non-interactive and awaitingResponse stays false.
     */
    private void putStampInSlot(View slot) {
        this.stamp.setInteractive(false);
        this.activeSlot = slot;

        int i = 0;
        while(i < this.slots.size()) {
            if(this.slots.get(i) == slot) {
                this.awaitingResponse = true;
                for(int j = 0; j < this.getListeners().size(); j++) {
                    this.getListener(j).onSlotChosen(this, this.slots.get(i));
                }
                return;
            }
            i++;
        }
    }

    public DragDropController getDragDropController() {
        return this.controller;
    }

    /**
     * The stamp ends inside the bin, centred on its "closed" view. No return animation runs.
     */
    private void putStampInBin() {
        this.stamp.centerIn(this.bin.getViewById("closed")); // Always center in bin
        this.bin.addChild(this.stamp, true);

        for(int i = 0; i < this.getListeners().size(); i++) {
            this.getListener(i).onStampBinned(this);
        }
    }
    /**
     * openBin() and closeBin() skip their work until switchToBinMode() has set a bin, and each
     * toggles the bin's "open" and "closed" views.
     */
    private void openBin() {
        if(this.bin != null) {
            this.bin.getViewById("open").setVisible(true);
            this.bin.getViewById("closed").setVisible(false);
        }
    }
    private void closeBin() {
        if(this.bin != null) {
            this.bin.getViewById("open").setVisible(false);
            this.bin.getViewById("closed").setVisible(true);
        }
    }

    @Override
    public void onDragStart(DragDropController controller, View view) {
        Sound.Play(this.screen.getAssetContext(), "DragDescriptorOff");
        this.makeStampActive();
    }

    /**
     * Any target other than the bin is treated as a slot.
     */
    @Override
    public void onViewDraggedOntoDropTarget(DragDropController controller, View view, View dropTarget) {
        if(dropTarget == this.bin) {
            this.openBin();
        } else {
            this.makeSlotActive(dropTarget);
        }
    }

    @Override
    public void onViewDraggedAwayFromDropTarget(DragDropController controller, View view, View dropTarget) {
        if(dropTarget == this.bin) {
            this.closeBin();
        } else {
            this.makeSlotInactive(dropTarget, false, false);
        }
    }

    @Override
    public void onViewReleasedInsideDropTarget(DragDropController controller, View view, View dropTarget) {
        if(this.nightVision) this.stamp.setNightVisionEnabled(false); // Turn off Night Vision on Old Stamp
        if(dropTarget == this.bin) {
            this.putStampInBin();
        } else {
            this.putStampInSlot(dropTarget);
        }
    }

    @Override
    public void onViewReleasedOutsideDropTarget(DragDropController controller, View view) {
        this.returnStampToBoard();
    }

    /**
     * A listener answers onSlotChosen with either assignToSlot() or returnStampToBoard(); both
     * clear awaitingResponse.
     */
    public interface Listener {
        void onSlotChosen(StampController controller, View slot);
        void onStampBinned(StampController controller);
    }
}
