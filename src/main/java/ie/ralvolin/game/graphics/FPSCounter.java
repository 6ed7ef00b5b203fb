/*
 * Counts logFrame calls; after each full second by System.nanoTime that count becomes what getFPS
 * returns (0 until then) and counting restarts.
 */
package ie.ralvolin.game.graphics;

public class FPSCounter {

    private long startTime = System.nanoTime();
    private int frameCount = 0;
    private int lastFPS = 0;

    public void logFrame() {
        long currentTime = System.nanoTime();
        frameCount++;

        if (currentTime - startTime >= 1000000000) {
            lastFPS = frameCount;
            frameCount = 0;
            startTime = currentTime;
        }
    }

    public int getFPS() {
        return lastFPS;
    }
}
