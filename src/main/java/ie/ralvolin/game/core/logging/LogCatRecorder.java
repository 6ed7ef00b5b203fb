package ie.ralvolin.game.core.logging;

import android.util.Log;

/**
 * Writes every level to the Android log (LogCat). Filtering happens in Logger, not here. There is
 * no activity level in LogCat, so activity messages are written at info level.
 */
public class LogCatRecorder implements LogRecorder {
	/**
	 * LogCat throws NullPointerException for a null message (callers pass e.getMessage(), which
	 * may be null), so null is written as "null", as string concatenation would.
	 */
	private static String text(String message) {
		return message == null ? "null" : message;
	}

	@Override
	public void activity(String tag, String message) {
		Log.i(tag, text(message));
	}

	@Override
	public void error(String tag, String message) {
		Log.e(tag, text(message));
	}

	@Override
	public void warning(String tag, String message) {
		Log.w(tag, text(message));
	}

	@Override
	public void debug(String tag, String message) {
		Log.d(tag, text(message));
	}

	@Override
	public void info(String tag, String message) {
		Log.i(tag, text(message));
	}

	@Override
	public void verbose(String tag, String message) {
		Log.v(tag, text(message));
	}

	@Override
	public void wtf(String tag, String message) {
		Log.wtf(tag, text(message));
	}

	@Override
	public void wtf(String tag, Throwable tr) {
		// Unlike the console recorder, LogCat records the stack trace too.
		Log.wtf(tag, tr);
	}

}
