/*
 * Shared behaviour for salon question screens: filling in question, instruction and reward text,
 * sending an answer and reacting to its result, shifting the view for an on-screen keyboard, and
 * opening the message board. Subclasses build an Answer and call submitAnswer, which shows a
 * processing overlay. onSubmissionSuccess and onSubmissionFailure each pop every modal screen
 * first, which clears that overlay, then show either the reward overlay or an error. Most view
 * fields are null-checked before use, so a layout without one of those views skips the matching
 * step, but mainMenu is used unchecked on success.
 */
package ie.ralvolin.thepryzmanor.salon.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.settings.Settings;
import ie.ralvolin.game.graphics.view.InputLabel;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.KeyboardOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ProcessingOverlay;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.core.utilities.VersionedSettings;
import ie.ralvolin.thepryzmanor.salon.Salon;
import ie.ralvolin.thepryzmanor.salon.message.question.Answer;
import ie.ralvolin.thepryzmanor.salon.message.question.AnswerSubmissionFailure;
import ie.ralvolin.thepryzmanor.salon.message.question.AnswerSubmissionSuccess;
import ie.ralvolin.thepryzmanor.salon.model.Question;
import ie.ralvolin.thepryzmanor.vault.VaultManager;

import java.util.ArrayList;
import java.util.List;

public class BaseQuestionScreen extends SalonViewController {

	public final static String THANK_YOU_SOUND = "ThankYou";

	public static final String TAG = "Question Screen";

	private Question question;

	private Label questionLabel;

	private Label instructionsLabel;

	private View root, submitButton, messageboardClicked, messageboardIdle;

	private View rewardOverlay;

	private KeyboardOverlay keyboard;

	private MenuScreen mainMenu;

	private List<Label> reward = new ArrayList<Label>();

	/**
	 * keyboard may be null, as the shorter constructor passes it; showKeyboard then does nothing.
	 */
	public BaseQuestionScreen(Game parent, String layout, Question question, KeyboardOverlay keyboard, MenuScreen mainMenu, MessageStream stream) {
		super(parent, false, layout, stream);
		this.question = question;
		this.keyboard = keyboard;
		this.mainMenu = mainMenu;
	}

	public BaseQuestionScreen(Game parent, String layout, Question question, MenuScreen mainMenu, MessageStream stream)
	{
		this(parent, layout, question, null, mainMenu, stream);
	}

	@Override
	public void loadContent()
	{
		super.loadContent();

		if (question != null)
		{
			if (questionLabel != null)
			{
				if (question.getQuestion() != null)
					questionLabel.setText(question.getQuestion());
			}

			if (instructionsLabel != null & question.getInstructions() != null)
				instructionsLabel.setText(question.getInstructions());

			// Every label in the reward list shows the same reward amount, formatted by
			// VaultManager.bloonFormat.
			for (Label label : reward)
				label.setText(VaultManager.bloonFormat(question.getReward()));
		}
	}

	protected void showRewardOverlay()
	{
		// Nothing here happens unless the screen has a reward overlay, including crediting the
		// reward and playing the thank-you sound; root is hidden so the overlay is shown on its
		// own.
		if (rewardOverlay != null)
		{
			if (root != null)
				root.setVisible(false);
			rewardOverlay.setVisible(true);
			VersionedSettings settings = (VersionedSettings) getGame().getSuite().getService("player_settings");
			// Credits the reward through the player_settings service, so question must be non-null
			// by the time an answer succeeds.
			TPMPlayer.wonBloons(question.getReward(), settings);
			Sound.Play(getAssetContext(), THANK_YOU_SOUND);
		}
	}

	protected void submitAnswer(Answer answer)
	{
		// Only request failures are handled in this handler; the error overlay pops this whole
		// screen when it is dismissed.
		request(answer, new ResponseHandler(this) {

			@Override
			public void onFailure(MessageStream stream, Request request, RequestError error) {
				BaseQuestionScreen.this.presentModalScreen(new ErrorOverlay(BaseQuestionScreen.this.getGame(), "error", "Submission Failed", "An error occurred while submitting your answer. Please try again later") {
					@Override
					public void onDismiss()
					{
						game.popScreen();
					}
				});
			}
		});
		// Presented after the request is sent; it stays up until one of the submission callbacks
		// pops all modal screens.
		this.presentModalScreen(new ProcessingOverlay(this.getGame(), "processing"));
	}

	protected void hideRewardOverlay()
	{
		if (rewardOverlay != null)
		{
			if (root != null)
				root.setVisible(true);
			rewardOverlay.setVisible(false);
		}
	}

	public void onSubmissionSuccess(MessageStream stream, Answer answer, AnswerSubmissionSuccess message)
	{
		Logger.activity(TAG, "Submission Succeeded");

		popAllModalScreens();
		showRewardOverlay();

		// Recording that a salon game was played is skipped when no session_settings service is
		// found.
		Settings settings = (Settings) getGame().getSuite().getService("session_settings");

		if (settings != null)
			settings.setBoolean(Salon.PLAYED_SALON_GAME, true);

		mainMenu.setQuestion(null);
	}

	public void onSubmissionFailure(MessageStream stream, Answer answer, AnswerSubmissionFailure message)
	{
		Logger.activity(TAG, "Submission Failed: " + message.getReason().toString());

		popAllModalScreens();
		presentModalScreen(new ErrorOverlay(this.getGame(), "error", "Submission Failed", "An error occurred while submitting your answer. Please try again later") {
			@Override
			public void onDismiss()
			{
				game.popScreen();
			}
		});
		Logger.error("Salon Submission", message.getReason().toString());
	}

	public void onNextClicked(View sender)
	{
		getGame().popScreen();
	}

	/**
	 * This does nothing while any modal screen is up, which also stops the keyboard from being
	 * presented twice. The root is moved on the y axis from its untranslated position, for example
	 * by 80 or 300 from FreetextScreen, so repeated calls do not add up.
	 */
	protected void showKeyboard(InputLabel label, float translation)
	{
		if (keyboard != null && !isPresentingModalScreen())
		{
			root.getLocalTransform().resetTranslation().translate(0.0f, translation);
			keyboard.setInputLabel(label);
			presentModalScreen(keyboard);
		}
	}

	protected void hideKeyboard()
	{
		// This only undoes the shift made by showKeyboard, and only when the keyboard is the top
		// modal screen; it does not pop the overlay.
		if (isPresentingModalScreen() && modalScreen() instanceof KeyboardOverlay)
			root.getLocalTransform().resetTranslation();
	}

	public void onMessageboardClicked(View sender)
	{
		if (messageboardClicked != null)
			messageboardClicked.setVisible(true);
		if (messageboardIdle != null)
			messageboardIdle.setVisible(false);

		// The forum screen is not shown here. requestThreadList is given this screen, so a fetch
		// error appears on top of it, and the forum itself is reached only when the list arrives.
		ForumScreen screen = new ForumScreen(getGame(), getStream());
		screen.requestThreadList(this);
	}

	protected void enableSubmission()
	{
		// Enabling also makes the button visible; disabling below leaves it visible but not
		// interactive.
		if (submitButton != null)
			submitButton.setInteractive(true).setVisible(true);
		else
			Logger.error(TAG, "Call to enable submit button, but button member is null");
	}

	protected void disableSubmission()
	{
		if (submitButton != null)
			submitButton.setInteractive(false);
		else
			Logger.error(TAG, "Call to disable submit button, but button member is null");
	}

	protected View getRootView()
	{
		return root;
	}

	protected KeyboardOverlay getKeyboard()
	{
		return keyboard;
	}

	protected Question getQuestion()
	{
		return question;
	}
}
