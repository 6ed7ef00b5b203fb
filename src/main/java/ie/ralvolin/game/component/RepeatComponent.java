package ie.ralvolin.game.component;

import ie.ralvolin.game.Game;

/**
 * Utility repeat component that triggers an action on on a regular interval
 *
 */
public abstract class RepeatComponent extends Component{

	float interval = 0;
	float lastTrigger = 0;
	
	public RepeatComponent(Game game, float interval) {
		// Starts disabled; start() registers it with the game.
		super(game, false);
		
		this.interval = interval;
	}

	@Override
	public boolean update(double delta) {
		boolean triggered = false;
		
		// The triggering update adds no delta, and the reset drops any overshoot. With interval
		// 1.0 and delta 0.4, it fires on the fourth update (0.4, 0.8, 1.2, fire).
		if(lastTrigger >= interval){
			trigger();
			lastTrigger = 0;
			triggered = true;
		}
		else{
			lastTrigger += delta;
		}
		
		return triggered;
	}
	
	public void start(){
		setEnabled(true);
		lastTrigger = 0;
	}
	
	public void stop(){
		setEnabled(false);
		lastTrigger = 0;
	}
	
	/**
	 * Set the trigger interval time  (in seconds)
	 */
	
	public void setInterval(float interval){
		this.interval = interval;
	}
	
	/**
	 * Get the trigger interval time (in seconds)
	 */
	public float getInterval(){
		return interval;
	}
	
	public abstract void trigger();
}
