package ie.ralvolin.game.core.task;

/**
 * Decides where and when a task runs; Task.start() hands the task here.
 */
public interface TaskExecutor {
	/**
	 * Invokes the provided task at some point - this may be immediately, or later on in some other thread or executor
	 * @param task the task to invoke
	 */
	public void start(Task task);
}
