package ie.ralvolin.thepryzmanor.core.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.TranslateAnimation;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.game.graphics.view.InputLabel;
import ie.ralvolin.game.graphics.view.Keyboard;

import java.util.List;

/**
 * Implementation of an onscreen keyboard that presents as a ViewController. The keyboard
 * is not onscreen until it is intentionally passed to the screen so that it can report text
 * input changes to an input listener.
 *
 * To use, create the keyboard overlay controller and pass a reference to an InputLabel,
 * then show the keyboard on the screen. User input is recorded by the InputLabel as long as
 * the keyboard remains onscreen.
 */
public class KeyboardOverlay extends ViewController {

	/**
	 * Must be set through setInputLabel before the keyboard is shown. Key handling, pause, resume
	 * and onBackPressed use it without a null check.
	 */
	protected InputLabel label;
	private InputCompleteListener listener;
	private boolean repeat = true, confirmDiscard = false;

	/**
	 * Creates a keyboard from the passed layout, and specifies whether the keyboard should
	 * repeat input from long key presses. For example, if the user long presses 'a' and that
	 * allows for repeating, the keyboard would continue inputting 'aaaaaaaaaaa' to the label
	 * until released.
	 */
	public KeyboardOverlay(Game parent, boolean shouldStack, String layout, boolean allowRepeat) {
		super(parent, shouldStack, layout);
		getLayoutManager().setAbsorbTouch(false);
		this.repeat = allowRepeat;
	}

	/**
	 * Creates a keyboard of the type described by the parameter.
	 * @see {@link #KeyboardOverlay(Game)}
	 */
	public KeyboardOverlay(Game parent, KeyboardType type) {
		// Keyboards built from a KeyboardType always stack and always allow repeat.
		this(parent, true, type.Layout, true);
	}

	/**
	 * Creates a keyboard using the general semantics. The keyboard must be
	 * passed an InputLabel that can display text.
	 */
	public KeyboardOverlay(Game parent) {
		this(parent, KeyboardType.STANDARD);
	}

	/**
	 * Creates a keyboard that reports input to the specified listener.
	 * @see KeyboardOverlay#KeyboardOverlay(Game)
	 */
	public KeyboardOverlay(Game parent, InputCompleteListener listener) {
		this(parent, KeyboardType.STANDARD, listener);
	}

	/**
	 * Creates a keyboard of the type described by the parameter that reports
	 * its state to the specified listener.
	 */
	public KeyboardOverlay(Game parent, KeyboardType type, InputCompleteListener listener) {
		// The listener is set after the type constructor has configured the layout.
		this(parent, type);
		this.setListener(listener);
	}

	/**
	 * Creates a keyboard overlay from the passed layout.
	 */
	public KeyboardOverlay(Game parent, boolean shouldStack, String layout) {
		this(parent, shouldStack, layout, true);
	}

	/**
	 * Sets whether pressing back with non-empty input should display a dialog
	 * requesting confirmation before the input is discarded.
	 */
	public void setShouldConfirmDiscard(boolean confirm) {
		confirmDiscard = confirm;
	}

	@Override
	public void handleKeyEvents(List<Input.KeyEvent> events) {
		// Newline and back return immediately, so any events after them in the same batch are
		// dropped.
		for (int i = 0; i < events.size(); i++) {
			boolean edited = false; // Remember if the edit changed the text so we can notify the input listener
			Input.KeyEvent event = events.get(i);
			if (event.type == Input.KeyEvent.KEY_UP) {
				if (event.keyCode == Input.KeyEvent.KEYCODE_BACKSPACE) {
					// Delete counts as an edit even on an empty label, so the listener is still
					// notified.
					edited = true;
					label.deleteChar();
				} else if (event.keyCode == Input.KeyEvent.KEYCODE_RETURN) {
					// Newline ends input. Focus is dropped, the listener gets inputComplete, and
					// the keyboard pops itself.
					label.lostFocus();
					if (listener != null) {
						listener.inputComplete(label);
					}
					pop();
					return;
				} else if (event.keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					// Back goes through onBackPressed so the discard confirmation can apply.
					this.onBackPressed();
					return;
				} else {
					edited = true;
					label.append(event.keyChar);
				}
			}
			// The listener is notified once per editing event, not once per batch.
			if (edited && listener != null) {
				listener.editedInput(label);
			}
		}
	}

