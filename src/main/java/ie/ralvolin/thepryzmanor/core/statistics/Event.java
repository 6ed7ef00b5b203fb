/*
 * Holds one named measurement: its value, the time it was triggered, in epoch milliseconds, and
 * whether it is a count or a timer. Counter and Timer create these, Recorder stores and streams
 * them, and EventSubmissionRequest turns them into JSON using the type's numeric code.
 */
package ie.ralvolin.thepryzmanor.core.statistics;

import ie.ralvolin.game.networking.core.utilities.Coded;

public class Event {
    private long   trigger;
    private long   value;
    private String name;
    private Type   type;

    /**
     * With only a name, trigger and value stay 0 and type stays null until the setters are called.
     */
    public Event(String name) {
        this.name = name;
    }

    /**
     * This stamps the trigger time with the current clock, for example 5000 when currentTimeMillis
     * returns 5000.
     */
    public Event(String name, long value, Type type) {
        this(name, System.currentTimeMillis(), value, type);
    }

    public Event(String name, long trigger, long value, Type type) {
        this.name    = name;
        this.trigger = trigger;
        this.value   = value;
        this.type    = type;
    }

    public long getTriggerTime() {
        return trigger;
    }

    public void setTriggerTime(long time) {
        trigger = time;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /**
     * getCode supplies the number written into submissions: 0 for COUNT and 1 for TIMER.
     */
    public enum Type implements Coded {
        COUNT(0), // Simple counter.
        TIMER(1); // Measured in milli-seconds.

        private int code;

        Type(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }
    }
}
