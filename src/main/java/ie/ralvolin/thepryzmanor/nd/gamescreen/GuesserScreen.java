/*
 * Runs the guesser's side of a round. Clues and hints that arrive on the message stream become
 * non-interactive cards in the clue rows, incorrect guesses are filed into a sliding past-guesses
 * panel, and typed guesses go back as Guess messages. onLayoutConstructed has to run before the
 * message handlers, because it looks up the input, past-guess list, templates and clue view that
 * they use, and it redraws any clues already held in playedClues. The Tip Off and Length powerups
 * change the display when they are activated, and while one is the activePowerup it reshapes the
 * guess in onSubmitClicked. Key events and the back button go through the same submit and
 * panel-toggle methods as the on-screen buttons.
 */
package ie.ralvolin.thepryzmanor.nd.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.TranslateAnimation;
import ie.ralvolin.game.graphics.layout.Layout;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.InputLabel;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.ScrollView;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.core.utilities.Decoder;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.nd.NameDropper;
import ie.ralvolin.thepryzmanor.nd.controller.LengthDisplayController;
import ie.ralvolin.thepryzmanor.nd.gamescreen.overlay.FirstGamePopup;
import ie.ralvolin.thepryzmanor.nd.gamescreen.overlay.GetReadyOverlay;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.Clue;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.Guess;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.Hint;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.IncorrectGuess;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.PowerupActivated;
import ie.ralvolin.thepryzmanor.nd.message.setup.ArticleGuesserPackage;
import ie.ralvolin.thepryzmanor.nd.model.Length;
import ie.ralvolin.thepryzmanor.nd.model.PowerupType;
import ie.ralvolin.thepryzmanor.nd.model.Role;
import ie.ralvolin.thepryzmanor.nd.model.TipOff;

import java.util.List;

public class GuesserScreen extends BasePlayScreen {
	
	/**
	 * Horizontal offset (150 × 12 = 1800) that pushes the past-guesses panel off screen; it is
	 * both the panel's starting position and its target when it closes.
	 */
	public static final float PAST_GUESS_LIST_HIDE = 150.0f * 12;
	public static final float PAST_GUESS_LIST_HIDE_DURATION = 0.25f;
	public static final float PAST_GUESS_LIST_REVEAL_DURATION = 0.5f;
	
	/**
	 * Vertical offset that keeps the past-guesses button out of view until the first incorrect
	 * guess animates it back to zero.
	 */
	public static final float PAST_GUESS_BUTTON_HIDE = 284.0f;
	public static final float PAST_GUESS_BUTTON_DESCEND_DURATION = 0.5f;
	
	private static final String TAG = "ND Guesser Screen";

	protected ArticleGuesserPackage roundData;
	
	protected View 				guessContainer;
	private View 				submitButton;
	protected InputLabel 		guessInput;

	protected View 				pastGuessesButton;
	protected View 				pastGuessesShadow;
	protected View 				pastGuessesOverlay;
	protected ScrollView 		pastGuessesList;
	/**
	 * Whether the past-guesses panel is open; onSentGuessesClicked flips it, and onBackPressed
	 * reads it to close the panel instead of leaving.
	 */
	protected boolean 			guessesVisible; 
	
	protected Template 			templateGuess;
	protected Template 			templateGuessCollection;
	
	protected ScrollView 		receivedCluesView;

	// Letter tile for TipOff Powerup
	protected Label 			tipOffLetter;

