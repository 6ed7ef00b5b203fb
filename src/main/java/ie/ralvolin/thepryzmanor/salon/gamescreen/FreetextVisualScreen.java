package ie.ralvolin.thepryzmanor.salon.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.graphics.view.InputLabel;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.KeyboardOverlay;
import ie.ralvolin.thepryzmanor.salon.message.question.Answer;
import ie.ralvolin.thepryzmanor.salon.message.question.NumericAnswer;
import ie.ralvolin.thepryzmanor.salon.message.question.TextAnswer;
import ie.ralvolin.thepryzmanor.salon.model.QuestionType;
import ie.ralvolin.thepryzmanor.salon.model.VisualNumericQuestion;
import ie.ralvolin.thepryzmanor.salon.model.VisualQuestion;

/**
 * Freetext questions for which a Visual aid will be used.
 * Title and image are indicative of what the answer will be.
 * The player can type a text or numerical answer.
 */
public class FreetextVisualScreen extends BaseQuestionScreen implements KeyboardOverlay.InputCompleteListener
{
	/**
	 * Image associated with the visual aid.
	 */
	private Sprite image;

	/**
	 * Overlay placed on top of things (at the moment, the image)
	 */
	private View zoomOverlay = null;

	/**
	 * Bigger image viewed in fullscreen.
	 */
	private Sprite zoomImage = null;

	/**
	 * Field with a label used to change the displayed text of
	 * the textbox into which the user can enter its answer.
	 */
	private InputLabel answerInput;

	/**
	 * Constructor instantiating a specific game screen according to the type of input method required.
	 * @param parent		(Game) Game associated with this screen.
	 * @param question		(VisualQuestion) Question asked.
	 * @param mainMenu		(MenuScreen) Main menu screen.
	 * @param stream		(MessageStream) Stream configured to use a network link to the Salon server.
	 */
	public FreetextVisualScreen(Game parent, VisualQuestion question, MenuScreen mainMenu, MessageStream stream)
	{
		// The keyboard is built before super runs, so the type check reads the question argument
		// directly. NUMERIC_VISUAL gets the numeric layout and every other type gets the default
		// one. The listener can only be set once super has returned.
		super(parent, "question-freetext-visual", // Include the layout
				question, // Pass the question
				(question.getType() == QuestionType.NUMERIC_VISUAL ? // Check the type
						// If the question is numeric, pass the appropriate layout
						new KeyboardOverlay(parent, true, "input_keyboard_numeric")
						:
						// If we're a normal text field, use the normal keyboard
						new KeyboardOverlay(parent)), // Else use the default layout
						mainMenu, // Pass the menu
						stream);  // Pass the stream

		// Receive the keyboard's input events
		this.getKeyboard().setListener(this);
	}

	/**
	 * Loads the image of the question, something the base class cannot set up,
	 * and the placeholder showing the accepted range for numeric questions.
	 */
	@Override
	public void loadContent()
	{
		// Call initialization routines
		super.loadContent();

		// Now we must load the image associated with the question
		if (this.image != null)
		{
			// Pass the image path to the sprite
			this.image.setTextureURI(this.getQuestion().getImageURL());
		}

		// Check what type of question this is
		QuestionType type = this.getQuestion().getType();

		// If the question is numeric
		if (type == QuestionType.NUMERIC_VISUAL)
		{
			// Get the range of values
			float min = ((VisualNumericQuestion)this.getQuestion()).getMin();
			// Both bounds are read as floats. Integer.MIN_VALUE and MAX_VALUE mean there is no
			// bound, and then the placeholder is left as it is. Bounds 1 and 10 show "1 - 10"; 0.5
			// and 2 show "0.5 - 2.0".
			float max = ((VisualNumericQuestion)this.getQuestion()).getMax();

			// Skip unbounded ranges
			if (min != Integer.MIN_VALUE && max != Integer.MAX_VALUE)
			{
				// Check for integer values
				if (min % 1.0f == 0.0f && max % 1.0f == 0.0f)
				{
					// Convert to int!
					answerInput.setPlaceholderText((int)min + " - " + (int)max);
				}
				else
					// Otherwise just print the values
					answerInput.setPlaceholderText(min + " - " + max);
			}
		}
	}

	/**
	 * Answer validation method.
	 * @param input		(String) User's input string.
	 * @return			(boolean) True if valid, false otherwise.
	 */
	protected boolean isValidAnswer(String input)
	{
		// If there's no answer, return false
		if (input.trim().length() == 0)
			return false;

		// If the answer is numeric
		if (this.getQuestion().getType() == QuestionType.NUMERIC_VISUAL)
		{
			// This cast holds only for NUMERIC_VISUAL. Decimals are counted from the parsed
			// float's string, not the typed text: "2.50" counts 1, and "3" prints as "3.0" and
			// also counts 1. A minimum of one decimal therefore accepts whole numbers.
			VisualNumericQuestion numeric = ((VisualNumericQuestion)this.getQuestion());

			// Try parsing the input
			try
			{
				// Get the answer in float type
				float answer = Float.valueOf(input.trim());

				// For each point digit, count it
				int decimals = 0;

				// Parse string and divide by point character
				String[] result = (answer+"").split("\\.");

				// If the length is exact (String -> [Integer, Double])
				if (result.length == 2)
					// Get the decimals (result[1] is the descimal part)
					decimals = result[1].length();

				// Now check the limits!
				return answer >= numeric.getMin() && answer <= numeric.getMax()
						// and also if the number of decimals is right!
						&& decimals >= numeric.getMinDecimals();
			}
			catch(NumberFormatException e)
			{
				// Not parsed? Not valid!
				return false;
			}
		}
		// If the answer is another type
		else
			// Any other types will be treated as always valid (!)
			return true;
	}

