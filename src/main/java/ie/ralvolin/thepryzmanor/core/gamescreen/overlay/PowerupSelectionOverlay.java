package ie.ralvolin.thepryzmanor.core.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.TranslateAnimation;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.controller.CarouselController;
import ie.ralvolin.thepryzmanor.core.model.SelectablePowerup;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.PowerupSelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay that lets the user pick a powerup from a carousel. The selection is reported
 * to the PowerupSelectionListener through the onPowerupSelected callback.
 * 
 * The overlay also manages the enabled/disabled states for the use button.
 *
 */
public class PowerupSelectionOverlay extends ViewController implements CarouselController.DataSource, CarouselController.Listener {
	
	private Label name, description, disabledLabel, unownedLabel;
	private View content, leftButton, rightButton, useButton;
	private Sprite image, owned, unowned;
	
	private List<SelectablePowerup> powerups;
	private PowerupSelectionListener listener;
	private CarouselController carousel;
	/**
	 * Handed to the CarouselController, which receives the list empty.
	 */
	private List<View> carouselItems;
	
	/**
	 * Creates an instance of a PowerupSelectionOverlay with the specified parameters.
	 * @param parent Game instance that the overlay belongs to
	 * @param asset Layout that is loaded when the overlay is presented
	 * @param listener Callback that will be notified of the user's selection
	 * @param powerups List of the selectable powerups and whether they are enabled.
	 */
	public PowerupSelectionOverlay(Game parent, String asset, PowerupSelectionListener listener, List<SelectablePowerup> powerups) {
		super(parent, false, asset);
		this.powerups = powerups;
		this.listener = listener;
		carouselItems = new ArrayList<View>();
		
	}
	
	@Override
	public void loadContent() {
		super.loadContent();
		// The carousel exists only after this point. resume and the arrow and use handlers
		// dereference it, so they depend on loadContent having run.
		carousel = new CarouselController(this, this, carouselItems);

		// The arrows are interactive only with two or more powerups. The list must be non-null
		// here, unlike in itemCount.
		leftButton.setInteractive(powerups.size() > 1);
		rightButton.setInteractive(powerups.size() > 1);
		
		if (content != null) {
		
			// Slides the content in from one window height away over 0.5. Unlike the keyboard,
			// this happens only on loadContent, not on each resume.
			content.localTransform.resetTranslation().translate(0, getWindow().height);
			TranslateAnimation animation = new TranslateAnimation(content.localTransform, this, .5f);
			animation.setTranslation(0, 0);
			
			animation.start();
		}
		
	}
	
	@Override
	public void resume() {
		super.resume();
		// Reloads on every resume so the carousel reflects the current list.
		carousel.reload();
	}
	
	/**
	 * OnClick listener that closes the modal screen.
	 * @param sender
	 */
	public void closeScreen(View sender) {
		parentScreen.popModalScreen();
	}
	
	/**
	 * OnClick listener that scrolls the carousel to the left.
	 * @param sender
	 */
	public void onLeftClicked(View sender) {
		carousel.previous();
	}
	
	/**
	 * OnClick listener that scrolls the carousel to the right.
	 * @param sender
	 */
	public void onRightClicked(View sender) {
		carousel.next();
	}

	@Override
	public void itemCentered(CarouselController controller, int index) {
		SelectablePowerup powerup;
		// An index outside the list, e.g. 3 with three powerups, leaves the previous details
		// shown.
		try {
			powerup = powerups.get(index);
		} catch (IndexOutOfBoundsException e){
			return;
		}
		
		name.setText(powerup.getName());
		description.setText(powerup.getDescription());
		
		// Usable only when enabled with a count above zero. The inactive view is always the
		// inverse of the active one.
		useButton.setInteractive(powerup.isEnabled() && powerup.getOwnedCount() > 0);
		useButton.getViewById("active").setVisible(powerup.isEnabled() && powerup.getOwnedCount() > 0);
		useButton.getViewById("inactive").setVisible(!useButton.getViewById("active").isVisible());
		// At most one notice shows. "Unowned" means enabled with zero owned, "disabled" means not
		// enabled, and neither shows when usable.
		unownedLabel.setVisible(powerup.isEnabled() && powerup.getOwnedCount() == 0);
		disabledLabel.setVisible(!powerup.isEnabled());
		image.setTextureURI(powerup.getImage());
		
		// The owned and unowned badges are exclusive on the count. Both read e.g. "x3" or "x0".
		owned.setVisible(powerup.getOwnedCount() > 0);
		((Label)owned.getViewById("count")).setText("x" + powerup.getOwnedCount());
		unowned.setVisible(powerup.getOwnedCount() == 0);
		((Label)unowned.getViewById("count")).setText("x" + powerup.getOwnedCount());
	}

	@Override
	public int itemCount(CarouselController controller) {
		// A null list yields an empty carousel.
		return powerups == null ? 0 : powerups.size();
	}
	
	@Override
	public void configureView(CarouselController controller, View view, int index) {
		// Every carousel item view must be a Sprite.
		Sprite sprite = (Sprite) view;
		sprite.setTextureURI(powerups.get(index).getImage());
	}
	
	/**
	 * OnClick function that triggers the powerups callback.
	 * @param sender
	 */
	public void onPowerupSelected(View sender) {
		// Enabled and owned state are not rechecked here. They are enforced only through the use
		// button's interactivity.
		SelectablePowerup powerup = powerups.get(carousel.getCurrentIndex());
		if (powerup != null && listener != null) {
			listener.onPowerupSelected(this, powerup);
		}
	}
	
}
