/*
 * Runs each task at once on the calling thread, through a single instance created eagerly.
 */
package ie.ralvolin.game.core.task;

public class DummyTaskExecutor implements TaskExecutor {
	private static DummyTaskExecutor instance = new DummyTaskExecutor();
	
	private DummyTaskExecutor() {
		
	}
	public static DummyTaskExecutor getInstance() {
		return instance;
	}
	
	@Override
	public void start(Task task) {
		task.execute();
	}
}
