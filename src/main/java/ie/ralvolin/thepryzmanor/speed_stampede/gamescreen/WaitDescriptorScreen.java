/*
 * A match screen shown while opponents choose their descriptors. It listens to the state machine
 * and to the descriptor phase's choice publisher only between resume and pause. On resume it
 * labels each slot with an opponent's name, stores that opponent's ID on the label, and fills the
 * slots of opponents who have already chosen. It then starts a countdown, plays the setup music
 * and handles the tutorial. Later choices are matched to slots by that stored ID. When the decoy
 * phase is ready it pushes the decoy screen after a 2-second wait, and when the gameplay phase is
 * ready it hands off to a loading overlay.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.component.WaitComponent;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.LoadingAnimation;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.controller.ClockController;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.LoadingOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.TutorialOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.DecoyPhase;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.DescriptorPhase;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.GameplayPhase;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.Phase;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.TutorialStream;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Descriptor;
import ie.ralvolin.thepryzmanor.speed_stampede.view.DescriptorView;

import java.util.List;

/**
 * Screen where the user waits for the opponents to choose their descriptors.
 */
public class WaitDescriptorScreen extends ViewController implements StateMachine .Listener, DescriptorPhase.ChoiceListener {

    private List<Avatar> avatars;
    private List<View> loading;
    /**
     * Each slot holds a "username" label, whose data is the opponent's ID, and a "placeholder"
     * view. setupUsernames fills these by index and assignDescriptor searches them.
     */
    private List<View> slots;
    private View timer;

    private StateMachine state;
    private DescriptorPhase phase;

    private ClockController countdownController;

    /**
     * A template that attachDescriptor attaches into a slot. It must contain a DescriptorView with
     * the id "descriptor".
     */
    private Template descriptor;

    public WaitDescriptorScreen(Game parent, StateMachine state, DescriptorPhase phase) {
        super(parent, false, "wait_descriptors");

        this.state = state;
        this.phase = phase;
    }

    @Override
    public void loadContent() {

        super.loadContent();

        // Loading animation.
        (new LoadingAnimation(this, this.loading, 3.0f, true)).start();
    }

    @Override
    public void resume() {

        super.resume();

        this.state.registerListener(this);
        // The choice publisher reports descriptors picked while this screen is active, and the
        // state machine reports phase changes.
        this.phase.getChoicePublisher().registerListener(this);

        // username labels and avatar.
        this.setupUsernames(this.state.getOpponents());

        // This covers opponents who chose before the screen resumed, whose choices would otherwise
        // show no descriptor.
        for (SpeedStampedePlayer player : this.state.getOpponents()) {
            if (player.getDescriptor() != null) {
                this.assignDescriptor(player);
            }
        }

        // timer, counting down the remaining time of the descriptor phase.
        this.countdownController = new ClockController(this, null, (Label) this.timer.getViewById("minutes"), (Label) this.timer.getViewById("seconds"));

        // The remaining time of the state machine's descriptor phase is multiplied by 1000 before
        // starting the clock, so a value of 45 becomes 45000.
        this.countdownController.start(this.state.getDescriptorPhase().getRemainingTime() * 1000L);

        Music.Play(this.getAssetContext(), "speed-stampede-setup-phase", true);

        // Either the waiting tutorial is shown, with bot descriptors sent only when it is
        // confirmed, or at instruction stage 2 they are sent at once. Both branches cast the
        // stream to TutorialStream.
        if (this.state.shouldShowInstructions(TutorialOverlay.Section.WAITING)) {
            this.presentModalScreen(new TutorialOverlay(this.getGame(), TutorialOverlay.Section.WAITING, this.countdownController) {
                @Override
                public void onConfirm() {
                    super.onConfirm();

                    ((TutorialStream) WaitDescriptorScreen.this.state.getStream()).sendBotDescriptors();

                    // Popped after sending, so the bots' choices are already on their way when the
                    // tutorial closes.
                    this.pop();
                }
            }, true);

        } else if (this.state.getInstructionState() == StateMachine.Instructions.STAGE2) {
            ((TutorialStream) this.state.getStream()).sendBotDescriptors();
        }
    }


