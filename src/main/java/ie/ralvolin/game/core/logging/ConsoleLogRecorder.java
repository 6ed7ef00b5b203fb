/*
 * Prints every log call to standard output as one line in the form "[ LEVEL ][tag] message", with
 * the level name fixed by the method called.
 */
package ie.ralvolin.game.core.logging;

public class ConsoleLogRecorder implements LogRecorder {
	/**
	 * For level DEBUG, tag Net and message done this prints "[ DEBUG ][Net] done".
	 */
	private void print(String level, String tag, String message) {
		System.out.println("[ " + level + " ][" + tag + "] " + message);
	}
	@Override
	public void activity(String tag, String message) {
		print("ACTIVITY", tag, message);
	}

	@Override
	public void debug(String tag, String message) {
		print("DEBUG", tag, message);
	}
	@Override
	public void error(String tag, String message) {
		print("ERROR", tag, message);
	}
	@Override
	public void info(String tag, String message) {
		print("INFO", tag, message);
	}
	@Override
	public void verbose(String tag, String message) {
		print("VERBOSE", tag, message);
	}
	@Override
	public void warning(String tag, String message) {
		print("WARNING", tag, message);
	}
	@Override
	public void wtf(String tag, String message) {
		print("WTF", tag, message);
	}
	/**
	 * Prints only the throwable's message with no stack trace; a null message prints as "null".
	 */
	@Override
	public void wtf(String tag, Throwable tr) {
		print("WTF", tag, tr.getMessage());
	}

}
