package ie.ralvolin.game.core.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A basic Background Task Executor which can be used to asynchronously start Tasks. This executor
 * is basically a thread pool that you push tasks to.
 */
public class BackgroundTaskExecutor implements TaskExecutor {
	/**
	 * Created lazily by getInstance() and reset by shutdown(), so the next getInstance() builds a
	 * fresh pool.
	 */
	private static BackgroundTaskExecutor instance = null;
	
	/**
	 * Three worker threads unless a count is given.
	 */
	private static final int DEFAULT_THREAD_POOL_SIZE = 3;
	
	private final ExecutorService threadPool;
	
	public BackgroundTaskExecutor() {
		threadPool = Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
	}
	
	public BackgroundTaskExecutor(int threads) {
		threadPool = Executors.newFixedThreadPool(threads);
	}
	
	@Override
	public void start(final Task task) {
		synchronized(threadPool) {
			// The lock keeps this check and execute() atomic against shutdown(). Tasks started
			// after shutdown are dropped without running.
			if(!threadPool.isShutdown()) {
				threadPool.execute(new Runnable() {
					@Override
					public void run() {
						task.execute();
					}
				});
			}
		}
	}

	public static BackgroundTaskExecutor getInstance() {
		if(instance == null) {
			instance = new BackgroundTaskExecutor();
		}
		return instance;
	}
	
	public void shutdown() {
		synchronized(threadPool) {
			threadPool.shutdown();
		}
		// Only shutting down the shared instance clears it.
		if(instance == this) {
			instance = null;
		}
	}
}
