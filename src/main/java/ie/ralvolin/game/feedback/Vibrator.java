/*
 * Wraps the platform vibrator service behind an on/off flag, so vibrate calls are dropped unless
 * enabled; the no-argument form uses a 30 ms default.
 */
package ie.ralvolin.game.feedback;

import android.content.Context;

public class Vibrator 
{
	public static final String VIBRATION_SETTINGS_KEY = "vibration_enabled";
	public static final long DEFAULT_VIBRATE_DURATION = 30L;
	
	protected android.os.Vibrator vibrator;
	/**
	 * Starts false, so a new instance stays silent until setEnabled(true) is called.
	 */
	protected boolean enabled;
	
	public Vibrator(Context application) 
	{
        vibrator = (android.os.Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate() 
    {
    	vibrate(DEFAULT_VIBRATE_DURATION);
    }
    
    public void vibrate(long milliseconds) 
    {
    	if(enabled)
            vibrator.vibrate(milliseconds);
    }

    public void setEnabled(boolean enabled)
    {
    	this.enabled = enabled;
    }
}
