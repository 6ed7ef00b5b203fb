/*
 * Routes tasks to the game suite's GL thread: a task started there runs at once, and any other
 * goes to the suite's GL thread executor. Without a suite the task is dropped.
 */
package ie.ralvolin.game.core.task;

import ie.ralvolin.game.GameSuite;

public class GLTaskExecutor implements TaskExecutor {
	private static GLTaskExecutor instance;
	private GameSuite suite;
	
	public GLTaskExecutor() {
		
	}
	
	@Override
	public void start(Task task) {
		if(suite == null) {
			return;
		}
		if(isGLThread()) {
			task.execute();
		} else {
			suite.getGLThreadExecutor().start(task);
		}
	}
	
	public static GLTaskExecutor getInstance() {
		if(instance == null) {
			instance = new GLTaskExecutor();
		}
		return instance;
	}
	
	/**
	 * Reads the suite of the shared instance from getInstance, not of any other object.
	 */
	public static boolean isGLThread() {
		return instance.suite.isGLThread();
	}

	public void setGameSuite(GameSuite suite) {
		this.suite = suite;
	}
}
