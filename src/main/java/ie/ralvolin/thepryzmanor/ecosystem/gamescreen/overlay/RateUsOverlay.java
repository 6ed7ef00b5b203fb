/*
 * Asks the player whether they like the game, then slides in a positive section that links to the
 * store page or a negative section whose typed text is sent as feedback. Each section slides in
 * from the left over 0.3 seconds, and the outgoing one slides off to the right first. Opening the
 * screen clears the show flag in the player settings, while choosing later stores a reminder time
 * and sets the flag again. The static shouldDisplay reads player, session and global settings to
 * decide whether the screen should appear.
 */
package ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.settings.Settings;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.TranslateAnimation;
import ie.ralvolin.game.graphics.view.InputLabel;
import ie.ralvolin.game.graphics.view.ScrollView;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.KeyboardOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ProcessingOverlay;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.core.network.api.APIInteractionProcess;
import ie.ralvolin.thepryzmanor.core.network.api.APIResponseProcess;
import ie.ralvolin.thepryzmanor.core.network.api.FeedbackRequest;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.MenuScreen;

public class RateUsOverlay extends ViewController implements KeyboardOverlay.InputCompleteListener {

    /**
     * Player setting checked by shouldDisplay; cleared whenever the screen loads and set again by
     * onLaterClicked.
     */
    private static final String SHOULD_SHOW_OVERLAY_KEY = "showRatingOverlay";

    /**
     * Player setting holding the moment "later" was chosen, in seconds since the epoch; zero or
     * absent means no reminder is pending.
     */
    private static final String RATING_REMINDER_KEY = "ratingOverlayReminder";
    private static final String REMINDER_DELAY_KEY = "ratingOverlayReminderDelay";

    private static final String MIN_PLAY_COUNT_KEY = "ratingOverlayMinPlayCount";
    private static final String MIN_FRESH_SLICES_KEY = "ratingOverlayMinFreshSlices";
    private static final String MIN_PLAY_TIME_KEY = "ratingOverlayMinPlayTime";
    private static final String MIN_BLOONS_KEY = "ratingOverlayMinBloons";

    /**
     * Defaults used when the global settings lack the matching key; the delay and play time are in
     * days, the rest are counts.
     */
    private static final int DEFAULT_RATING_DELAY = 7;

    private static final int DEFAULT_MIN_PLAY_COUNT = 5;
    private static final int DEFAULT_MIN_FRESH_SLICES = 1;
    private static final int DEFAULT_MIN_PLAY_TIME = 3;
    private static final int DEFAULT_MIN_BLOONS = 1000;

    private View questionSection;
    private View positiveSection;
    private View negativeSection;

    /**
     * The section now on screen; showSection slides it out, and the keyboard callbacks shift it.
     */
    private View currentSection;

    private InputLabel feedback;

    private ScrollView scrollView;

    private KeyboardOverlay keyboard;

    public RateUsOverlay(Game parent) {
        super(parent, false, "feedback");

        keyboard = new KeyboardOverlay(getGame());
        keyboard.setListener(this);
    }

    @Override
    public void loadContent() {
        super.loadContent();

        // Places all three sections one window width off the left edge before the question section
        // slides in.
        questionSection.localTransform.translate(-getWindow().width, 0.0f);
        positiveSection.localTransform.translate(-getWindow().width, 0.0f);
        negativeSection.localTransform.translate(-getWindow().width, 0.0f);

        showSection(questionSection);

        Settings settings = (Settings)getGame().getSuite().getService("player_settings");

        // The settings service may be absent, in which case the flag is left as it was.
        if(settings != null) {
            settings.setBoolean(SHOULD_SHOW_OVERLAY_KEY, false);
        }
    }

    public void onCloseClicked(View sender) {
        popAllModalScreens();
        getGame().popScreen();
    }

    private void showSection(View section) {
        TranslateAnimation animation = null;

        // Only when a section is already showing does it slide right by one window width,
        // off-screen.
        if(currentSection != null) {
            animation = new TranslateAnimation(currentSection.localTransform, this, 0.3f);
            animation.setTranslation(getWindow().width, 0.0f);
        }

        // Resetting first puts the incoming section exactly one width left of its resting place,
        // even if it last slid out to the right.
        section.localTransform.resetTranslation().translate(-getWindow().width, 0.0f);

        TranslateAnimation newAnimation = new TranslateAnimation(section.localTransform, this, 0.3f);
        newAnimation.setTranslation(0.0f, 0.0f);
        currentSection = section;

        // On the first call there is nothing to slide out; otherwise the incoming slide is chained
        // so it starts after the outgoing one.
        if(animation == null) {
            animation = newAnimation;
        }
        else {
            animation.chain(newAnimation);
        }

        animation.start();
    }

    public void onLikeClicked(View sender) {
        showSection(positiveSection);
    }

    public void onDislikeClicked(View sender) {
        showSection(negativeSection);
    }

    public void onYesClicked(View sender) {
        // Closes this screen before pushing the wait message, which returns to MenuScreen once
        // dismissed.
        onCloseClicked(null);

        getGame().pushScreen(new ErrorOverlay(getGame(), "error", "Please Wait", "Redirecting you to the Play Store...") {

            @Override
            public void onDismiss() {
                getGame().popToScreen(MenuScreen.class);
            }

        });
        getGame().getSuite().openWebView("https://play.google.com/store/apps/details?id=" + getGame().getSuite().getPackageName());
    }