	// Blank tiles for Length powerup
	private ScrollView 			lengthContainer;
	private Template 			lengthLetter;
	private Template 			lengthNewWord;

	
	/**
	 * The round's time and powerups go to the base class with the "guesser" layout name; the
	 * package is kept for the partner lookups in onLayoutConstructed and getPartner.
	 */
	public GuesserScreen(Game parent, ArticleGuesserPackage round, MessageStream stream) {
		super(parent,
			  round.getTime(),
			  round.getPowerups(),
			  "guesser",
			  stream);

		roundData = round;
	}

	
	/**
	 *
	 * On associated layouts becoming active.
	 * This screen is just being set up.
	 */
	@Override
	public void onLayoutConstructed(LayoutManager nlm, Layout layout) {
		super.onLayoutConstructed(nlm, layout);
		LayoutManager lm = getLayoutManager();
		
		guessesVisible = false;
		guessInput = (InputLabel)lm.getViewById("guessInput");
		// pastGuessesOverlay must already be set at this point, because the guess list is looked
		// up inside it rather than through the layout manager.
		pastGuessesList = (ScrollView)pastGuessesOverlay
										.getViewById("past-guesses");
		templateGuess	= lm.getTemplate("pastGuess-template");
		templateGuessCollection	= lm.getTemplate("past-collection");
		receivedCluesView = (ScrollView)lm.getViewById("clues-view");
		

		getAvatar().setPlayer(roundData.getPartner());
		((Label) lm.getViewById("giver-name")).setText(roundData.getPartner().getUsername());
		guessInput.showCursor();
		
		// Clues recorded before the layout existed are redrawn so the rows match playedClues.
		for (Clue clue : playedClues)
			displayClue(clue);
		
		// The panel starts parked at the hide offset; the button is also moved down out of view
		// unless incorrect guesses already exist, in which case it keeps its layout position.
		pastGuessesOverlay.getLocalTransform().resetTranslation().translate(PAST_GUESS_LIST_HIDE, 0.0f);
		if (incorrectGuesses.size() == 0)
			pastGuessesButton.getLocalTransform().resetTranslation().translate(0.0f,PAST_GUESS_BUTTON_HIDE);
		
		// Each scroll animation on the clue view plays a sound when it begins; nothing happens
		// when it ends.
		receivedCluesView.addAnimationListener(new Animation.Listener(){
			@Override public void animationDidEnd(Animation animation) {}
			
			@Override
			public void animationDidBegin(Animation animation) {
				Sound.Play(getAssetContext(), "ScrollSentClues");
			}
		});
	}

	
	/**
	 *
	 * Displays a Clue given to the ND Guesser.
	 */
	protected void displayClue(Clue clue){
		// Insert into the row holding the fewest cards.
		View insertionRow = null;
		// Because the comparison is strict, ties go to the earliest row: with rows holding 2, 1
		// and 1 cards, the second row is chosen.
		int minSize = Integer.MAX_VALUE;
		for (View row : receivedCluesView.getViewById("clue-rows").getChildren()){
			if (row.getChildren().size() < minSize){
				insertionRow = row;
				minSize = row.getChildren().size();
			}
		}
		generateCardView(templateClueCard, insertionRow,
							clue.getText(), String.valueOf(clue.getID()))
							.setInteractive(false);
		receivedCluesView.layout();
		receivedCluesView.scrollToLeft(false);
	}

	
	/**
	 *
	 * Layout received new powerup.
	 */
	@Override
	public void onPowerupActivated(MessageStream stream, PowerupActivated message) {
		super.onPowerupActivated(stream, message);
		
		// Unknown powerup IDs decode to INVALID and fall to the default branch, so only Tip Off
		// and Length change this screen; each cast relies on the message carrying the matching
		// subclass for its type.
		PowerupType powerupType = Decoder.decode(PowerupType.values(), message.getPowerup().getID(),
																		PowerupType.INVALID);
		switch ( powerupType ) {
		case TIP_OFF:
			activateTipOff(((TipOff) message.getPowerup()).getFirstLetter());
			break;
		case LENGTH:
			activateLength(((Length) message.getPowerup()).getWordLengths());
			break;
		default:
			break;
		}
	}
	

	/**
	 *
	 * Layout received new Clue.
	 */
	public void onClueReceived(MessageStream stream, Clue message) {
		Logger.activity(TAG, "Received New Clue");
		
		playedClues.add(message);
		// The clue's cost is passed to spendTime before the card is drawn.
		spendTime(message.getCost());
		displayClue(message);
		Sound.Play(getAssetContext(), "TubeClueEject");
	}

	
	/**
	 *
	 * Layout received new Hint.
	 */
	public void onHintReceived(MessageStream stream, Hint message) {
		playedHints.add(message);
		Logger.activity(TAG, "Received New Hint");
		
		List<View> clueRows = receivedCluesView.getViewById("clue-rows").getChildren();
		// Hints are placed round-robin instead of by the fewest-cards rule, and the new hint is
		// already counted: with 3 rows, 2 clues and this first hint, the index is (2 + 1) % 3 = 0,
		// the first row.
		View insertionRow = clueRows.get((playedClues.size() + playedHints.size()) % clueRows.size());
		
		generateCardView(templateHintCard, insertionRow,
							message.getText(), String.valueOf(message.getID()))
							.setInteractive(false);
		receivedCluesView.layout();
		receivedCluesView.scrollToLeft(false);
		Sound.Play(getAssetContext(), "TubeClueEject");
	}


