/*
 * Component that counts update time and starts a Task once the elapsed time reaches the interval.
 * It fires once unless repeat is set. Timing runs only while the component is enabled: start
 * resets and enables, pause and stop disable, and resume re-enables without resetting.
 */
package ie.ralvolin.game.core.utilities;

import ie.ralvolin.game.component.Component;
import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.core.task.Task;

public class Timer extends Component
{
	private float interval;
	private float elapsed;
	private Task onTimeElapsed;
	private boolean repeat;

	public Timer(IComponentManager game,float interval)
	{
		this(game,interval,false);
	}
	
	public Timer(IComponentManager game,float interval,boolean repeat)
	{
		super(game, false);
		this.interval = interval;
		this.repeat = repeat;
	}

	@Override
	public boolean update(double dt)
	{
		if(isEnabled())
		{
			// Time accumulates only while enabled, so a paused timer keeps its progress until
			// resume.
			elapsed = (float) (elapsed + dt);

			// Fires at most once per update, and timeElapsed resets elapsed to 0, so overshoot is
			// dropped. With interval 1.0 and steps of 0.6, elapsed goes 0.6, then 1.2, which fires
			// and resets to 0.
			if (elapsed >= interval)
				timeElapsed();
		}
		
		return false;
	}
	
	public static Timer schedule(IComponentManager game,Task onTimeElapsed,float interval,boolean repeat)
	{
		Timer timer = new Timer(game, interval, repeat);
		// The task is set before start so the timer never runs without its callback.
		timer.setElapsedProcess(onTimeElapsed);
		timer.start();
		return timer;
	}
	
	public static Timer schedule(IComponentManager game,Task onTimeElapsed,float interval)
	{
		return schedule(game, onTimeElapsed, interval, false);
	}
	
	public void start()
	{
		// Resetting here is the difference from resume: start always measures a full interval
		// again.
		elapsed = 0;
		super.setEnabled(true);
	}
	
	public void stop()
	{
		super.setEnabled(false);
	}
	
	public void pause()
	{
		super.setEnabled(false);
	}
	
	public void resume()
	{
		super.setEnabled(true);
	}
	
	protected void timeElapsed()
	{
		if(onTimeElapsed!=null) onTimeElapsed.start();
		
		// The counter is reset after the task starts, which is what lets a repeating timer count
		// the next interval from zero.
		elapsed = 0;
		
		// A non-repeating timer disables itself, so further updates do nothing until start or
		// resume.
		if(repeat==false) stop();
	}

	public void setElapsedProcess(Task onTimeElapsed)
	{
		this.onTimeElapsed = onTimeElapsed;
	}
	
	public void setInterval(float interval)
	{
		this.interval = interval;
	}
	
	public float getInterval() { return interval; }
	
	public void setRepeat(boolean repeat)
	{
		this.repeat = repeat;
	}
	
	public boolean willRepeat(){ return repeat; }
}
