/*
 * Drives one non-blocking connection attempt through a small state machine. connect resets to
 * IDLE, records the target and calls connectNext, which starts a TCP attempt from IDLE and marks
 * FAILED from any other state. pump must then be called repeatedly: it finishes the pending
 * connect and moves to CONNECTED when the channel reports it. On timeout or channel disconnection
 * it falls through to connectNext, which ends in FAILED because TCP is the only step after IDLE.
 */
package ie.ralvolin.game.networking.core.channel;

import java.io.IOException;
import java.net.InetAddress;

public class ChannelFactory {
    public enum State {
        IDLE,
        ATTEMPT_TCP,
        CONNECTED,
        FAILED
    }

    private State state = State.IDLE;
    private InetAddress address;
    private int port;

    private Channel channel;

    /**
     * Timeout in seconds, compared against connectStart, which is System.nanoTime divided by 1e9;
     * with timeout 5 and a start of 100.0, pump gives up once now exceeds 105.0.
     */
    private float timeout;
    private double connectStart;

    public ChannelFactory(float timeout) {
        this.timeout = timeout;
    }

    public void connect(InetAddress address, int port) {
        state = State.IDLE;
        this.address = address;
        this.port = port;

        // Start Connection Attempt
        connectNext();
    }

    protected void connectTCP() {
        connectStart = System.nanoTime() / 1e9;

        try {
            channel = new TCPSocketChannel();
            channel.connect(address, port);

            // Set only when connect did not throw; the channel may already report CONNECTED, which
            // the next pump picks up through getState.
            state = State.ATTEMPT_TCP;
        } catch (IOException e) {
            channel = null;

            state = State.FAILED;
        }
    }

    public void pump() {
        // Only a pending attempt has anything to drive, so a null channel or any settled state
        // makes pump a no-op.
        if (channel == null || state == State.IDLE || state == State.CONNECTED || state == State.FAILED) {
            return;
        }

        double now = System.nanoTime() / 1e9;
        if (now - connectStart > timeout) {
            //Fallthrough
            connectNext();
            return;
        }

        channel.finishConnecting();

        if (channel.getState() == Channel.State.CONNECTED) {
            state = State.CONNECTED;
        }
        else if (channel.getState() == Channel.State.DISCONNECTED) {
            //Fallthrough
            connectNext();
        }
    }

    protected void connectNext() {
        connectStart = System.nanoTime() / 1e9;

        // Since connectTCP always leaves ATTEMPT_TCP or FAILED, a second call here lands in
        // default and ends the attempt as FAILED.
        switch (state) {
            case IDLE:
                connectTCP();
                break;
            default:
                state = State.FAILED;
                break;
        }
    }

    public State getState() {
        return state;
    }

    public Channel getChannel() {
        return channel;
    }

    public float getTimeout() {
        return timeout;
    }

    public void setTimeout(float timeout) {
        this.timeout = timeout;
    }
}
