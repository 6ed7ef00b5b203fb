/*
 * Shows an error title and message in an overlay built from the given layout, and lets the user
 * close it. The constructor stores both strings, and loadContent writes them into the labels
 * "error-title" and "error-message". dismiss goes through onBackPressed, so a button press and the
 * back key close the overlay the same way.
 */
package ie.ralvolin.thepryzmanor.core.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;

/**
 * Overlay presented by the game when it encounters an error to display to the user.
 */
public class ErrorOverlay extends ViewController {

	private String title, message;

	public ErrorOverlay(Game parent, String asset, String title, String message) {
		super(parent);
		getLayoutManager().setLayout(asset);
		this.title = title;
		this.message = message;
	}

	@Override
	public void loadContent() {
		super.loadContent();
		Label titleLabel = (Label) getLayoutManager().getViewById("error-title");
		Label messageLabel = (Label) getLayoutManager().getViewById("error-message");
		// Both labels must exist in the layout; if either is missing, loading stops with an
		// exception that shows which lookup came back null.
		if (titleLabel == null || messageLabel == null) {
			throw new RuntimeException("Error Overlay is Missing Layout Elements: " + titleLabel + " : " + messageLabel);
		}
		titleLabel.setText(title);
		messageLabel.setText(message);
	}

	public void dismiss(View sender) {
		onBackPressed();
	}

	public void onDismiss() {
	}

	@Override
	public void onBackPressed() {
		// The base back handling runs before onDismiss, so subclasses get the hook after the
		// overlay has closed, the reverse of ConfirmationOverlay's order.
		super.onBackPressed();
		onDismiss();
	}

}
