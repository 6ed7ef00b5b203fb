/*
 * Question screen where the player types a free answer, with a numeric keyboard and range checks
 * for numeric questions. Each edit re-checks the text with isValidAnswer to enable or disable the
 * submit button. Completing input on the keyboard hides it and submits at once when the text is
 * valid.
 */
package ie.ralvolin.thepryzmanor.salon.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.graphics.view.InputLabel;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.KeyboardOverlay;
import ie.ralvolin.thepryzmanor.salon.message.question.Answer;
import ie.ralvolin.thepryzmanor.salon.message.question.NumericAnswer;
import ie.ralvolin.thepryzmanor.salon.message.question.TextAnswer;
import ie.ralvolin.thepryzmanor.salon.model.NumericQuestion;
import ie.ralvolin.thepryzmanor.salon.model.Question;
import ie.ralvolin.thepryzmanor.salon.model.QuestionType;

public class FreetextScreen extends BaseQuestionScreen implements KeyboardOverlay.InputCompleteListener {

	private InputLabel answerInput;

	public FreetextScreen(Game parent, Question question, MenuScreen mainMenu, MessageStream stream)
	{
		// The keyboard is chosen before the super constructor runs, so question must be non-null
		// here.
		super(parent, "question-freetext", question, (question.getType() == QuestionType.NUMERIC ? new KeyboardOverlay(parent, true, "input_keyboard_numeric") : new KeyboardOverlay(parent)), mainMenu, stream);
		getKeyboard().setListener(this);
	}

	@Override
	public void loadContent()
	{
		super.loadContent();

		QuestionType type = getQuestion().getType();
		if (type == QuestionType.NUMERIC)
		{
			float min = ((NumericQuestion)getQuestion()).getMin();
			float max = ((NumericQuestion)getQuestion()).getMax();
			// Integer.MIN_VALUE and Integer.MAX_VALUE mark an unbounded end, so a placeholder is
			// set only when both ends are bounded. Whole bounds print as integers, so 1.0 and 10.0
			// give "1 - 10", while 0.5 and 2.5 give "0.5 - 2.5".
			if (min != Integer.MIN_VALUE && max != Integer.MAX_VALUE)
			{
				if (min % 1.0f == 0.0f && max % 1.0f == 0.0f)
					answerInput.setPlaceholderText((int)min + " - " + (int)max);
				else
					answerInput.setPlaceholderText(min + " - " + max);
			}
		}
	}

	public void onSubmitClicked(View sender)
	{
		// Blank or whitespace-only input sends nothing; the text is trimmed before it is parsed or
		// sent.
		if (answerInput.getText().trim().length() > 0)
		{
			Answer answer = null;

			if (getQuestion().getType() == QuestionType.NUMERIC)
			{
				NumericQuestion numeric = ((NumericQuestion)getQuestion());
				try {
					answer = new NumericAnswer(getQuestion().getID(), Float.valueOf(answerInput.getText().trim()));
				} catch(NumberFormatException e)
				{
					presentModalScreen(new ErrorOverlay(getGame(), "error", "Submission Failed", "Please enter a valid number between " + numeric.getMin() + " and " + numeric.getMax()));
				}
			}
			else
				answer = new TextAnswer(getQuestion().getID(), answerInput.getText().trim());

			submitAnswer(answer);
		}
	}

	public void focusInput(View sender)
	{
		// Numeric questions shift the view by 80 and text questions by 300; the smaller shift goes
		// with the numeric keyboard.
		showKeyboard(answerInput, (getQuestion().getType() == QuestionType.NUMERIC ? 80.0f : 300.0f));
	}

	@Override
	public void finishedEditing(InputLabel input) {

	}

	protected boolean isValidAnswer(String input)
	{
		if (input.trim().length() == 0)
		{
			return false;
		}

		// Questions that are not numeric are valid once the input is not blank.
		if (getQuestion().getType() == QuestionType.NUMERIC)
		{
			NumericQuestion numeric = ((NumericQuestion)getQuestion());
			try {
				float answer = Float.valueOf(input.trim());
				int decimals = 0;
				// Decimals are counted from the parsed float's string form, not from the typed
				// text: "2.50" becomes 2.5 with one decimal, and "3" becomes "3.0", which also
				// counts as one.
				String[] result = (answer+"").split("\\.");
				if (result.length == 2)
					decimals = result[1].length();
				// Both range bounds are inclusive.
				return answer >= numeric.getMin() && answer <= numeric.getMax() && decimals >= numeric.getMinDecimals();
			} catch(NumberFormatException e)
			{
			}
		}
		else
			return true;

		return false;
	}

	@Override
	public void editedInput(InputLabel input) {
		if (isValidAnswer(answerInput.getText()))
			enableSubmission();
		else
			disableSubmission();
	}

	@Override
	public void inputComplete(InputLabel input) {
		hideKeyboard();

		if (isValidAnswer(answerInput.getText()))
		{
			// Passing null is allowed because onSubmitClicked never reads its sender.
			onSubmitClicked(null);
		}
	}

	@Override
	public void cancelInput(InputLabel input) {
		hideKeyboard();
	}
}
