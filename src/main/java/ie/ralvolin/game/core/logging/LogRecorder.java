/*
 * Receives the messages routed by Logger, one method per level, each taking a tag and a message;
 * wtf also takes a Throwable.
 */
package ie.ralvolin.game.core.logging;

public interface LogRecorder {
	public void activity(String tag, String message);
	public void error(String tag, String message);
	public void warning(String tag, String message);
	public void debug(String tag, String message);
	public void info(String tag, String message);
	public void verbose(String tag, String message);
	public void wtf(String tag, String message);
	public void wtf(String tag, Throwable tr);
}
