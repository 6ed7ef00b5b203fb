/*
 * Accumulates an int tally under a name, starting from the time of creation or of the last reset.
 * record turns the tally into a COUNT Event and hands it to the owning Recorder.
 */
package ie.ralvolin.thepryzmanor.core.statistics;

public class Counter {
    private String name;
    private long   start;
    private int    count;

	private Recorder recorder;

    protected Counter(Recorder recorder, String name) {
        this.count = 0;

    	this.recorder = recorder;
        this.name = name;

        // This start time becomes the event's trigger time in toEvent.
        this.start = System.currentTimeMillis();
    }

    /**
     * Both the tally and the start time go back to their initial state, so the next recorded event
     * covers only the period after this call.
     */
    public void reset() {
    	this.count = 0;
    	this.start = System.currentTimeMillis();
    }

    public void increment() {
    	count++;
    }

    public void add(int n) {
    	count += n;
    }

    public void decrement() {
    	count--;
    }


    public void subtract(int n) {
    	count -= n;
    }

    public int getCount() {
    	return count;
    }

    public void setCount(int count) {
    	this.count = count;
    }

    public Event toEvent() {
        return new Event(name, start, count, Event.Type.COUNT);
    }

    /**
     * The tally is not cleared, so a second call records the same count and start time again.
     */
    public void record() {
        recorder.add(toEvent());
    }
}
