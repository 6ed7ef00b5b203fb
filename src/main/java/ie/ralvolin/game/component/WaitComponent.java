/*
 * Fires trigger once, after waitPeriod seconds of System.nanoTime time counted from start() rather
 * than from summed deltas; it starts disabled and disables itself before firing.
 */
package ie.ralvolin.game.component;

public abstract class WaitComponent extends Component{

	private float waitPeriod = 0;
	private float timeWaited = 0;
	private long startTime = 0;
	
	public WaitComponent(IComponentManager parent, float waitPeriod){
		super(parent, false);
		this.waitPeriod = waitPeriod;
	}
	
	public WaitComponent(IComponentManager parent){
		this(parent, 0);
	}
	
	@Override
	public boolean update(double delta) {
		if(timeWaited >= waitPeriod){
			stop();
			trigger();
		} 
		
		// Elapsed time is refreshed after the check, so trigger fires on the first update after
		// the period has passed.
		timeWaited = (System.nanoTime() - startTime) / 1000000000.0f;

		return false;
	}
	
	public void start(){
		setEnabled(true);
		reset();
	}
	
	public void reset(){
		timeWaited = 0;
		startTime = System.nanoTime();
	}
	
	public void stop(){
		setEnabled(false);
		timeWaited = 0;
	}
	
	public float getWaitPeriod(){
		return waitPeriod;
	}
	
	public void setWaitPeriod(float waitPeriod){
		this.waitPeriod = waitPeriod;
	}
	
	public abstract void trigger();
}
