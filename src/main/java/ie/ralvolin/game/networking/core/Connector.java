/*
 * Manages one network connection through a state machine driven by pump and by Channel callbacks.
 * connect asks a ChannelFactory to open a channel; each pump then either advances the factory
 * until it yields a channel or fails, or drains received parcels to listeners. When a live channel
 * is lost, the options decide whether the factory is retried with growing delays or listeners are
 * told the connection is gone. Sends pack messages into channel parcels and succeed only while
 * CONNECTED; pump must be called regularly for connecting, reconnecting and receiving to progress.
 */
package ie.ralvolin.game.networking.core;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.game.networking.core.channel.Channel;
import ie.ralvolin.game.networking.core.channel.ChannelFactory;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;

import java.net.InetAddress;
import java.util.List;
import java.util.Queue;

/**
 * The connector class is used to manage and maintain network connections
 * between two {@link Endpoint}s.
 *
 */
public class Connector extends Publisher<ConnectorListener> implements Channel.Listener {

    /**
     * Timeout handed to the ChannelFactory for each connection attempt it makes.
     */
    public static final float DEFAULT_CHANNEL_CONNECT_TIMEOUT = 10f;

    public static final String TAG = "Connector";

    /**
     * Starts DISCONNECTED; CONNECTING and RECONNECTING are advanced by pump, CONNECTED by factory
     * success or the channel callback.
     */
    public enum State {
        CONNECTING, RECONNECTING,
        CONNECTED, DISCONNECTING,
        DISCONNECTED
    }

    private State state;
    private Channel channel;
    private ChannelFactory factory;
    private InetAddress address;
    private int port;
    private ConnectorOptions options;
    /**
     * Attempts made in the current reconnect cycle, reset to 1 when a live connection is lost.
     */
    private int connectionAttempts;
    /**
     * System.nanoTime value of the last reconnect attempt, used to measure the wait before the
     * next one.
     */
    private double lastReconnect;

    public Connector(ConnectorOptions options) {
        this.state = State.DISCONNECTED;
        this.options = options;

        this.factory = new ChannelFactory(DEFAULT_CHANNEL_CONNECT_TIMEOUT);
    }

    /**
     * Ignored unless DISCONNECTED, so a second call while connecting or connected has no effect.
     */
    public void connect(InetAddress address, int port) {
        if ( this.state == State.DISCONNECTED) {
            this.state = State.CONNECTING;
            this.address = address;
            this.port = port;

            // Detaching before disconnecting keeps the old channel's callbacks from changing this
            // connector's state.
            if (this.channel != null) {
                this.channel.unregisterListener( this );
                this.channel.disconnect();
                this.channel = null;
            }

            this.factory.connect( address, port );
        }
    }

    /**
     * Returns false without sending if not CONNECTED; otherwise packs messages in queue order,
     * removing each only once it fits.
     */
    public boolean send(Queue<Message> messages) {
        boolean result = false;
        if ( this.state == State.CONNECTED) {

            Parcel parcel = this.channel.getParcel();
            Message failed = null;
            // Also stops if state leaves CONNECTED mid-loop, leaving unsent messages queued.
            while ( state == State.CONNECTED && messages.size() > 0 ) {
                Message message = messages.peek();
                try {
                    parcel.putMessage( message );
                    messages.poll();
                } catch ( ParcelOverflowException ex ) {
                    // A message that overflows the fresh parcel right after its first overflow
                    // cannot fit at all, so sending aborts and it stays queued.
                    if (message == failed) {
                        Logger.wtf( TAG,
                                "Parcel Overflowed on Same Message Twice: " + message.getClass().getSimpleName() );
                        return false;
                    } else {
                        failed = message;
                    }
                    this.channel.send( parcel );
                    parcel = this.channel.getParcel();
                }
            }

            // Sends the last partly filled parcel.
            if (parcel.hasRemaining()) {
                this.channel.send( parcel );
            }

            result = true;
        }
        return result;
    }

    /**
     * Each message goes in its own parcel; one too large for a parcel is logged and reported as
     * false.
     */
    public boolean send(Message message) {
        boolean result = false;
        if ( this.state == State.CONNECTED) {
            if ( this.state == State.CONNECTED ) {
                Parcel parcel = this.channel.getParcel();
                try {
                    parcel.putMessage( message );
                } catch ( ParcelOverflowException ex ) {
                    Logger.wtf( TAG,
                            "Parcel Overflow While Sending Single Message of Type " +
                                    message.getClass().getSimpleName() );
                    return false;
                }
                this.channel.send( parcel );
            }

            result = true;
        }

        return result;
    }

    /**
     * Does not change state itself; state follows the channel's willDisconnect and disconnected
     * callbacks.
     */
    public void disconnect() {
        if (this.channel != null) {
            this.channel.disconnect();
            this.channel = null;
        }
    }

    /**
     * Like disconnect but kills the channel.
     */
    public void dropConnection() {
        if (this.channel != null ) {
            this.channel.kill();
            this.channel = null;
        }
    }

    /**
     * No work in DISCONNECTING or DISCONNECTED.
     */
    public void pump() {
        if (this.state == State.CONNECTING || this.state == State.RECONNECTING) {
            pumpFactory();
        } else if (this.state == State.CONNECTED) {
            pumpChannel();
        }
    }

