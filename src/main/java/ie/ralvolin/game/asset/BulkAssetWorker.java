/*
 * Batch loading job that is started, then polled for completion and pending loads.
 */
package ie.ralvolin.game.asset;

public interface BulkAssetWorker {
    void start();

    boolean isFinished();

    int getPendingLoadCount();
}