	/**
	 *
	 * Layout received incorrect Guess to server.
	 */
	@Override
	public void onIncorrectGuess(MessageStream stream, IncorrectGuess message) {
		super.onIncorrectGuess(stream, message);
		Logger.activity(TAG, "Guessed Incorrectly");
		
		// Guesses cycle through the rows by count, using incorrectGuesses as it stands after the
		// super call has handled this message.
		List<View> guessRows = pastGuessesList.getViewById("guess-rows").getChildren();

		// Insert past guess.
		View insertionRow = guessRows.get(incorrectGuesses.size() % guessRows.size());
		
		// Each guess gets its own collection view from the template, and the label is attached
		// inside that view.
		View guessCollection = insertionRow.attach(templateGuessCollection);
		Label newGuess = (Label)guessCollection.attach(templateGuess);
		newGuess.setText(message.getText());
		
		pastGuessesList.layout();
		pastGuessesList.scrollToRight(false);
		
		// The button slides to its layout position only when exactly one incorrect guess is
		// recorded, so it animates once, on the first miss.
		if ( incorrectGuesses.size() == 1 ) {
			TranslateAnimation reveal = new TranslateAnimation(pastGuessesButton.getLocalTransform(), this, PAST_GUESS_BUTTON_DESCEND_DURATION);
			reveal.setTranslation(0, 0);
			reveal.start();
		}
		
		Sound.Play(getAssetContext(), "IncorrectGuess");
	}

	
	/**
	 *
	 * Shows sent guesses overlay.
	 */
	public void onSentGuessesClicked(View sender) {
		// onBackPressed also calls this, with a null sender; the flipped flag sets both the
		// shadow's visibility and the direction of the slide.
		guessesVisible = !guessesVisible;
		
		Logger.activity(TAG, (guessesVisible ? "Viewed Sent Guesses" : "Closed Sent Guesses" ));
		pastGuessesShadow.setVisible(guessesVisible);
		// Opening slides to 0 over PAST_GUESS_LIST_REVEAL_DURATION, closing slides back to the hide offset over
		// PAST_GUESS_LIST_HIDE_DURATION.
		TranslateAnimation overlay = new TranslateAnimation(pastGuessesOverlay.getLocalTransform(),
																this, guessesVisible ? PAST_GUESS_LIST_REVEAL_DURATION :
																						PAST_GUESS_LIST_HIDE_DURATION);
		overlay.setTranslation(guessesVisible ? 0 : PAST_GUESS_LIST_HIDE, 0);
		overlay.start();
	}

	
	/**
	 *
	 * Inserts spaces into guesses.
	 */
	protected static String insertSpaces(String guess, List<Integer> wordLengths){
		// Splits the guess at the given word lengths and joins the pieces with single spaces. For
		// "johnsmith" with [4, 5] the result is "john" then " smith", giving "john smith". For
		// "johnsmithx" the leftover "x" is added with no space, giving "john smithx". For "jo" the
		// result stays "jo", because later words start past the end and are skipped.
		String newGuess = "";
		int index = 0;
		int wordLength;
		for (int i = 0; i < wordLengths.size(); i++){
			wordLength = wordLengths.get(i);
			// When a word reaches or passes the end of the guess, the else branch takes the
			// remaining tail instead of a fixed-length piece.
			if (index + wordLength < guess.length()){
				newGuess += (i > 0 ? " " : "") + guess.substring(index, index + wordLength);
			}
			else if (index < guess.length()){
				newGuess += (i > 0 ? " " : "") + guess.substring(index);
			}
			index += wordLength;
		}
		// Characters beyond the total of all word lengths are appended without a separator.
		if (index < guess.length())
			newGuess += guess.substring(index);
		return newGuess;
	}
	
	
	/**
	 *
	 * When guess is submitted this puts message.
	 */
	public void onSubmitClicked(View sender) {
		// Surrounding whitespace is trimmed; an empty result sends nothing and leaves the input
		// and the submit button unchanged.
		String guess = guessInput.getText().trim();
		
		if (guess.length() == 0)
			return;
		
		Logger.activity(TAG, "Submitted Guess");
		// Only one powerup shapes the guess: Tip Off puts its letter in front, and otherwise
		// Length splits the guess into words.
		if (activePowerup instanceof TipOff)
			guess = Character.toString(((TipOff)activePowerup).getFirstLetter()) + guess;
        else if (activePowerup instanceof Length)
            guess = insertSpaces(guess, ((Length)activePowerup).getWordLengths());

		// After sending, the input is cleared and submit is disabled until a key press enables it
		// again in handleKeyEvents.
		send(new Guess(guess));
		guessInput.clear();
		submitButton.setInteractive(false);
	}

	
	/**
	 *
	 * Getters
	 */
	@Override protected Role      getRole()         { return Role.GUESSER; }
	@Override protected TPMPlayer getPartner()      { return roundData.getPartner(); }
	
	
	/**
	 *
	 * Preround Getready Message.
	 */
	@Override
	protected void showGetReadyMessage() {
		presentModalScreen(new GetReadyOverlay(getGame()));
	}

	
	/**
	 *
	 * The tutorial popup only shows in the first game.
	 */
	@Override
	protected void startRound() {
		// The tutorial popup appears only when the game's stored play modes mark this as the first
		// game.
		if (((NameDropper)getGame()).getAvailablePlayModes().isFirstGame())
			presentModalScreen(new FirstGamePopup(getGame(), FirstGamePopup.Type.GUESSER_0));
	}
	
	
	/**
	 * 
	 * This is our "Back" button.
	 */
	@Override
	public void onBackPressed() {
		Logger.activity(TAG, "Tapped Back Button");
		
		// Back first closes an open past-guesses panel; the base back handling runs only when the
		// panel is closed.
		if (guessesVisible)
			onSentGuessesClicked(null);
		else
			super.onBackPressed();
	}


