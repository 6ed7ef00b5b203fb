package ie.ralvolin.game.networking.core;

/**
 * An implementation of {@link ConnectorOptions}.
 *
 * @see ConnectorOptions
 */
public class BasicConnectorOptions implements ConnectorOptions {

    private boolean shouldReconnect;
    private int reconnectAttempts;
    private float reconnectDelay;

    public BasicConnectorOptions(boolean shouldReconnect, int reconnectAttempts, float reconnectDelay) {
        this.shouldReconnect = shouldReconnect;
        this.reconnectAttempts = reconnectAttempts;
        this.reconnectDelay = reconnectDelay;
    }

    @Override
    public boolean shouldReconnect() {
        return shouldReconnect;
    }

    @Override
    public int reconnectAttempts() {
        return reconnectAttempts;
    }

    /**
     * {@inheritDoc}
     *
     *
     * The current implementation returns reconnect delay equal to specified by {@link #BasicConnectorOptions(boolean, int, float) }
     * multiplied by attempt, or the unmultiplied delay for attempts of zero or less.
     */
    @Override
    public float reconnectDelay(int attempt) {
        // Linear backoff. With a delay of 2.0: attempt 1 gives 2.0, attempt 3 gives 6.0, and
        // attempt 0 or less gives 2.0.
        return attempt <= 0? reconnectDelay : reconnectDelay * attempt;
    }

}
