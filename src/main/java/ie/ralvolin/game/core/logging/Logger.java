/*
 * Static log hub that forwards each message to every registered LogRecorder, but only when the
 * level's bit mask overlaps the current filter. The levels are masks on separate hex digits, so
 * filter values are built by OR-ing them. once logs at the wtf level only the first time a tag and
 * message pair is seen. Timer reports elapsed time at the info level.
 */
package ie.ralvolin.game.core.logging;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Logger {
	public static final String TAG = "Logger";
	
	/**
	 * The seven masks use non-overlapping hex digits, so filter(ERROR | WARNING) lets errors and
	 * warnings through and blocks every other level.
	 */
	public static final int ACTIVITY = 0x0000f0;
	public static final int ERROR	 = 0xf0000000;
	public static final int WARNING  = 0x0f000000;
	public static final int DEBUG	 = 0x00f00000;
	public static final int INFO	 = 0x000f0000;
	public static final int VERBOSE  = 0x0000f000;
	public static final int WTF	 	 = 0x00000f00;
	
	private static final List<LogRecorder> Recorders = new ArrayList<LogRecorder>();
	/**
	 * All bits are set, so every level passes until filter is called.
	 */
	private static int Filter = 0xffffffff;
	
	/**
	 * Combined hashes of the tag and message pairs already logged through once; entries are never
	 * removed.
	 */
	private static final Set<Integer> OnceSet = new HashSet<Integer>();
	
	public static void filter(int type) {
		Filter = type;
	}
	
	/**
	 * Removing first keeps each recorder listed at most once and moves a re-added one to the end;
	 * the announcement reaches the new recorder too when INFO passes the filter.
	 */
	public static void addRecorder(LogRecorder recorder) {
		Recorders.remove(recorder);
		Recorders.add(recorder);
		info(TAG, "Added New Recorder: " + recorder.getClass().getName());
	}
	
	public static void activity(String tag, String message) {
		if((Filter & ACTIVITY) != 0) {
			for(int i = 0, l = Recorders.size(); i < l; i++) {
				Recorders.get(i).activity(tag, message);
			}
		}
	}
	
	public static void error(String tag, String message) {
		if((Filter & ERROR) != 0) {
			for(int i = 0, l = Recorders.size(); i < l; i++) {
				Recorders.get(i).error(tag, message);
			}
		}
	}
	
	public static void warning(String tag, String message) {
		if((Filter & WARNING) != 0) {
			for(int i = 0, l = Recorders.size(); i < l; i++) {
				Recorders.get(i).warning(tag, message);
			}
		}
	}

	public static void debug(String tag, String message) {
		if((Filter & DEBUG) != 0) {
			for(int i = 0, l = Recorders.size(); i < l; i++) {
				Recorders.get(i).debug(tag, message);
			}
		}
	}
	
	public static void info(String tag, String message) {
		if((Filter & INFO) != 0) {
			for(int i = 0, l = Recorders.size(); i < l; i++) {
				Recorders.get(i).info(tag, message);
			}
		}
	}
	
	/**
	 * Measures wall-clock time from construction until submit and logs it at INFO; each later
	 * submit measures again from the same start.
	 */
	public static class Timer {
		protected Date start;
		protected String task;
		protected String tag;
		
		public Timer(String tag, String task) {
			this.start = new Date();
			this.tag = tag;
			this.task = task;
		}
		
		public void submit() {
			Date end = new Date();
			long timeTaken = end.getTime() - start.getTime();
			Logger.info(tag, "Task '" + task + "' completed in " + timeTaken + " milliseconds");
		}
	}
	
	public static Timer timer(String tag, String task) {
		return new Timer(tag, task);
	}
	
	public static void verbose(String tag, String message) {
		if((Filter & VERBOSE) != 0) {
			for(int i = 0, l = Recorders.size(); i < l; i++) {
				Recorders.get(i).verbose(tag, message);
			}
		}
	}
	
	public static void wtf(String tag, String message) {
		if((Filter & WTF) != 0) {
			for(int i = 0, l = Recorders.size(); i < l; i++) {
				Recorders.get(i).wtf(tag, message);
			}
		}
	}
	
	public static void wtf(String tag, Throwable tr) {
		if((Filter & WTF) != 0) {
			for(int i = 0, l = Recorders.size(); i < l; i++) {
				Recorders.get(i).wtf(tag, tr);
			}
		}
	}
	
	/**
	 * Routed through wtf, so when the WTF bit is filtered out the message is dropped but still
	 * marked as seen, and it is never logged later.
	 */
	public static void once(String tag, String message) {
		if(shouldLog(tag, message)) {
			wtf(tag, message);
		}
	}
	
	public static void once(String tag, Throwable tr) {
		// A null throwable message is hashed as the string "null" by shouldLog.
		if(shouldLog(tag, String.valueOf(tr.getMessage()))) {
			wtf(tag, tr);
		}
	}
	
	/**
	 * Keys on the combined hash alone, so two different pairs with equal hashes count as one and
	 * the second is suppressed. The check and the insert share one lock, so concurrent callers
	 * cannot both log the same message.
	 */
	private static boolean shouldLog(String tag, String message) {
		int hash = tag.hashCode() * 1013 ^ message.hashCode() * 1009;
		synchronized(OnceSet){
			if(!OnceSet.contains(hash)) {
				OnceSet.add(hash);
				return true;
			}
		}
		
		return false;
	}
}
