/*
 * Keeps a heartbeat on the system stream and tells listeners when the connection goes idle,
 * resumes or times out. restartHeartbeat opens the stream if needed, sends a TimeoutConfig and
 * enters STARTING; an incoming TimeoutConfig, handled by onTimeoutConfig, stores the periods and
 * enters BEATING. pump must be called regularly: in BEATING it sends pings and drops to IDLE when
 * the idle timeout has passed without activity, and in IDLE it reports a timeout once the
 * disconnect timeout has also passed. onConnectionActivity brings IDLE back to BEATING, and
 * stopHeartbeat closes the stream and returns to DISCONNECTED.
 */
package ie.ralvolin.game.networking.core.system;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.core.system.message.Ping;
import ie.ralvolin.game.networking.core.system.message.Pong;
import ie.ralvolin.game.networking.core.system.message.TimeoutConfig;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.ReflectionAdapter;

public class Hummingbird extends Publisher<Hummingbird.Listener> implements ReflectionAdapter.Receiver {
    public static final String TAG = "Hummingbird";

    @Override
    public void onConnectionLost(MessageStream stream) {
        stopHeartbeat();
    }

    @Override
    public void onDisconnect(MessageStream stream) {
        stopHeartbeat();
    }

    @Override
    public void onConnectionIdle(MessageStream stream) {
        // Do nothing
    }

    @Override
    public void onConnectionResumed(MessageStream stream) {
        // Do nothing
    }

    public void restartHeartbeat() {
        // The stream is created lazily and attached to the adapter, which was built without one.
        if (stream == null) {
            stream = Sloth.getInstance().newStream(SystemMessageMap.Endpoint);
            adapter.setStream(stream);
        }

        // Restarting from IDLE counts as a resumption, so listeners hear onConnectionResumed
        // before the new configuration is sent.
        if (state == State.IDLE) {
            for (Listener listener : getListeners()) {
                listener.onConnectionResumed();
            }
        }

        stream.send(new TimeoutConfig());
        state = State.STARTING;
    }

    public void stopHeartbeat() {
        if (stream != null) {
            stream.close();
            stream = null;
        }

        state = State.DISCONNECTED;
    }

    public void pump() {
        switch (state) {
            case BEATING:
                long currentTime = System.nanoTime();

                // Times are nanoseconds and config periods milliseconds, hence the factor 1000000;
                // with a 500 ms period a ping goes out once 500000000 ns have passed since the
                // last one, and a period of 0 or less disables pings.
                if (config.getPingPeriod() > 0 && lastPingSent + config.getPingPeriod() * 1000000L < currentTime) {
                    stream.send(PING);
                    lastPingSent = currentTime;
                }

                // config is non-null here because BEATING is reached only from onTimeoutConfig or
                // from IDLE, which itself follows BEATING.
                if (connectionIsIdle()) {
                    state = State.IDLE;
                    for (Listener listener : getListeners()) {
                        listener.onConnectionIdle();
                    }
                }
                break;

            case IDLE:
                // State is not changed, so listeners are told again on each pump until something
                // such as stopHeartbeat leaves IDLE.
                if (!connectionIsAlive()) {
                    for (Listener listener : getListeners()) {
                        listener.onConnectionTimeout();
                    }
                }

                break;

            default:
                break;
        }
    }

    public void onConnectionActivity() {
        switch (state) {
            // No break: after resuming, control falls into BEATING so the activity time is
            // recorded too.
            case IDLE:
                state = State.BEATING;
                for (Listener listener : getListeners()) {
                    listener.onConnectionResumed();
                }
            case BEATING:
                lastActivity = System.nanoTime();
                break;
            default:
                break;
        }
    }

    public boolean connectionIsIdle() {
        // && binds tighter than ||, so this is IDLE, or a positive idle timeout that has expired;
        // with 3000 ms and last activity 4 s ago it returns true.
        return state == State.IDLE || (config.getIdleTimeout() > 0) && ((lastActivity + config.getIdleTimeout() * 1000000L) < System.nanoTime());
    }

    public boolean connectionIsAlive() {
        // A missing config or a non-positive disconnect timeout means only DISCONNECTED ends the
        // connection.
        return state != State.DISCONNECTED && (config == null || config.getDisconnectTimeout() <= 0 || (lastActivity + config.getDisconnectTimeout() * 1000000L) >= System.nanoTime());
    }

    public void onTimeoutConfig(MessageStream stream, TimeoutConfig message) {
        this.config = message;

        Logger.info(TAG, "New timeout configuration - " +
                "ping period " + message.getPingPeriod() + "ms, " +
                "idle timeout " + message.getIdleTimeout() + "ms, " +
                "disconnect timeout " + message.getDisconnectTimeout() + "ms");

        // Only the first configuration after restartHeartbeat starts beating and resets
        // lastActivity; later ones just replace the periods.
        if (state == State.STARTING) {
            state = State.BEATING;
            lastActivity = System.nanoTime();
        }
    }

    public void onPing(MessageStream stream, Ping message) {
        stream.send(PONG);
    }

    public void onPong(MessageStream stream, Pong message) {
        //Purposefully empty
    }

    public interface Listener {
        void onConnectionIdle();

        void onConnectionResumed();

        void onConnectionTimeout();
    }

    /**
     * The same Ping and Pong instances are reused for every send.
     */
    protected final static Ping PING = new Ping();
    protected final static Pong PONG = new Pong();

    protected TimeoutConfig config;

    protected MessageStream stream;
    protected ReflectionAdapter adapter;

    protected long lastActivity;
    protected long lastPingSent;

    /**
     * restartHeartbeat is the only method that moves state out of DISCONNECTED.
     */
    protected Hummingbird.State state = State.DISCONNECTED;

    protected enum State {
        DISCONNECTED,
        STARTING,
        BEATING,
        IDLE
    }

    public Hummingbird() {
        adapter = new ReflectionAdapter(this, (MessageStream) null);
    }
}
