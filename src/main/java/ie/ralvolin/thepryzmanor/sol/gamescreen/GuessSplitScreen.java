package ie.ralvolin.thepryzmanor.sol.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.component.WaitComponent;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.settings.Settings;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.core.utilities.Decoder;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ConfirmationOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.PowerupSelectionOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ProcessingOverlay;
import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.PowerupSelectionListener;
import ie.ralvolin.thepryzmanor.sol.gamescreen.overlay.ResultSubmittedOverlay;
import ie.ralvolin.thepryzmanor.sol.gamescreen.overlay.ResultsReadyOverlay;
import ie.ralvolin.thepryzmanor.sol.message.gameplay.GuessSubmission;
import ie.ralvolin.thepryzmanor.sol.message.gameplay.SubmissionResponse;
import ie.ralvolin.thepryzmanor.sol.model.Option;
import ie.ralvolin.thepryzmanor.sol.model.Pie;
import ie.ralvolin.thepryzmanor.sol.model.Round;
import ie.ralvolin.thepryzmanor.sol.powerup.PowerupType;
import ie.ralvolin.thepryzmanor.sol.view.PieSprite;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen for making a guess about the actual split for a game of SoL.
 * Allows the player to submit their guess to the server.
 */
public class GuessSplitScreen extends BasePieScreen
    implements PieSprite.Listener, PowerupSelectionListener {

    /**
     * Settings key for remembering if the powerup glow has been displayed.
     */
    private static final String DISPLAYED_GLOW_KEY = "SOLDisplayedGlow";

    private static final String TAG = "SoL Guess Split Screen";

    /**
     * The button which the user presses to submit their guess.
     */
    protected View submitButton;

    /**
     * The grayed-out version of the button that is displayed until the user has made
     * a prediction.
     */
    protected View submitButtonDisabled;

    /**
     * A powerup button in the 'Inactive' state which should be
     * shown when viewing past games.
     */
    private View powerupInactiveButton;

    /**
     * The later round of the same chat session as the current round being played, if any.
     * Will be `null` if no later round was given.
     */
    private Round nextRound;

    /**
     * Create the Guess the Split game-screen with a specific game.
     *
     * @param parent reference to the top level game.
     * @param choice the option picked which prompted this screen.
     * @param round the Round to view.
     * @param stream connection to the server for communication.
     */
    public GuessSplitScreen(Game parent, Option choice, Round round,
            MessageStream stream) {
        // This constructor leaves nextRound null, so ResultsReadyOverlay is given no later round.
        super(parent, round, "guess_split", stream);
    }

    /**
     * Create the Guess the Split game-screen with a specific game and the
     * round that follows it.
     *
     * @param parent reference to the top level game.
     * @param choice the option picked which prompted this screen.
     * @param round the Round to view.
     * @param nextRound the later round of the same chat session as `round`, if available.
     * @param stream connection to the server for communication.
     */
    public GuessSplitScreen(Game parent, Option choice, Round round,
            Round nextRound, MessageStream stream) {
        super(parent, round, "guess_split", stream);
        // Passed on to ResultsReadyOverlay only when a successful submission comes back with
        // results ready and the round played.
        this.nextRound = nextRound;
    }

    @Override
    public void resume() {
        super.resume();

        // Listen for adjustments to the pie
        PieSprite pie = (PieSprite) getLayoutManager().getViewById("pie");
        // Every slice adjustment calls sliceAdjusted, which swaps the disabled submit button for
        // the live one.
        pie.setListener(this);

        // Check if the powerup glow rays should be visible
        getLayoutManager().getViewById("glow")
                .setVisible(
                        round.isTodaysRound() &&
                        !getGame().getSettings().getBoolean(DISPLAYED_GLOW_KEY, false)
                );

        // Show either the active or the inactive powerup button
        powerupButton.setVisible(round.isTodaysRound());
        // Exactly one of the two powerup buttons is visible, chosen by whether this is today's
        // round.
        powerupInactiveButton.setVisible(!round.isTodaysRound());
    }

    /**
     * Called when the submit button is pressed by the user. Displays a confirmation screen.
     */
    public void onSubmitClicked(View sender) {
        Logger.activity(TAG, "Tapped Submit");
        // The guess is sent only after the player confirms; if the overlay is dismissed any other
        // way, nothing is submitted.
        presentModalScreen(new ConfirmationOverlay(getGame(), "confirmation") {
            @Override
            public void onConfirm() {
                submitGuess();
            }
        });
    }

    /**
     * Called when the powerup button is pressed by the user. Displays a powerup selection screen.
     */
    @Override
    public void onPowerupClicked(View sender) {
        // Powerups apply only to today's round; for past rounds the tap just shows an error.
        if (round.isTodaysRound()) {
            Logger.activity(TAG, "Tapped Powerups");

            // Set the glow powerup icon as dismissed and remove the ring for this session
            getGame().getSettings().setBoolean(DISPLAYED_GLOW_KEY, true);
            // The setting keeps the glow off on later resumes, but resume does not run again here,
            // so the current view must be hidden directly.
            getLayoutManager().getViewById("glow").setVisible(false);

            // This screen is the listener, so the chosen powerup arrives in onPowerupSelected.
            presentModalScreen(new PowerupSelectionOverlay(getGame(), "powerup-selection", this, round.getPowerups()));
        } else {
            presentModalScreen(new ErrorOverlay(getGame(), "error", "Oops!", "Powerups can only be used while playing today's game!"));
        }
    }

    /**
     * Called when the help button is pressed by the user.
     */
    public void showHelpOverlay(View sender) {
        Logger.activity(TAG, "Opened Help Overlay");
        presentModalScreen(new ErrorOverlay(getGame(), "error", "Make Your Prediction!",
                "Predict the % of players who will choose each prize by moving the pie handles"));
    }

    /**
     * Called when the submit button is pressed by the user on the confirmation screen.
     * Submits the user's guess to the server.
     */
    public void submitGuess() {
        Logger.activity(TAG, "Submitted Guess");

        // Generate the option splits for the request
        List<Option.Split> splits = new ArrayList<>();
        Pie.Slice[] slices = pie.getSlices();
        // Slices and controllers are paired by index, so the pie's slices must be in the same
        // order as the controllers and no more in number.
        for (int i = 0; i < slices.length; i++) {
            Option option = controllers.get(i).getOption();
            splits.add(new Option.Split(option.getID(), slices[i].getPercentage()));
        }

        // Dismiss the confirmation overlay if needed
        if (isPresentingModalScreen())
            popModalScreen();

        // onResultReceived pops this overlay before showing the outcome.
        presentModalScreen(new ProcessingOverlay(getGame(), "sending_response"));
        request(new GuessSubmission(round.getSessionID(), getSelectedOption().getID(),
                                    splits, getSelectedPowerup()),
                new ResponseHandler(this) {
            @Override
            public void onFailure(MessageStream stream, Request request, RequestError error) {
                presentModalScreen(new ErrorOverlay(getGame(), "error", "Oops!",
                    "There's a problem with your internet connection, your guess couldn't be submitted."));
            }
        });
    }

    /**
     * Called when a result is received after picking a result and submitting.
     * @param stream connection to the server for communication.
     * @param request the request instance for the result which was sent.
     * @param result the response received from the server.
     */
    public void onResultReceived(MessageStream stream, GuessSubmission request, SubmissionResponse result) {
        // Dismiss the "Processing" overlay
        if (isPresentingModalScreen())
            popModalScreen();

        // Handle the result
        if (result.getResultCode() == SubmissionResponse.Code.SUCCESS) {
            // Update the local reference to the round we're playing
            Round updated = result.getUpdatedRound();
            // The screen's round is updated from the server's copy before the overlay is chosen.
            round.update(updated);

            // Present either the sent screen or the ready screen, depending on the state of updated
            if (updated.hasResults() && updated.hasBeenPlayed())
                presentModalScreen(new ResultsReadyOverlay(getGame(), updated, nextRound, getStream()));
            else
                presentModalScreen(new ResultSubmittedOverlay(getGame(), updated, getStream()));

            // Let the session know they have now made their first full submission
            Settings session = (Settings) getGame().getSuite().getService("session_settings");
            // The session settings service may be absent; the flag is only recorded when it
            // exists.
            if (session != null)
                session.setBoolean("PlayedSoLGame", true);

        } else if (result.getResultCode() == SubmissionResponse.Code.POWERUP_NOT_AVAILABLE) {
            // The cast picks the Powerup overload; clearing the selection lets the next submit go
            // without a powerup, as the message says.
            activatePowerup((Powerup) null);
            presentModalScreen(new ErrorOverlay(getGame(), "error", "Whoops! There was a problem.",
                                                "The Powerup you selected is not available. " +
                                                "It has been de-selected and you can now submit " +
                                                "again without it if you'd like."));

        } else if (result.getResultCode() == SubmissionResponse.Code.POWERUP_NOT_OWNED) {
            activatePowerup((Powerup) null);
            presentModalScreen(new ErrorOverlay(getGame(), "error", "Whoops! There was a problem.",
                    "It looks like you don't own that powerup. " +
                    "It has been de-selected and you can now submit " +
                    "again without it if you'd like."));

        } else {
            presentModalScreen(new ErrorOverlay(getGame(), "error", "Whoops! There was a problem.",
                "Something went wrong while trying to submit your guess. Please try again later!"));
        }
    }

    @Override
    public void sliceAdjusted(Pie.Slice slice) {
        // The first adjustment enables submit; nothing here switches it back to disabled.
        submitButton.setVisible(true);
        submitButtonDisabled.setVisible(false);
    }

    /**
     * Called when the user selects one of the available powerups.
     * @param overlay the overlay from which the powerup was selected.
     * @param powerup the chosen powerup.
     */
    @Override
    public void onPowerupSelected(ViewController overlay, Powerup powerup) {
        // Special edge case for Double-Dip powerups
        // Double-Dip is only available for SoL rounds with 2 options
        if (powerup.getID() == PowerupType.DOUBLE_DIP.getCode() &&
                round.getOptions().size() > 2) {
            // Double-Dip is refused when the round has more than 2 options; selectedPowerup is
            // left as it was, and so is what the screen shows of it.
            presentModalScreen(new ErrorOverlay(getGame(), "error", "Oops!",
                    "This powerup can only be used in games with 2 options!"));
            activatePowerup(selectedPowerup);

        } else {
            // Store the chosen powerup
            this.selectedPowerup = powerup;

            // Update the powerup button on the GuessSplitScreen to reflect the current selection
            PowerupType powerupType = (Decoder.decode(
                    PowerupType.values(), powerup.getID(), PowerupType.INVALID)
            );
            // Decoder falls back to INVALID for an unknown ID; such a powerup is still stored but
            // shows no overlay.
            activatePowerup(powerupType);

            // Show an overlay for the powerup selection (if not invalid)
            if (powerupType != PowerupType.INVALID) {
                // The layout holds all three powerup images; resume shows only the one matching
                // the chosen type.
                ViewController powerupOverlay = new ViewController(getGame(), false, "powerup-overlays") {
                    private View bigSlice;
                    private View doubleDip;
                    private View preciseSlice;

                    @Override
                    public void resume() {
                        super.resume();
                        bigSlice.setVisible(powerupType == PowerupType.BIG_SLICE);
                        doubleDip.setVisible(powerupType == PowerupType.DOUBLE_DIP);
                        preciseSlice.setVisible(powerupType == PowerupType.PRECISE_SLICE);
                        Sound.Play(getAssetContext(), "PowerUpScreen");
                    }
                };
                presentModalScreen(powerupOverlay);

                // After 3 seconds the overlay is popped; popModalScreen removes whatever modal is
                // on top at that moment.
                new WaitComponent(game, 3f) {

                    @Override
                    public void trigger() {
                        popModalScreen();
                    }
                }.start();
            }
        }
    }
}
