package ie.ralvolin.game.graphics.layout;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.touch.ClickRecognizer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class is used to wrap an ordinary method within an object and use it as a click listener for a ViewController.
 * This is mostly used by the Layout Constructor to bind Layout XMLs to ViewControllers/Views.
 */
public class ClickAdapter implements ClickRecognizer.OnClickListener {
	public static final String TAG = "Click Adapter";
	
	private Object receiver = null;
	protected Method onClick = null;
	
	/**
	 * Constructs a new ClickAdapter with the given Object and Method.
	 * @param receiver Object to have the Method invoked on.
	 * @param onClick The Method function to be invoked on the Object.
	 */
	public ClickAdapter(Object receiver, Method onClick) {
		this.onClick = onClick;
		if (onClick != null) onClick.setAccessible(true);
		this.receiver = receiver;
	}
	
	@Override
	public void onClick(View sender) {
		Method onClick = this.onClick;
		
		try {
			// A null method turns the click into a no-op. Otherwise the method is invoked with the
			// sender as its single argument.
			if(onClick != null) {
				//Log our Activity.
				if(sender != null) {
					// The log tag is the simple name of the sender's game class. A null sender
					// falls back to the tag "Button".
					Logger.activity(sender.getViewController().getGame().getClass().getSimpleName(), "Clicked Button " + this.onClick.getName() + " on Object " + receiver.getClass().getSimpleName());
				} else {
					Logger.activity("Button","Clicked Button " + this.onClick.getName() + " on Object " + receiver.getClass().getSimpleName());
				}
				
				//Fire the listener if we specified one.
				this.onClick.invoke(receiver, sender);
			}
		} catch(IllegalArgumentException | IllegalAccessException e) {
			// Failures are logged and never rethrown, so a failing handler does not propagate out
			// of the click.
			Logger.wtf(TAG, e);
		} catch(InvocationTargetException e) {
			// An exception thrown by the handler itself arrives wrapped. The wrapped cause is
			// logged so that the handler's own stack trace is shown.
			Throwable cause = e;
			
			if(e.getTargetException() != null) {
				cause = e.getTargetException();
			}
			
			Logger.wtf(TAG, cause);
		}
	}
}