    public void onLaterClicked(View sender) {
        Settings player = (Settings)getGame().getSuite().getService("player_settings");

        // Stored in seconds so shouldDisplay can compare it with its own seconds-based clock.
        player.setLong(RATING_REMINDER_KEY, System.currentTimeMillis() / 1000L);
        player.setBoolean(SHOULD_SHOW_OVERLAY_KEY, true);

        getGame().popScreen();
    }

    public void onInputClicked(View sender) {
        // Stops a second keyboard from being stacked while one is already presented.
        if(!isPresentingModalScreen()) {
            keyboard.setInputLabel(feedback);
            presentModalScreen(keyboard);
            // Moves the section down by 400 while the keyboard is open; finishedEditing,
            // inputComplete and cancelInput undo this.
            currentSection.localTransform.translate(0.0f, 400.0f);
        }
    }

    public void onSubmitClicked(View sender) {
        // Empty feedback is ignored, with no message shown.
        if(feedback.getText().length() != 0) {
            presentModalScreen(new ProcessingOverlay(getGame(), "logging_in", "Submitting Feedback...", false, false));

            new APIInteractionProcess(new FeedbackRequest(feedback.getText()), new APIResponseProcess(getGame()) {

                @Override
                public void run() {
                    // Runs when the feedback request completes: it removes the processing overlay,
                    // and dismissing the thanks message closes the whole screen.
                    RateUsOverlay.this.popAllModalScreens();

                    RateUsOverlay.this.presentModalScreen(new ErrorOverlay(RateUsOverlay.this.getGame(), "error", "Thanks!", "Your Feedback was Submitted!") {

                        @Override
                        public void onDismiss() {
                            RateUsOverlay.this.onCloseClicked(null);
                        }

                    });
                }

            }).start();
        }
    }

    /*
     * Keyboard Listener
     */

    @Override
    public void finishedEditing(InputLabel input) {
        currentSection.localTransform.resetTranslation();
        // Removes the keyboard overlay.
        popModalScreen();
    }

    @Override
    public void editedInput(InputLabel input) {
        // Keeps the newest typed text in view.
        scrollView.scrollToBottom(false);
    }

    @Override
    public void inputComplete(InputLabel input) {
        currentSection.localTransform.resetTranslation();
    }

    @Override
    public void cancelInput(InputLabel input) {
        currentSection.localTransform.resetTranslation();
    }

    /*
     * Static Methods
     */

    public static boolean shouldDisplay(Settings player, Settings session, Settings global) {
        boolean result = true;

        // All three settings objects are required; if any is null the screen is not shown.
        if(player != null && session != null && global != null) {
            long reminder = player.getLong(RATING_REMINDER_KEY, 0L);

            // Check whether to show, based on reminder time
            if(reminder > 0L && player.getBoolean(SHOULD_SHOW_OVERLAY_KEY, true)) {
                // The delay in days converted to seconds: with the default 7, the offset is 7 ×
                // 86400 = 604800, so a reminder set at second 1,000,000 lets the screen show only
                // after second 1,604,800.
                long offset = global.getLong(REMINDER_DELAY_KEY, DEFAULT_RATING_DELAY) * 24L * 60L * 60L;

                // A pending reminder decides the result on its own, skipping the play-history
                // checks below.
                if(reminder + offset < System.currentTimeMillis() / 1000L) {
                    result = true;
                }
                else {
                    result = false;
                }
            }
            else if(!player.getBoolean(SHOULD_SHOW_OVERLAY_KEY, true) || (!session.getBoolean("PlayedSoLGame", false) && !session.getBoolean("PlayedSalonGame", false) && !session.getBoolean("PlayedNamedropperGame", false)) || (player.getLong(RATING_REMINDER_KEY, 0L) > 0L && player.getLong(RATING_REMINDER_KEY, 0L) + (global.getLong(REMINDER_DELAY_KEY, DEFAULT_RATING_DELAY) * 24L * 60L * 60L) >= System.currentTimeMillis() / 1000L)) {
                // Not shown if the flag is cleared, if no SoL, Salon or Namedropper game was
                // played this session, or if a reminder is still inside its delay.
                result = false;
            }
            else if((System.currentTimeMillis() / 1000L - TPMPlayer.getFirstPlayTime(player)) / (24L * 60L * 60L) < global.getLong(MIN_PLAY_TIME_KEY, DEFAULT_MIN_PLAY_TIME)) {
                // Whole days since first play, rounded down: 2.5 days gives 2, which is below the
                // default 3.
                result = false;
            }
            else if(TPMPlayer.getPlayCount(player) < global.getInt(MIN_PLAY_COUNT_KEY, DEFAULT_MIN_PLAY_COUNT)) {
                // The remaining checks need at least the minimum play count, fresh slices and won
                // 'Bloons; reaching the end of the chain leaves the result true.
                result = false;
            }
            else if(TPMPlayer.getFreshSliceCount(player) < global.getInt(MIN_FRESH_SLICES_KEY, DEFAULT_MIN_FRESH_SLICES)) {
                result = false;
            }
            else if(TPMPlayer.getWonBloons(player) < global.getInt(MIN_BLOONS_KEY, DEFAULT_MIN_BLOONS)) {
                result = false;
            }
        }
        else {
            Logger.debug("RateUsOverlay", "Unable to determine whether screen should be shown, one or more settings objects are null");

            result = false;
        }

        return result;
    }

}
