/*
 * Measures elapsed milliseconds from a start point. check produces a TIMER Event, and record
 * passes that event to the owning Recorder.
 */
package ie.ralvolin.thepryzmanor.core.statistics;

public class Timer {
    private long   start;
    private String name;

    private Recorder recorder;

    protected Timer(Recorder recorder, String name) {
    	this.recorder = recorder;
        this.name = name;

        this.start = System.currentTimeMillis();
    }

    /**
     * Restarts the measurement; creation already set a start time, so calling this is optional.
     */
    public void start() {
        start = System.currentTimeMillis();
    }

    /**
     * The timer keeps running; with start at 1000 and the clock at 1250 the value is 250.
     */
    public Event check() {
        return new Event(name, start, (System.currentTimeMillis() - start), Event.Type.TIMER);
    }

    public void record() {
        recorder.add(check());
    }
}