	/**
	 * Event handler to the button press that will submit the answer.
	 * Once the submission is sent, a modal dialogue is opened with a
	 * activity loader.
	 * @param sender	(View) Button pushed.
	 */
	public void onSubmitClicked(View sender)
	{
		// If there's an input
		if (this.answerInput.getText().trim().length() > 0)
		{
			// Both answer kinds are built from the trimmed text, so surrounding spaces never reach
			// the server.
			Answer answer = null;

			// If the user has input a numeric answer
			if (this.getQuestion().getType() == QuestionType.NUMERIC_VISUAL)
			{
				// Cast the numeric question
				VisualNumericQuestion numeric = ((VisualNumericQuestion)this.getQuestion());

				// Parse the expected float answer
				try
				{
					// Now create the answer object
					answer = new NumericAnswer(this.getQuestion().getID(), Float.valueOf(this.answerInput.getText().trim()));
				}
				catch(NumberFormatException e)
				{
					// Report the invalid number
					this.presentModalScreen(new ErrorOverlay(this.getGame(), "error", "Submission Failed",
							"Please enter a valid number between " + numeric.getMin() + " and " + numeric.getMax()));
				}
			}
			else
				// Create a text answer (easier!)
				answer = new TextAnswer(this.getQuestion().getID(), this.answerInput.getText().trim());

			// Submit the obtained object
			this.submitAnswer(answer);
		}
	}

	/**
	 * Event handler triggered when closing the zoomed image overlay.
	 * Only set it to false, revealing the underlying layers.
	 * @param sender	(View) View closing the overlay.
	 */
	public void onCloseZoomClicked(View sender)
	{
		// Set not visible
		this.zoomOverlay.setVisible(false);
	}

	/**
	 * When pressing back, closes the zoomed image if it is shown.
	 */
	@Override
	public void onBackPressed()
	{
		// Back closes the zoomed image first. Only when no zoom is shown does it fall through to
		// the base behaviour, so a single press never does both.
		if (this.zoomOverlay != null && this.zoomOverlay.isVisible())
			this.zoomOverlay.setVisible(false);
		else
			super.onBackPressed();
	}

	/**
	 * Bind the picture to increase its size and improve detail.
	 * @param sender	(View) The view of the image.
	 */
	public void onZoomClicked(View sender)
	{
		// Get template/sprite
		Sprite image = (Sprite)sender.getParent();

		// Now send the texture id to the big image
		if (this.zoomImage != null && this.zoomOverlay != null)
		{
			// Just copy!
			this.zoomImage.setTexture(image.getTexture());
			// Set it visible
			this.zoomOverlay.setVisible(true);
		}
	}

	/**
	 * Question getter by type.
	 * @return		(VisualQuestion) The question propagated to get up to this class.
	 */
	@Override
	protected VisualQuestion getQuestion()
	{
		// This cast cannot fail. The only constructor takes a VisualQuestion, and the base class
		// keeps its question in a private field set only at construction.
		return (VisualQuestion) super.getQuestion();
	}

	/**
	 * Event handler for showing the keyboard.
	 * Will shift the user interface to make it visible.
	 * @param sender	(View) Item triggering the process (typically the input field).
	 */
	public void focusInput(View sender)
	{
		// Simply display the keyboard lines
		showKeyboard(this.answerInput,
				(getQuestion().getType() == QuestionType.NUMERIC_VISUAL ? 230.0f : 450.0f));
	}

	/**
	 * Not used.
	 * @param input
	 */
	@Override
	public void finishedEditing(InputLabel input)
	{
		// Nothing to be done
	}

	/**
	 * Enables or disables submission depending on whether the input is valid.
	 * @param input
	 */
	@Override
	public void editedInput(InputLabel input)
	{
		// Check it
		if (isValidAnswer(input.getText()))
			// Enable the button, if valid
			enableSubmission();
		else
			// Otherwise disable it
			disableSubmission();
	}

	/**
	 * Receives notice of completing an input.
	 * Only hide the keyboard.
	 * @param input
	 */
	@Override
	public void inputComplete(InputLabel input)
	{
		// Hide the keyboard
		hideKeyboard();
	}

	/**
	 * Receives notice of canceling an input.
	 * Only hide the keyboard.
	 * @param input
	 */
	@Override
	public void cancelInput(InputLabel input)
	{
		// Hide again
		hideKeyboard();
	}
}
