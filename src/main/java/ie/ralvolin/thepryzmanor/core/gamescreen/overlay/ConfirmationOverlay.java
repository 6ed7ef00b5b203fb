package ie.ralvolin.thepryzmanor.core.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;

/**
 * Prompt overlay which presents the user with a message and title. The title and message can be
 * set in the layout, or in code using the constructor that takes a title and message.
 */
public abstract class ConfirmationOverlay extends ViewController {

	/**
	 * These labels are only written in resume, and only when non-null, so a missing label view is
	 * tolerated.
	 */
	private Label title, message;
	private String titleText, messageText;

	public ConfirmationOverlay(Game parent, String asset) {
		super(parent, false, asset);
	}

	/**
	 * Creates a ConfirmationOverlay, and sets the title and message to the values passed.
	 */
	public ConfirmationOverlay(Game parent, String layout, String title, String message) {
		super(parent, false, layout);
		this.titleText = title;
		this.messageText = message;
	}

	@Override
	public void resume() {
		super.resume();

		// Text passed to the four-argument constructor replaces the layout's text. With the
		// two-argument constructor both texts stay null and the layout text is kept.
		if (title != null && titleText != null) {
			title.setText(titleText);
		}
		if (message != null && messageText != null) {
			message.setText(messageText);
		}
	}

	/**
	 * Dismissing goes through onBackPressed, so onDismiss runs however the overlay is closed.
	 */
	public void dismiss(View sender) {
		onBackPressed();
	}

	/**
	 * Only reports the confirmation. The overlay does not close itself here.
	 */
	public void confirm(View sender) {
		onConfirm();
	}

	public abstract void onConfirm();

	public void onDismiss() {
	}

	@Override
	public void onBackPressed() {
		// onDismiss runs before the default back handling. ErrorOverlay uses the opposite order.
		onDismiss();
		super.onBackPressed();
	}

}
