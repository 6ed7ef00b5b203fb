package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.texturing.TextureRegion;
import ie.ralvolin.game.graphics.view.Sprite;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to animate sprite textures. Holds a list of texture regions and changes the sprite texture
 * after delay seconds.
 */
public class SpriteAnimation extends Animation {

	private List<Change> changes = new ArrayList<Change>();
	private Sprite sprite;
	private int	index;
	private float time;



	/**
	 * Used to animate the sprite texture.
	 *
	 * @param parent
	 * @param sprite
	 * @param loop
	 */
	public SpriteAnimation(IComponentManager parent, Sprite sprite, boolean loop) {

		// No curve and a starting duration of 1; each addChange lengthens the duration, and
		// animate never reads progress.
		super(parent, null, 1, loop);

		this.sprite = sprite;
	}

	/**
	 * Called when animation is started.
	 */
	@Override
	public void start() {
		
		super.start();
		
		// Starting resets the frame index and timer the same way a loop does.
		willLoop();
	}
	
	/**
	 * Called when animation is looping.
	 */
	@Override
	public void willLoop() {
		
		index = 0;
		time  = 0;
	}
	
	/**
	 * Progress the animation.
	 * @param delta
	 * @param progress
	 * @return
	 */
	@Override
	protected boolean animate(double delta, double progress) {

		this.time += delta;

		if (index < changes.size()) {

			Change change = changes.get(index);
			
			// At most one frame change per call. Each delay counts from the previous change and
			// time resets to 0, so overshoot is dropped: delay 0.1 reached at 0.15 starts the next
			// wait from 0.
			if (change.delay <= time) {
				
				sprite.setTexture(change.region);
				
				time  = 0;
				index = index + 1;

				return true;
			}
		}
		// False once every change is applied or the current delay is still pending.
		return false;
	}

	/**
	 * Add frame change to this animation.
	 *
	 * @param delay
	 * @param region
	 */
	public void addChange(float delay, TextureRegion region) {

		// Changes play in the order they were added.
		changes.add(new Change(delay, region));
		
		// At least ensure that we always run for as long as necessary
		setDuration((float) getDuration() + delay);
	}


	/**
	 * Class to hold information about a change.
	 */
	private static class Change {

		public 	float 	delay;
		public 	TextureRegion region;


		public Change(float delay, TextureRegion region) {

			this.delay  = delay;
			this.region = region;
		}

	}

}
