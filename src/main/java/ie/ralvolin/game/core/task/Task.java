package ie.ralvolin.game.core.task;

/**
 * The base class representation of a Task. When start is called the Task is handed
 * to its executor, which runs its code. After the task is complete, the next
 * task will be started. Chaining a task appends it to the end of the chain and
 * returns a reference to this task so that further tasks can be chained.
 *
 * Each Task has an associated Task Handler. Starting a task without a Task Handler
 * throws a RuntimeException.
 */
public abstract class Task {
	protected Task next = null;
	protected TaskExecutor executor = null;
	protected boolean isRunning = false;
	
	public Task(TaskExecutor executor) {
		this.executor = executor;
	}

	public void start() {
		start(executor);
	}
	
	/**
	 * The argument is used for this start only. Chained tasks start with their own stored
	 * executor.
	 */
	public void start(TaskExecutor executor) {
		if(executor == null) {
			throw new RuntimeException("Null Handler Provided for Async Task");
		} else {
			executor.start(this);
		}
	}
	
	/**
	 * Invokes the task immediately on the current thread
	 */
	public void execute() {
		isRunning = true;
		// If run() throws, isRunning stays true and the chained task is not started.
		run();
		isRunning = false;
		if(this.next != null) {
			this.next.start();
		}
	}
	
	/**
	 * Appends a task to the end of this task's chain
	 * @param next the task to chain
	 * @return a reference to this task
	 */
	public Task chain(Task next) {
		// Recurses to the tail of the chain, so a task is always appended last. Null is ignored.
		if(next != null) {
			if(this.next != null) {
				this.next.chain(next);
			} else {
				this.next = next;
			}
		}
		return this;
	}
	
	public Task getNext() {
		return next;
	}
	
	/**
	 * Walks to the last task and chains there.
	 */
	public void pushBack(Task enqueue) {
		Task current = this;
		while(current.next != null) {
			current = current.next;
		}
		current.chain(enqueue);
	}
	
	protected abstract void run();
	
	public void setExecutor(TaskExecutor handler) {
		this.executor = handler;
	}
	
	public TaskExecutor getTaskHandler() {
		return executor;
	}
	
	public synchronized boolean isRunning() {
		return isRunning;
	}
}