    /**
     * Attach a descriptor template to a supplied view.
     */
    protected void attachDescriptor(View container, Descriptor descriptor) {

        // A fresh copy of the template is attached to the container, and its "descriptor" child is
        // cast to DescriptorView and filled.
        DescriptorView descriptorView = (DescriptorView) container.attach(this.descriptor).getViewById("descriptor");

        descriptorView.setDescriptor(descriptor);
    }

    protected void assignDescriptor(SpeedStampedePlayer player) {
        for (int i=0; i<this.slots.size(); i++) {
            Label username = (Label)(this.slots.get(i).getViewById("username"));

            // The label data is unboxed as the player ID set in setupUsernames. The loop stops at
            // the first match, and a player with no matching slot changes nothing.
            if ((int)username.getData() == player.getID()) {

                View slot = this.slots.get(i);

                this.attachDescriptor(slot, player.getDescriptor());

                slot.getViewById("placeholder").setVisible(false);

                break;
            }
        }

    }

    protected void setupUsernames(List<SpeedStampedePlayer> opponents) {

        // Opponents beyond the slot count are skipped. For example, 4 opponents and 3 slots leave
        // the fourth without a slot. Avatars use the same index, so there must be at least as many
        // avatars as filled slots.
        for (int i=0; i<opponents.size(); i++) {

            if (i < this.slots.size()) {
                Label username = (Label)this.slots.get(i).getViewById("username");

                // A username of "Sam" gives the text "Sam's description".
                username.setText(opponents.get(i).getUsername() + "\'s description");
                username.setData(opponents.get(i).getID());

                Avatar avatar = this.avatars.get(i);

                avatar.setPlayer(opponents.get(i));
            }
        }
    }

    protected void transitionToDecoyScreen() {
        // Nothing happens unless the state machine is already in CHOOSING_DECOYS. The 2-second
        // wait delays the push of the decoy screen, which gets the state machine's decoy phase.
        if (this.state.getState() == StateMachine.State.CHOOSING_DECOYS) {
            (new WaitComponent(this, 2.0f) {
                @Override
                public void trigger() {
                    WaitDescriptorScreen.this.getGame().pushScreen((new ChooseDecoysScreen(WaitDescriptorScreen.this.getGame(), WaitDescriptorScreen.this.state, WaitDescriptorScreen.this.state.getDecoyPhase())));
                }
            }).start();
        }
    }

    @Override
    public void pause() {

        super.pause();

        this.state.unregisterListener(this);
        // This mirrors the two registrations in resume, so a paused screen gets no further events.
        this.phase.getChoicePublisher().unregisterListener(this);
    }

    @Override
    public void onBackPressed() {
        // cannot abort a game once started.
    }

    @Override
    public void onKicked(StateMachine machine) {
        // our player has been kicked
    }

    @Override
    public void onPowerupActivated(StateMachine machine, Powerup powerup, SpeedStampedePlayer player) {
        // a player used a powerup.
    }

    @Override
    public void onStateChanged(StateMachine machine, StateMachine.State state) {
        // while this screen does handle the CHOOSING_DECOYS state, it does so with reference to the decoy phase.
    }

    @Override
    public void onPhaseReady(StateMachine machine, StateMachine.State state, final Phase phase) {

        // The decoy transition needs loaded content, while the gameplay transition below does not
        // check for it.
        if (state == StateMachine.State.CHOOSING_DECOYS && phase instanceof DecoyPhase && this.contentIsLoaded()) {

           this.transitionToDecoyScreen();

        } else if (state == StateMachine.State.GET_READY && phase instanceof GameplayPhase) {
            // The loading overlay is presented first and then given the gameplay screen to push,
            // so that screen is built with the overlay it belongs to.
            LoadingOverlay overlay = new LoadingOverlay(this.getGame());

            this.presentModalScreen(overlay);

            overlay.pushGameplayScreen(new GameplayScreen(this.getGame(), this.state, (GameplayPhase)phase, overlay));
        }
    }

    // --- Descriptor Events

    @Override
    public void onDescriptorChosen(DescriptorPhase phase, SpeedStampedePlayer player, Descriptor descriptor) {

        // Choices that arrive before content loads are not drawn here. resume assigns descriptors
        // to any opponent who already has one. assignDescriptor reads the descriptor from the
        // player, not from the event argument.
        if (this.contentIsLoaded()) {
            this.assignDescriptor(player);

            // play placement
            Sound.Play(this.getAssetContext(), "DropDescriptorIntoTarget");
        }
    }

}
