/*
 * Routes tasks to the game suite's game thread: a task started there runs at once, and any other
 * goes to the suite's game thread executor. Without a suite the task is dropped.
 */
package ie.ralvolin.game.core.task;

import ie.ralvolin.game.GameSuite;

public class GameLoopTaskExecutor implements TaskExecutor {
	private static GameLoopTaskExecutor instance;
	private GameSuite suite;
	
	public GameLoopTaskExecutor() {
		
	}
	
	@Override
	public void start(Task task) {
		if(suite == null) {
			return;
		}
		if(isGameThread()) {
			task.execute();
		} else {
			suite.getGameThreadExecutor().start(task);
		}
	}
	
	public static GameLoopTaskExecutor getInstance() {
		if(instance == null) {
			instance = new GameLoopTaskExecutor();
		}
		return instance;
	}
	
	/**
	 * Reads the suite of the shared instance from getInstance, not of any other object.
	 */
	public static boolean isGameThread() {
		return instance.suite.isGameThread();
	}

	public void setGameSuite(GameSuite suite) {
		this.suite = suite;
	}
}
