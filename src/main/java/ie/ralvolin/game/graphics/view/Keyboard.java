package ie.ralvolin.game.graphics.view;

import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.core.utilities.Result;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.view.touch.ClickRecognizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A View designed for use with keyboard keys.  Typically places children "Key" views over key bound
 * areas.
 */
public class Keyboard extends View implements ClickRecognizer.OnClickListener {
	/**
	 * The layout asset file declaration for using custom keyboard layouts.
	 */
	public static final String KEYBOARD_LAYOUT_KEY = "keyboard";
	/**
	 * Key for the root of the keyboard layout.  Use this in the layout asset file for arranging the
	 * keys.
	 */
	private static final String KEYBOARD_ROOT_VIEW_ID = "keyboardRoot";
	/**
	 * Specifies the sound to play for a key press.
	 */
	private static final String PRESS_SOUND_KEY = "keySound";
	/**
	 * The key events handed to the view controller on a key press.
	 */
	private List<Input.KeyEvent> events = new ArrayList<>();
	/**
	 * The key event being flagged.
	 */
	private Input.KeyEvent keyEvent = new Input.KeyEvent();
	/**
	 * The layout section key of what sound to play when hitting a key.
	 */
	private String keyPressID = null;
	/**
	 * The current keyboard mode.
	 */
	private Mode currentMode = Mode.LOWER_CASE;
	/**
	 * Whether to allow keys to be repeatedly triggered by holding them down.
	 */
	private boolean repeat = true;
	/**
	 * The root object of the currently displayed keyboard.
	 */
	private View root = null;
	/**
	 * The sound to play for pressing any key.
	 */
	private Sound keyPressSound = null;

	/**
	 * Constructor for a {@link Keyboard} view with an absolute screen location and size.
	 *
	 * @param controller       The view controller in charge of this view.
	 * @param parent           The parent view of this view.
	 * @param frame            The area that this view should attempt to be within.
	 * @param layoutAttributes The XML attributes found in the XML layout asset.
	 */
	public Keyboard(final ViewController controller, final View parent, final Frame frame, final LayoutAttributes layoutAttributes) {
		super(controller, parent, frame, layoutAttributes);

		// The keyboard attribute names a layout asset, and that asset's "keyboard" template is
		// attached as this view's children.
		layoutAttributes.require(KEYBOARD_LAYOUT_KEY);
		String keyboard = layoutAttributes.getValue(KEYBOARD_LAYOUT_KEY);
		attach(controller.getLayoutManager().load(keyboard).getTemplate(KEYBOARD_LAYOUT_KEY));

		// Every attached child starts hidden, and setDisplayMode then shows only the chosen mode's
		// view.
		for (int i = 0; i < getChildren().size(); i++) {
			getChildren().get(i).setVisible(false);
		}

		if (layoutAttributes.getValue(PRESS_SOUND_KEY) != null) {
			keyPressID = layoutAttributes.getValue(PRESS_SOUND_KEY);
		}

		// events always holds this single keyEvent, which each press overwrites. Anything keeping
		// it after handleKeyEvents returns will see the next press's values.
		events.add(keyEvent);
		// The template must contain a "keyboardLowerCase" view with a "keyboardRoot" inside it, or
		// this call fails on null.
		setDisplayMode(Mode.LOWER_CASE);
	}

	@Override
	public void loadContent() {
		super.loadContent();
		if (keyPressID != null) {
			// The sound arrives through a callback, and presses made before it arrives are silent.
			getViewController().getAssetContext().load(keyPressID, Sound.class, new Result<Sound>() {
				@Override
				public void call(Sound result) {
					keyPressSound = result;
				}
			});
		}
	}

