package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen;

import android.graphics.Color;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.component.WaitComponent;
import ie.ralvolin.game.core.input.controller.DragDropController;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.ColourRotateAnimation;
import ie.ralvolin.game.graphics.animation.PathAnimation;
import ie.ralvolin.game.graphics.animation.ScaleAnimation;
import ie.ralvolin.game.graphics.animation.SpriteAnimation;
import ie.ralvolin.game.graphics.animation.TranslateAnimation;
import ie.ralvolin.game.graphics.animation.WaitAnimation;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.game.graphics.geometry.QuadraticBezierCurve;
import ie.ralvolin.game.graphics.geometry.Transform2D;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.texturing.TextureRegion;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.ScrollView;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.ViewUtilities;
import ie.ralvolin.game.graphics.view.touch.DirectionalDragRecognizer;
import ie.ralvolin.thepryzmanor.core.controller.ClockController;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ConfirmationOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ProcessingOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.KickedOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.TutorialOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.ZoomOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.DecoyPhase;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.DescriptorPhase;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.Phase;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Descriptor;
import ie.ralvolin.thepryzmanor.speed_stampede.view.DescriptorView;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;

import java.util.Arrays;
import java.util.List;

/**
 * Descriptor selection game screen. The player drags one descriptor for their stamp onto the
 * target; once submitted, the game moves on to choosing decoys.
 */