	protected void activateTipOff(char firstLetter) {
		tipOffLetter.setText(Character.toString(firstLetter));
	}

	
	private void activateLength(List<Integer> articleLayout){
		// The Length display takes the place of the normal guess input. The container is shown, a
		// LengthDisplayController is built from the input, submit button, container, its first
		// child, the word lengths and both letter templates, and the guess container is hidden.
		lengthContainer.setVisible(true);
		
		new LengthDisplayController(guessInput, submitButton, lengthContainer,
						   lengthContainer.getChild(0), articleLayout, lengthLetter, lengthNewWord);
		guessContainer.setVisible(false);
	}


	/**
	 *
	 * For keystrokes.
	 */
	@Override
	public void handleKeyEvents(List<Input.KeyEvent> keyEvents) {
		for (int i = 0; i < keyEvents.size(); i++) {
			Input.KeyEvent ke = keyEvents.get(i);
			
			// Only key-up events act; all other event types are ignored.
			if (ke.type == Input.KeyEvent.KEY_UP) {
				if (ke.keyCode == Input.KeyEvent.KEYCODE_BACKSPACE) {
					guessInput.deleteChar();
					// Submit stays enabled only while the input still has text after the deletion.
					submitButton.setInteractive(guessInput.getText().length() > 0);
					
				} else if (ke.keyCode == Input.KeyEvent.KEYCODE_RETURN) {
					onSubmitClicked(null);
					// The loop stops after Return, so any later events in the same batch are
					// dropped.
					break;
					
				} else if (ke.keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					// This key code comes from Android's KeyEvent, unlike the other codes compared
					// here.
					onBackPressed();
					
				} else {
					// Cap the length of a guess.
					if (guessInput.getText().trim().length() < 27) {
						// The cap counts the trimmed text: at 26 characters one more is accepted,
						// reaching 27, and later characters are ignored.
						guessInput.append(ke.keyChar);
						submitButton.setInteractive(true);
					}
				}
			}
		}
	}
}