    private void pumpFactory() {
        // pump factory, and check status every cycle
        this.factory.pump();
        if (this.factory.getState() == ChannelFactory.State.CONNECTED) {
            this.channel = this.factory.getChannel();
            this.channel.registerListener( this );

            // Captured before state is overwritten so listeners get connectionReestablished after
            // a reconnect rather than connected.
            boolean reconnecting = false;
            if (this.state == State.RECONNECTING) {
                reconnecting = true;
            }

            this.state = State.CONNECTED;

            if ( reconnecting ) {
                for (int i = 0; i < getListeners().size(); i++) {
                    getListener( i ).connectionReestablished( this );
                }
            } else {
                for (int i = 0; i < getListeners().size(); i++) {
                    getListener(i).connected(this);
                }
            }

        } else if (this.factory.getState() == ChannelFactory.State.FAILED) {
            // Routes factory failure through the same retry logic as a channel failure.
            this.connectionFailed( null );
        }
    }

    /**
     * Delivers every parcel the channel has ready to each listener, in order.
     */
    private void pumpChannel() {
        List<ConnectorListener> listeners = getListeners();
        // Rechecks state because a listener handling a parcel may disconnect.
        while ( state == State.CONNECTED) {
            Parcel parcel = this.channel.receive();
            if (parcel != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get( i ).parcelReceived(parcel);
                }
            } else {
                break;
            }
        }
    }

    public State getState() {
        return this.state;
    }

    /**
     * False whenever not CONNECTED, so the channel is only queried when it exists.
     */
    public boolean supportsHeartbeat() throws IllegalStateException {
        if ( this.state == State.CONNECTED ) {
            return this.channel.supportsHeartbeat();
        }

        return false;
    }

    /**
     * Listener count is fixed before the loop, so listeners added during dispatch are not called
     * this time.
     */
    @Override
    public void connected(Channel channel) {
        this.state = State.CONNECTED;

        List<ConnectorListener> listeners = getListeners();
        for (int i = 0, length = listeners.size(); i < length; i++) {
            listeners.get(i).connected(this);
        }

    }

    /**
     * With BasicConnectorOptions(true, 3, 2f), after a loss attempt 1 fails: wait 2 s, attempt 2;
     * it fails: wait reconnectDelay(2) = 4 s, attempt 3; it fails: 3 >= 3, so state becomes
     * DISCONNECTED and listeners get connectionLost.
     */
    @Override
    public void connectionFailed(Channel channel) {
        List<ConnectorListener> listeners = getListeners();
        if ( this.state == State.RECONNECTING && this.connectionAttempts < this.options.reconnectAttempts()) {
            // Elapsed nanoseconds divided by 1e9 give seconds; until the delay passes nothing is
            // retried and a later failure report checks again.
            if ( (System.nanoTime() - this.lastReconnect) / 1e9 < this.options.reconnectDelay( this.connectionAttempts ) ) {
                Logger.debug( TAG, "Reconnecting - Waiting for Reconnect Delay to elapse ( " +
                        (System.nanoTime() - this.lastReconnect) / 1e9 + " / " + this.options.reconnectDelay( this.connectionAttempts ));
            } else {
                this.lastReconnect = System.nanoTime();
                this.connectionAttempts++;

                Logger.debug( TAG, "Connection Attempt Failed, Re-Attempting (" + " " + this.connectionAttempts +
                        " / " + this.options.reconnectAttempts() + " )" );
                this.factory.connect( this.address, this.port );
            }
        } else if ( this.state == State.RECONNECTING && this.connectionAttempts >= this.options.reconnectAttempts()) {
            this.state = State.DISCONNECTED;

            Logger.info( TAG, "Reconnect Attempt Limit Reached, Aborting" );

            for (int i = 0, length = listeners.size(); i < length; i++) {
                listeners.get(i).connectionLost(this);
            }
        } else {
            this.state = State.DISCONNECTED;
            Logger.info( TAG, "Connection to Server Lost, Connector Options Specify no Reconnect Strategy, Aborting..." );

            for (int i = 0, length = listeners.size(); i < length; i++) {
                listeners.get(i).connectionFailed(this);
            }
        }


    }

    /**
     * With reconnect enabled listeners are not told yet; they hear connectionReestablished on
     * success or connectionLost when attempts run out.
     */
    @Override
    public void connectionLost(Channel channel) {
        List<ConnectorListener> listeners = getListeners();
        if (this.options.shouldReconnect()) {
            this.state = State.RECONNECTING;
            this.connectionAttempts = 1;
            this.lastReconnect = System.nanoTime();
            this.factory.connect(this.address, this.port);
        } else {
            this.state = State.DISCONNECTED;

            for (int i = 0, length = listeners.size(); i < length; i++) {
                listeners.get(i).connectionLost(this);
            }
        }
    }

    /**
     * Moves to DISCONNECTING, which stops sends and pumping, before listeners are notified.
     */
    @Override
    public void willDisconnect(Channel channel) {
        this.state = State.DISCONNECTING;

        List<ConnectorListener> listeners = getListeners();
        for (int i = 0, length = listeners.size(); i < length; i++) {
            listeners.get(i).willDisconnect(this);
        }
    }

    /**
     * Final state change; connect is accepted again after this.
     */
    @Override
    public void disconnected(Channel channel) {
        this.state = State.DISCONNECTED;

        List<ConnectorListener> listeners = getListeners();
        for (int i = 0, length = listeners.size(); i < length; i++) {
            listeners.get(i).disconnected(this);
        }
    }


}