	/**
	 * Callback for {@link ViewController#pause()}. Overrides implementation to give
	 * indication to the keyboard's {@link InputLabel} that we've stopped editing.
	 */
	@Override
	public void pause(){
		super.pause();
		label.finishEditing();
	}

	@Override
	public void onBackPressed() {
		// Check to make sure we're not discarding non-empty input at the user's request
		if (confirmDiscard && label.getText().length() > 0) {
			// Confirming pops the keyboard through the game instead of this method's else branch,
			// so lostFocus and cancelInput are not called from here.
			this.presentModalScreen(new ConfirmationOverlay(this.getGame(), "confirmation", "Discard Message?", "Are you sure you want to discard your message?") {
				@Override
				public void onConfirm() {
					getGame().popScreen(KeyboardOverlay.this);
				}
			});
		} else {
			// Reached when confirmation is off or the input is empty. The listener gets
			// cancelInput before the default back handling.
			label.lostFocus();
			if (listener != null) {
				listener.cancelInput(label);
			}
			super.onBackPressed();
		}
	}

	@Override
	public void resume() {
		super.resume();

		//Focus on label
		label.beginEditing();

		//begin animating in
		getLayoutManager().getSceneRoot().localTransform.resetTranslation().translate(0, -getWindow().getHeight());
		TranslateAnimation animation = new TranslateAnimation(getLayoutManager().getSceneRoot().localTransform, this, new LinearCurve(), 0.5f);
		animation.setTranslation(0, 0);
		animation.start();

		// The repeat flag is pushed to the view on each resume. A layout with no "keyboard" view
		// is allowed.
		Keyboard keyboard = (Keyboard) getViewById("keyboard");
		if (keyboard != null) {
			keyboard.setAllowRepeat(repeat);
		}
	}

	/**
	 * Updates the InputLabel associated with this keyboard. If the keyboard is onscreen when
	 * this is called and a different InputLabel was set before, the listener receives a
	 * finishedEditing callback for the old label.
	 */
	public void setInputLabel(InputLabel label) {
		// The old label always gets finishEditing, but the listener hears of it only while
		// visible. Re-setting the same label skips both.
		if (this.label != null && label != this.label) {
			this.label.finishEditing();
			if (this.isVisible() && listener != null) {
				listener.finishedEditing(this.label);
			}
		}
		this.label = label;
		// The label must be non-null if this is called while the keyboard is visible.
		if (this.isVisible()) {
			this.label.beginEditing();
		}
	}

	/**
	 * Gets the input label currently bound to the keyboard, or null if
	 * no input label is assigned.
	 */
	public InputLabel getInputLabel() {
		return label;
	}

	/**
	 * Updates the input labels listener to receive updates when the user
	 * changes input.
	 */
	public void setListener(InputCompleteListener listener) {
		this.listener = listener;
	}

	/**
	 * List of values that can be applied to KeyboardOverlays to modify their
	 * behavior and appearance.
	 */
	public enum KeyboardType {
		/**
		 * Layout names handed to the layout manager.
		 */
		STANDARD("input_keyboard"),
		SIGNUP("signup-keyboard");

		public final String Layout;

		KeyboardType(String layout) {
			this.Layout = layout;
		}
	}

	/**
	 * Callback interface passed to KeyboardOverlay instances that are called when the
	 * keyboard input needs to be processed.
	 */
	public interface InputCompleteListener {

		void editedInput(InputLabel label);

		void finishedEditing(InputLabel label);

		void cancelInput(InputLabel label);

		void inputComplete(InputLabel label);

	}

}