public class ChooseDescriptorScreen extends SpeedStampedeScreen<DescriptorPhase>
        implements StateMachine.Listener, DragDropController.Listener, DescriptorPhase.PowerupListener{
    public static final float VIEW_EXPAND = 1.2f;
    /**
     * The three scale factors multiply back to 1: 1.2 × 0.9 = 1.08, and 1 / 1.08 ≈ 0.9259259. So a
     * view expanded and bounced back in onDragStart, then shrunk in returnDescriptorToList, ends
     * at its starting scale when scales compose by multiplication. Change one factor and this one
     * must change with it.
     */
    public static final float VIEW_SHRINK = 0.9259259f;
    public static final float VIEW_BOUNCEBACK = 0.9f;
    /**
     * Seconds before the clock runs out at which a placed descriptor is submitted automatically.
     * If less than this remains when one is placed, it is submitted immediately.
     */
    public static final float SUBMIT_TIMEOUT = 4.0f;

    /**
     * The stamp to be described.
     */
    private Stamp stamp;
    /**
     * Layout template for a single descriptor.
     */
    private Template descriptor;
    /**
     * View that the descriptors are added to.
     */
    private View descriptorContainer;
    /**
     * Scroll view containing the descriptor container.
     */
    private ScrollView descriptorScrollView;
    /**
     * Left portion of the background that is moved to reveal the stamp.
     */
    private View leftContainer;
    /**
     * Animation used to unhide the stamp.
     */
    private Animation reveal;
    /**
     * Descriptor currently placed on the target.
     */
    private DescriptorView choice;
    /**
     * Target to drop the descriptors onto.
     */
    private View target;
    /**
     * Instructions to drag the descriptors to the target.
     */
    private View instructions;
    /**
     * Label telling the player what to do.
     */
    private Label instructionLabel;
    /**
     * Hand showing the player how to zoom.
     */
    private Sprite zoomHand;
    /**
     * Hand showing the player how to scroll.
     */
    private Sprite scrollHand;
    /**
     * Icon showing how to scroll up and down through the descriptors.
     */
    private View scrollUpDown;
    /**
     * Hand showing the player how to drag.
     */
    private Sprite dragHand;
    /**
     * Icon showing how to drag the descriptors to the target.
     */
    private View dragDrop;
    /**
     * Boolean flags to determine what tutorial is running.
     */
    private boolean zoomTutorial = false, scrollTutorial = false, dragTutorial = false;
    /**
     * Says "tap to zoom" above the stamp.
     */
    private View tapToZoom;
    /**
     * Next button to progress to choosing decoys.
     */
    private View nextButton;
    /**
     * Timer digits.
     */
    private Label secondsDigits, minutesDigits;
    /**
     * Clock controller.
     */
    private ClockController timer;
    /**
     * Wait component to auto-submit the descriptor a few seconds before the time runs out.
     */
    private WaitComponent submitTimeout = new WaitComponent(this, 0.0f) {
        @Override
        public void trigger() {
            // The sender is ignored. Submission depends only on the current choice.
            onNextClicked(null);
        }
    };
    /**
     * Keep track of whether the descriptors have been populated yet.
     */
    private boolean descriptorsRevealed = false;


    public ChooseDescriptorScreen(Game parent, StateMachine state, DescriptorPhase phase) {
        super(parent, "choose_descriptor", state, phase);
    }

    @Override
    public void resume() {
        super.resume();

        // A kicked player is sent straight back, skipping listener registration and timer setup.
        if (getStateMachine().getState() == StateMachine.State.KICKED)
            getGame().popToScreen(MainMenu.class);
        else {
            getPhase().getPowerupPublisher().registerListener(this);
            timer = new ClockController(this, null, minutesDigits, secondsDigits);
            setStampImage(getPhase().getLocalPlayer().getStampID());
            // Remaining time is in seconds. Multiplying by 1000L gives milliseconds as a long, for
            // example 30 → 30000.
            timer.start(getPhase().getRemainingTime()*1000L);

            Music.Play(getAssetContext(), "speed-stampede-setup-phase", true);

            // On the first run, the stamp is revealed only after the tutorial is confirmed, plus a
            // 0.25 s pause. Otherwise it is revealed at once.
            if (getStateMachine().shouldShowInstructions(TutorialOverlay.Section.STAGE1_STAMP)) {
                presentModalScreen(new TutorialOverlay(getGame(),
                        TutorialOverlay.Section.STAGE1_STAMP, timer) {

                    @Override
                    public void resume() {
                        super.resume();
                        getSectionStamp().setStampID(ChooseDescriptorScreen.this.getPhase().getLocalPlayer().getStampID());
                    }

                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        // Short pause before revealing the stamp.
                        new WaitComponent(ChooseDescriptorScreen.this, 0.25f) {
                            @Override
                            public void trigger() {
                                revealStamp();
                            }
                        }.start();
                    }
                }, true);
                // Show the tutorial version of the label.
                getViewById("regularLabel").setVisible(false);
                getViewById("tutorialLabel").setVisible(true);
            }
            else
                revealStamp();
        }
    }

    @Override
    public void pause() {
        super.pause();
        getPhase().getPowerupPublisher().unregisterListener(this);
    }

    protected void setStampImage(int id) {
        stamp.setStampID(id);
    }

    /**
     * Create a descriptor view from the descriptor template and set it up so that it can be
     * dragged onto the target.
     * @param descriptor Descriptor to set the view to show.
     */
    protected void attachDescriptor(Descriptor descriptor) {
        DescriptorView view = (DescriptorView) descriptorContainer.attach(this.descriptor)
                .getViewById("descriptor");

        // Use the right edge of the left container as the boundary for the directional drag.
        Vector2 origin = leftContainer.positionInWindow();
        // Treats positionInWindow() as the container's centre, so x + width/2 is its right edge.
        // For example, centre (100, 200) and size 200×400 give a boundary segment at x = 200 from
        // y = 400 down to y = 0. The segment is fixed when the view is attached and does not
        // follow later moves of the container.
        Vector2 topRight = new Vector2(origin.x + leftContainer.width/2, origin.y + leftContainer.height/2);
        Vector2 bottomRight = new Vector2(origin.x + leftContainer.width/2, origin.y - leftContainer.height/2);
        DirectionalDragRecognizer recognizer = new DirectionalDragRecognizer(view, null, topRight, bottomRight);

        view.addRecognizer(recognizer);
        view.setInteractive(true);
        view.setDescriptor(descriptor);

        DragDropController controller = new DragDropController(recognizer, view);
        controller.getDropTargets().add(target);
        controller.getPublisher().registerListener(this);

        // Records where the view lives in the list and its local transform, so
        // returnDescriptorToList can put it back. Every descriptor view's data must be a
        // DescriptorAttributes, because it is cast back without a check.
        DescriptorAttributes attributes = new DescriptorAttributes();
        attributes.parent = view.getParent();
        attributes.transform.setTransform(view.localTransform);
        view.setData(attributes);
    }

    /**
     * Utility method to populate the views with descriptors.
     * @param descriptors List of descriptors to populate the views with.
     */
    protected void populateDescriptors(List<Descriptor> descriptors) {
        // An empty list attaches nothing, yet the descriptors still count as revealed.
        for (Descriptor d : descriptors)
            attachDescriptor(d);

        revealDescriptors();

        // This flag stops the reveal listener and the tutorial path from attaching the list a
        // second time.
        descriptorsRevealed = true;
    }

    /**
     * Callback for when the next button has been clicked - submit the players choice of
     * descriptor to the server and wait for other players to confirm their own choices.
     * @param sender Sender of the message - will be the "next" button.
     */
    public void onNextClicked(final View sender) {
        // Does nothing without a choice, so both the button and the auto-submit timer are harmless
        // when nothing is placed.
        if (choice != null) {
            // Submit the descriptor to the server.
            getStateMachine().choseDescriptor(choice.getDescriptor());
            submitTimeout.stop();

            // If the opponents have already submitted their descriptors, show a processing
            // overlay. Otherwise, we'll transition to the waiting screen.
            if (getPhase().opponentsHaveChosenDescriptors()) {
                // If the opponents are already done, this screen stays underneath. onPhaseReady
                // later pops this overlay and pushes the decoy screen.
                presentModalScreen(new ProcessingOverlay(getGame(), "processing", null, false, false));
            }
            else {
                getGame().pushScreen(new WaitDescriptorScreen(getGame(), getStateMachine(), getPhase()));
            }
        }
    }

    /**
     * Callback for when the stamp has been tapped. Show the zoom overlay.
     * @param sender Stamp that has been clicked.
     */
    public void onZoomClicked(View sender) {
        // The sender must be a Stamp, since its stamp ID is read through a cast.
        ZoomOverlay overlay = new ZoomOverlay(getGame(), ((Stamp) sender).getStampID());
        // If we're showing the first descriptor tutorial, then this overlay should show a message
        // telling the player to close the overlay.
        overlay.setShouldShowCloseInstruction
                (getStateMachine().shouldShowInstructions(TutorialOverlay.Section.STAGE1_DESCRIPTOR) && !descriptorsRevealed);

        zoomHand.setVisible(false);
        tapToZoom.setVisible(false);
        zoomTutorial = false;
        presentModalScreen(overlay, true);
    }

    @Override
    public void popModalScreen() {
        // If this is the "second half" of the first tutorial, bring up the tutorial overlay once
        // the players finish closing the zoom overlay.
        boolean showFirstDescriptorTutorial =
                getStateMachine().shouldShowInstructions(TutorialOverlay.Section.STAGE1_DESCRIPTOR) &&
                        !descriptorsRevealed;
        // The descriptor tutorial is scheduled on every close of a zoom overlay until the
        // descriptors appear. The descriptorsRevealed check inside the delayed trigger prevents a
        // second population.
        if (showFirstDescriptorTutorial && modalScreen() instanceof ZoomOverlay) {
            // Delay the tutorial overlay so that the zoom overlay is popped first.
            new WaitComponent(this, 1.0f) {
                @Override
                public void trigger() {
                    presentModalScreen(new TutorialOverlay(ChooseDescriptorScreen.this.getGame(), TutorialOverlay.Section.STAGE1_DESCRIPTOR, timer) {
                        @Override
                        public void onConfirm() {
                            super.onConfirm();
                            new WaitComponent(ChooseDescriptorScreen.this, 0.5f) {
                                @Override
                                public void trigger() {
                                    // Once the tutorial has been confirmed, populate the
                                    // descriptors.
                                    if (!descriptorsRevealed)
                                        populateDescriptors(ChooseDescriptorScreen.this.getPhase().getDescriptors());
                                }
                            }.start();
                        }
                    }, true);
                }
            }.start();
        }
        // The zoom-overlay check above runs before this call, so modalScreen() still refers to the
        // overlay being closed rather than whatever sits beneath it.
        super.popModalScreen();
    }

    @Override
    public void onKicked(StateMachine machine) {
        presentModalScreen(new KickedOverlay(getGame()));
    }

    @Override
    public void onStateChanged(StateMachine machine, StateMachine.State state) { }

    @Override
    public void onPhaseReady(StateMachine machine, StateMachine.State state, Phase phase) {
        // Moves on only when the state is CHOOSING_DECOYS and the phase is a DecoyPhase.
        if (state == StateMachine.State.CHOOSING_DECOYS && phase instanceof DecoyPhase) {
            // Remove any stacked modal screens before moving on.
            popAllModalScreens();
            getGame().pushScreen(new ChooseDecoysScreen(getGame(), getStateMachine(),
                    (DecoyPhase) phase));
        }
    }

    @Override
    public void onBackPressed() {
        presentModalScreen(new ConfirmationOverlay(getGame(), "exit") {
            @Override
            public void onConfirm() {
                // Leaves the game before returning to the main menu.
                ChooseDescriptorScreen.this.getStateMachine().leaveGame();
                getGame().popToScreen(MainMenu.class);
            }
        });
    }

    private void revealStamp() {
        // The reveal is stopped and its translation reset before restarting, so a repeat reveal
        // after a stamp switch always starts from the untranslated position. Each call adds
        // another end listener. The descriptorsRevealed check keeps those extra listeners from
        // repopulating the list.
        reveal.stop();
        leftContainer.localTransform.resetTranslation();
        reveal.start();

        // Populate the descriptors once the stamp reveal is complete.
        reveal.addListener(new Animation.Listener() {
            @Override
            public void animationDidBegin(Animation animation) { }

            @Override
            public void animationDidEnd(Animation animation) {
                // If the phase has no descriptors yet, the reveal ends without populating
                // anything.
                if (getPhase().getDescriptors() != null) {
                    // If this is the first run of the descriptors presentation, begin the tutorial.
                    if (getStateMachine().shouldShowInstructions(TutorialOverlay.Section.STAGE1_DESCRIPTOR))
                        showZoomInstructions();
                    // Otherwise, just populate the views with words.
                    else if (!descriptorsRevealed)
                        populateDescriptors(getPhase().getDescriptors());
                }
            }
        });
    }

    private void revealDescriptors() {
        Animation last = null;

        // Descriptor i waits i × 0.1 s and then slides for 0.4 s. With five descriptors, the last
        // starts at 0.4 s and lands at 0.8 s. It always finishes last, which is why only its
        // animation gets the listener.
        for (int i=0; i<descriptorContainer.children.size(); ++i) {
            View descriptor = descriptorContainer.children.get(i);

            // Move each descriptor offscreen and then translate it into view, one after another.
            descriptor.localTransform.resetTranslation().translate(getWindow().width, 0.0f);
            WaitAnimation wait = new WaitAnimation(this, (float) i * 0.1f);
            TranslateAnimation translate = new TranslateAnimation(descriptor.localTransform,
                    this, 0.4f);

            wait.chain(translate);
            wait.start();
            last = translate;
        }

        // Once the last animation finishes, scroll through the list.
        if (last != null)
            last.addListener(new Animation.Listener() {
                @Override
                public void animationDidBegin(Animation animation) { }

                @Override
                public void animationDidEnd(Animation animation) {
                    // Scroll to the bottom and then back to the top.
                    descriptorScrollView.scrollToBottom(true, 0.5f);
                    // Each wait is the scroll duration plus 0.2 s (0.5 → 0.7, 1.5 → 1.7), so every
                    // step begins only after the previous scroll has finished.
                    new WaitComponent(ChooseDescriptorScreen.this, 0.7f) {
                        @Override
                        public void trigger() {
                            descriptorScrollView.scrollToTop(true, 1.5f);
                            new WaitComponent(ChooseDescriptorScreen.this, 1.7f) {
                                @Override
                                public void trigger() {
                                    // Begin the scroll instructions.
                                    if (getStateMachine().shouldShowInstructions(TutorialOverlay.Section.STAGE1_DESCRIPTOR))
                                        showScrollInstructions();
                                    else
                                        new ColourRotateAnimation(instructionLabel,
                                                ChooseDescriptorScreen.this, 2.0f, Arrays.asList(
                                                        Color.parseColor("#531518"),
                                                        Color.parseColor("#D4FEA1") //green
                                        )).start();
                                }
                            }.start();
                        }
                    }.start();
                }
            });
    }

    /**
     * Return a descriptor to the list of descriptors.
     * @param view View containing the descriptor.
     */
    protected void returnDescriptorToList(View view) {
        // Kept non-interactive for the whole shrink-and-move, so it cannot be grabbed mid-flight.
        // It is re-enabled only in the end listener.
        view.setInteractive(false);

        final DescriptorAttributes attributes = (DescriptorAttributes) view.getData();
        ScaleAnimation shrink = new ScaleAnimation(view.localTransform, 1.0f, VIEW_SHRINK, this, 0.1f);
        TranslateAnimation translate = new TranslateAnimation(view.localTransform, this, 0.3f);

        // The offset is worked out once, in window coordinates, when the return starts. If the
        // original parent moves during the 0.4 s animation, the path does not follow it.
        Vector2 currentPosition = view.positionInWindow(), newPosition = attributes.parent.positionInWindow();
        translate.translate(newPosition.x - currentPosition.x, newPosition.y - currentPosition.y);
        translate.addListener(new Animation.Listener() {
            @Override
            public void animationDidBegin(Animation animation) { }

            @Override
            public void animationDidEnd(Animation animation) {
                // Once all the animation is complete, return the view to its old glory.
                attributes.parent.addChild(view);
                attributes.parent.layout();
                view.centerIn(attributes.parent);
                view.localTransform.setTransform(attributes.transform);
                view.setInteractive(true);
            }
        });

        shrink.chain(translate).start();
    }

    private static class DescriptorAttributes {
        public View parent;
        public Transform2D transform = new Transform2D();
    }

    private void setChoice(View view) {
        // Dropping the current choice onto the target again does not send it back to the list.
        // Only a different previous choice is returned.
        if (choice != null && choice != view) {
            Sound.Play(getAssetContext(), "DragDescriptorOff");
            returnDescriptorToList(choice);
        }

        if (dragTutorial) {
            dragTutorial = false;
            dragHand.setVisible(false);
            dragDrop.setVisible(false);
        }

        choice = (DescriptorView) view;
        // If a descriptor was put on the board, then enable the button so the player can proceed.
        nextButton.setInteractive(view != null);
        instructions.setVisible(false);

        // Stopping first means at most one auto-submit is ever pending, whichever descriptor was
        // placed last.
        submitTimeout.stop();

        // The clock counts milliseconds. For example, 25000 ms left is 25 s, so the auto-submit
        // waits 21 s. With 3000 ms left, the choice is submitted at once.
        float secondsLeft = ((float) timer.getTimeLeft()) / 1000.0f;
        // A null view schedules nothing, so clearing the choice here also cancels the pending
        // auto-submit.
        if (view != null) {
            // If less than a few seconds left, we need to just hit the submit.
            if (secondsLeft < SUBMIT_TIMEOUT)
                onNextClicked(null);
            // otherwise, submit when there's only a few seconds left.
            else {
                submitTimeout.setWaitPeriod(secondsLeft - SUBMIT_TIMEOUT);
                submitTimeout.start();
            }
        }
    }

    private void animateChosenDescriptor(final View view) {
        // Translate the descriptor into the drop target area. Add the view to the root of the
        // scene so that it won't clip any other UI elements, while preserving its world position.
        getLayoutManager().getSceneRoot().addChild(view, true);
        Vector2 translationVector = new Vector2(target.width/2.0f, target.height/2.0f);

        ViewUtilities.CalculatePositionInView(getLayoutManager().getSceneRoot(),
                ViewUtilities.CalculatePositionInWindow(target, translationVector));
        translationVector.subtract(view);

        // Duration scales with distance at 0.0002 s per unit, so 1000 units takes 0.2 s. A view
        // already at the target centre animates in zero time.
        TranslateAnimation translate = new TranslateAnimation(view.localTransform,
                view.getViewController(), 0.0002f*translationVector.length());

        translate.translate(translationVector.x, translationVector.y);

        // Once the animation is done, return the view to the drop target, recentre it, and get it
        // ready for the next animation.
        translate.addListener(new Animation.Listener() {
            @Override
            public void animationDidBegin(Animation animation) { }

            @Override
            public void animationDidEnd(Animation animation) {
                // The choice and its auto-submit timer are only updated after the view has landed.
                // A view still in flight is not yet the choice.
                view.localTransform.reset();
                view.centerIn(ChooseDescriptorScreen.this.target);
                ChooseDescriptorScreen.this.target.layout();
                setChoice(view);
                Sound.Play(getAssetContext(), "DropDescriptorIntoTarget");
            }
        });

        translate.start();
    }

    @Override
    public void onDragStart(DragDropController controller, View view) {
        // Picking up the placed descriptor clears the choice and disables Next until a descriptor
        // lands again.
        if (view.getParent() == target) {
            choice = null;
            nextButton.setInteractive(false);
            instructions.setVisible(true);
            Sound.Play(getAssetContext(), "DragDescriptorOff");
        }
        view.getParent().clearModifiers();

        ScaleAnimation expand = new ScaleAnimation(view.localTransform, 1.0f, VIEW_EXPAND, this, 0.1f);
        ScaleAnimation shrink = new ScaleAnimation(view.localTransform, 1.0f, VIEW_BOUNCEBACK, this, 0.1f);
        expand.chain(shrink).start();
    }

    @Override
    public void onViewDraggedOntoDropTarget(DragDropController controller, View view, View target) { }

    @Override
    public void onViewDraggedAwayFromDropTarget(DragDropController controller, View view, View target) { }

    /**
     * Once a view sits on the target, its direction check is turned off so it can be dragged off
     * in any direction. Releasing it outside turns the check back on.
     */
    @Override
    public void onViewReleasedInsideDropTarget(DragDropController controller, View view, View target) {
        ((DirectionalDragRecognizer) controller.getRecognizer()).setShouldCheckDirection(false);

        animateChosenDescriptor(view);
    }

    @Override
    public void onViewReleasedOutsideDropTarget(DragDropController controller, View view) {
        returnDescriptorToList(view);
        ((DirectionalDragRecognizer) controller.getRecognizer()).setShouldCheckDirection(true);
    }

    @Override
    public void onStampSwitched(DescriptorPhase phase, int oldStamp, int newStamp) {
        setStampImage(newStamp);
        // Reruns the reveal so the new stamp is uncovered the same way as the first.
        revealStamp();
    }

    /**
     * Remove all the descriptor views and then add new ones for the new descriptors.
     * @param phase Phase calling this.
     * @param newDescriptors Descriptors to show.
     */
    @Override
    public void onDescriptorsSwitched(DescriptorPhase phase, List<Descriptor> newDescriptors) {
        // If there is a current choice, detach its original parent from the descriptor container
        // so that it survives the clear below.
        if (choice != null)
            descriptorContainer.removeChild(((DescriptorAttributes) choice.getData()).parent, false);

        descriptorContainer.clearChildren();

        // Next, re-add the original parent of the choice (if it exists).
        if (choice != null)
            descriptorContainer.addChild(((DescriptorAttributes) choice.getData()).parent);

        // The slide-in runs over every child of the container, including the choice's retained
        // original parent.
        populateDescriptors(newDescriptors);

        // Keeps the chosen descriptor in the phase's list after a switch. This requires the list
        // from getDescriptors to accept additions.
        if (choice != null)
            phase.getDescriptors().add(choice.getDescriptor());
    }

    /**
     * Show the instructions for zooming onto the stamp.
     */
    protected void showZoomInstructions() {
        zoomTutorial = true;

        Vector2 end = new Vector2(stamp.positionInWindow());
        // The hand ends a third of its height below the stamp's position. For example, a hand 90
        // units tall ends 30 units lower.
        end.y -= zoomHand.height/3.0f;
        PathAnimation handScroll = new PathAnimation(zoomHand.localTransform,
                new QuadraticBezierCurve(zoomHand.positionInWindow(), end), this, new LinearCurve(), 0.85f, false);
        SpriteAnimation handFlash = new SpriteAnimation(this, zoomHand, false);
        TextureRegion handClosed =
                getAssetContext().load("hand-closed", TextureRegion.class);
        TextureRegion handOpen = getAssetContext().load("hand-open", TextureRegion.class);
        handFlash.addChange(0.5f, handClosed);
        handFlash.addChange(0.6f, handOpen);
        handFlash.addChange(0.6f, handClosed);
        handFlash.addChange(0.6f, handOpen);
        handFlash.addChange(0.6f, handClosed);
        handFlash.addChange(0.6f, handOpen);

        zoomHand.setVisible(true);
        tapToZoom.setVisible(true);

        WaitAnimation reset = new WaitAnimation(this, 1.5f);
        reset.addListener(new Animation.Listener() {
            @Override
            public void animationDidBegin(Animation animation) {
                zoomHand.setVisible(false);
                zoomHand.localTransform.reset();
            }

            @Override
            public void animationDidEnd(Animation animation) {
                // The cycle restarts unconditionally. Clearing zoomTutorial only keeps the hand
                // hidden on later passes.
                zoomHand.setVisible(zoomTutorial);
                handScroll.start();
            }
        });

        handScroll.chain(handFlash).chain(new WaitAnimation(this, 0.6f)).chain(reset).start();
    }

    /**
     * Show the instructions for scrolling through the descriptors.
     */
    protected void showScrollInstructions() {
        scrollTutorial = true;
        scrollHand.setVisible(true);
        scrollUpDown.setVisible(true);

        // Temporarily disable all the descriptor views to allow the scroll view to handle the
        // scrolling, and re-enable them after (see the scroll listener below).
        for (DescriptorView descriptorView : descriptorContainer.getViewsByType(DescriptorView.class))
            descriptorView.setInteractive(false);

        final TextureRegion handClosed =
                getAssetContext().load("hand-closed", TextureRegion.class);
        final TextureRegion handOpen = getAssetContext().load("hand-open", TextureRegion.class);
        final WaitAnimation handClose = new WaitAnimation(this, 0.65f);
        handClose.addListener(new Animation.Listener() {
            @Override
            public void animationDidBegin(Animation animation) { }

            @Override
            public void animationDidEnd(Animation animation) {
                scrollHand.setTexture(handClosed);
            }
        });

        TranslateAnimation handScroll = new TranslateAnimation(scrollHand.getLocalTransform(),
                this, new LinearCurve(), 0.8f);
        // The hand moves 385 units along y over 0.8 s.
        handScroll.setTranslation(0.0f, 385.0f);

        final WaitAnimation handRelease = new WaitAnimation(this, 0.45f);
        handRelease.addListener(new Animation.Listener() {
            @Override
            public void animationDidBegin(Animation animation) {
                scrollHand.setTexture(handOpen);
            }
            @Override
            public void animationDidEnd(Animation animation) { }
        });

        final WaitAnimation reset = new WaitAnimation(this, 1.5f);
        reset.addListener(new Animation.Listener() {
            @Override
            public void animationDidBegin(Animation animation) {
                scrollHand.setVisible(false);
                scrollHand.localTransform.reset();
            }

            @Override
            public void animationDidEnd(Animation animation) {
                scrollHand.setVisible(scrollTutorial);
                handClose.start();
            }
        });

        // One cycle takes 0.65 + 0.35 + 0.8 + 0.4 + 0.45 + 1.5 = 4.15 s. The reset then restarts
        // handClose, which replays the chain.
        handClose.chain(new WaitAnimation(this, 0.35f)).chain(handScroll)
                .chain(new WaitAnimation(this, 0.4f)).chain(handRelease)
                .chain(reset).start();

        // Clear the hand once the user scrolls.
        descriptorScrollView.getPublisher().registerListener(new ScrollView.Listener() {
            @Override
            public void onScroll(ScrollView scrollView, float x, float y) {
                // Ignore all subsequent scroll view publications - we don't want to repeat this.
                if (scrollTutorial) {
                    // The listener stays registered, and this flag makes every scroll after the
                    // first a no-op.
                    scrollTutorial = false;
                    scrollHand.setVisible(false);
                    scrollUpDown.setVisible(false);

                    // Add a delay before making the descriptors interactive again, so that the
                    // ongoing scroll doesn't turn into a drag.
                    new WaitComponent(ChooseDescriptorScreen.this, 1.0f) {
                        @Override
                        public void trigger() {
                            // Re-enable all descriptor views.
                            for (DescriptorView descriptorView : descriptorContainer.getViewsByType(DescriptorView.class))
                                descriptorView.setInteractive(true);

                            // The drag tutorial starts only after the player has actually
                            // scrolled.
                            showDragInstructions();
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Show the instructions for dragging the descriptors into the submission zone
     */
    public void showDragInstructions() {
        // Cleared in setChoice once any descriptor lands on the target.
        dragTutorial = true;
        dragHand.setVisible(true);
        dragDrop.setVisible(true);

        new ColourRotateAnimation(instructionLabel,
                ChooseDescriptorScreen.this, 2.0f, Arrays.asList(
                        Color.parseColor("#531518"),
                        Color.parseColor("#D4FEA1") //green
                )).start();

        final TextureRegion handClosed =
                getAssetContext().load("hand-closed", TextureRegion.class);
        final TextureRegion handOpen = getAssetContext().load("hand-open", TextureRegion.class);
        final WaitAnimation handClose = new WaitAnimation(this, 1.7f);
        handClose.addListener(new Animation.Listener() {
            @Override
            public void animationDidBegin(Animation animation) { }
            @Override
            public void animationDidEnd(Animation animation) {
                dragHand.setTexture(handClosed);
            }
        });

        Vector2 end = new Vector2(target.positionInWindow());
        end.y -= dragHand.height/3.0f;
        PathAnimation handDrag = new PathAnimation(dragHand.localTransform,
                new QuadraticBezierCurve(dragHand.positionInWindow(), end), this, new LinearCurve(), 0.7f, false);

        final WaitAnimation handRelease = new WaitAnimation(this, 1.0f);
        handRelease.addListener(new Animation.Listener() {
            @Override
            public void animationDidBegin(Animation animation) {
                dragHand.setTexture(handOpen);
                // The drop icon is shown only at the start, so it disappears on the first release
                // and stays hidden for later cycles.
                dragDrop.setVisible(false);
            }
            @Override
            public void animationDidEnd(Animation animation) { }
        });

        final WaitAnimation reset = new WaitAnimation(this, 1.5f);
        reset.addListener(new Animation.Listener() {
            @Override
            public void animationDidBegin(Animation animation) {
                dragHand.setVisible(false);
                dragHand.localTransform.reset();
            }
            @Override
            public void animationDidEnd(Animation animation) {
                dragHand.setVisible(dragTutorial);
                handClose.start();
            }
        });

        // One cycle takes 1.7 + 0.3 + 0.7 + 0.3 + 1.0 + 1.5 = 5.5 s before the reset restarts
        // handClose.
        handClose.chain(new WaitAnimation(this, 0.3f)).chain(handDrag)
                .chain(new WaitAnimation(this, 0.3f)).chain(handRelease)
                .chain(reset).start();
    }

    /**
     * Callback for when a descriptor in the descriptor list is clicked: we should "put this
     * descriptor into the choice area", and (perhaps) replace the one they currently have.
     * @param descriptor Descriptor that was clicked.
     */
    public void onDescriptorClicked(View descriptor) {
        // Ignore if the descriptor is also the one we already have selected.
        if (choice != descriptor) {
            descriptor.getParent().clearModifiers();
            animateChosenDescriptor(descriptor);
        }
    }
}