	/**
	 * Sets how the keyboard appears.
	 *
	 * @param mode Which set of keys to display.
	 */
	public void setDisplayMode(Mode mode) {
		for (Mode m : Mode.values()) {
			View modeBaseView = getViewById(m.Key);
			if (modeBaseView != null) {
				modeBaseView.setVisible(false);
			}
		}

		View modeLayout = getViewById(mode.Key);
		modeLayout.setVisible(true);
		currentMode = mode;
		root = modeLayout.getViewById(KEYBOARD_ROOT_VIEW_ID);

		// Recognizers are cleared first so that switching modes again does not stack click
		// listeners on the same key.
		for (int i = 0; i < root.getChildren().size(); i++) {
			View keyView = root.getChildren().get(i);
			keyView.clearRecognizers();
			keyView.addRecognizer(new ClickRecognizer(this, keyView, null));
			keyView.setInteractive(true);

			// Only views whose class is exactly Key, not subclasses, receive the repeat setting.
			if (keyView.getClass() == Key.class) {
				Key key = (Key) keyView;
				key.setAllowRepeat(repeat);
			}
		}
	}

	@Override
	public void onClick(View sender) {
		// Play the sound first.
		if (keyPressSound != null) {
			keyPressSound.play(1f);
		}

		// Then trigger haptic feedback.
		getViewController().getGame().getSuite().getVibrator().vibrate();

		if ("shift".equalsIgnoreCase(sender.identifier)) {
			// Shift pressed from the numeric mode goes to upper case.
			setDisplayMode(currentMode == Keyboard.Mode.UPPER_CASE ? Keyboard.Mode.LOWER_CASE : Keyboard.Mode.UPPER_CASE);
		} else if ("switch".equalsIgnoreCase(sender.identifier)) {
			setDisplayMode(currentMode == Keyboard.Mode.NUMERIC ? Keyboard.Mode.LOWER_CASE : Keyboard.Mode.NUMERIC);
		} else if ("symbols".equalsIgnoreCase(sender.identifier)) {

		} else {
			// All three fields are reset on each press so a character or code from the previous
			// press does not carry over.
			keyEvent.type = 1;
			keyEvent.keyCode = 0;
			keyEvent.keyChar = '\0';

			if (sender.identifier != null) {
				if (sender.identifier.length() == 1) {
					if (currentMode == Mode.UPPER_CASE) {
						// Upper case applies to one character only, and the keyboard returns to
						// lower case after it. The default locale decides the upper-case form.
						keyEvent.keyChar = sender.identifier.toUpperCase(Locale.getDefault()).charAt(0);
						setDisplayMode(Mode.LOWER_CASE);
					} else {
						keyEvent.keyChar = sender.identifier.charAt(0);
					}
				} else if (sender.identifier.equalsIgnoreCase("enter")) {
					keyEvent.keyCode = 2;
				} else if (sender.identifier.equalsIgnoreCase("backspace")) {
					keyEvent.keyCode = 1;
				}
			}

			// Other multi-character identifiers still dispatch an event, with keyChar '\0' and
			// keyCode 0.
			getViewController().handleKeyEvents(events);
		}
	}

	/**
	 * Sets whether to allow keys to be repeatedly triggered by holding them down.
	 */
	public void setAllowRepeat(boolean repeat) {
		this.repeat = repeat;
		// Keys of the other modes pick up the flag when setDisplayMode next runs.
		if (this.root != null) {
			for (int i = 0; i < this.root.getChildren().size(); i++) {
				if (this.root.getChildren().get(i).getClass() == Key.class) {
					Key key = (Key) this.root.getChildren().get(i);
					key.setAllowRepeat(repeat);
				}
			}
		}
	}

	/**
	 * The modes of the keyboard.
	 */
	public enum Mode {
		/**
		 * Upper case keys
		 */
		UPPER_CASE("keyboardUpperCase"),
		/**
		 * Lowercase keys
		 */
		LOWER_CASE("keyboardLowerCase"),
		/**
		 * Special keys
		 */
		NUMERIC("keyboardExtra");

		/**
		 * The key of the layout item.
		 */
		public String Key;

		/**
		 * Sets the key of the layout item.
		 *
		 * @param key What to call the layout item.
		 */
		Mode(String key) {
			// Each Key is the id of that mode's view in the keyboard template.
			Key = key;
		}
	}
}
