/*
 * Component that counts down from a millisecond amount measured against System.nanoTime. It calls
 * handleUpdate at most once per update interval, and when time runs out it notifies the listener
 * and disables itself. init sets the amount and renders it at once; start records the start time
 * and turns on updates; stop stores the time left, so a later start() continues from it.
 */
package ie.ralvolin.thepryzmanor.core.controller;

import ie.ralvolin.game.component.Component;
import ie.ralvolin.game.component.IComponentManager;

import java.util.Date;

public class CountdownController extends Component {

    public interface Listener {
        void onTargetTimeReached(CountdownController controller);
    }

    private final static double DEFAULT_UPDATE_INTERVAL = 1.0;

    private long countdownMillis, startNanos;
    private double updateInterval, accumulator;
    private Listener listener;
    private boolean paused;

    public CountdownController(IComponentManager manager) {
        this(manager, DEFAULT_UPDATE_INTERVAL);
    }

    public CountdownController(IComponentManager manager, double updateInterval) {
        // Created disabled, so updates begin only after start.
        super(manager, false);
        paused = false;
        this.updateInterval = updateInterval;
    }

    public void init(long countdownMillis) {
        this.countdownMillis = countdownMillis;
        handleUpdate(countdownMillis);
    }

    public void start() {
        startNanos = System.nanoTime();
        setEnabled(true);
    }

    public void start(long countdownMillis) {
        init(countdownMillis);
        start();
    }

    public void start(Date target) {
        // A target in the past gives a negative amount, which ends the countdown on the first
        // tick.
        start(target.getTime() - System.currentTimeMillis());
    }

    public void pause() {
        // Pausing only skips update callbacks. The clock is not stopped, so getTimeLeft keeps
        // falling while paused.
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public long stop() {
        countdownMillis = getTimeLeft();
        setEnabled(false);
        return countdownMillis;
    }

    public long getTimeLeft() {
        // While running, elapsed nanoseconds are turned into milliseconds and subtracted. With
        // 10000 ms set and 2.5 s elapsed, this returns 7500.
        return (isEnabled() ?
                countdownMillis - ((System.nanoTime() - startNanos) / 1000000) :
                countdownMillis);
    }

    protected void handleUpdate(long millisLeft) { }

    @Override
    public boolean update(double delta) {
        boolean updated = false;
        if(!paused) {
            accumulator += delta;
            // Deltas add up until the interval is reached. The accumulator is then reset to 0
            // rather than keeping the remainder.
            if (accumulator >= updateInterval) {
                long millisLeft = getTimeLeft();
                handleUpdate(millisLeft);
                if (millisLeft <= 0) {
                    // Notify listener
                    if (listener != null) {
                        listener.onTargetTimeReached(this);
                    }
                    // Disable self updating
                    setEnabled(false);
                    // Zeroing it makes getTimeLeft return 0 once the controller is disabled.
                    countdownMillis = 0;
                }
                accumulator = 0;
                updated = true;
            }
        }
        return updated;
    }

    public CountdownController setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

}
