package ie.ralvolin.game.networking.core;

public interface ConnectorOptions {

    boolean shouldReconnect();

    /**
     * Connector counts the immediate first reconnect try toward this limit.
     */
    int reconnectAttempts();

    /**
     * Returns the reconnect delay between connection attempts.
     *
     * @param attempt the attempt number
     * @return the delay in seconds to wait until next connection attempt
     *
     * @see BasicConnectorOptions
     */
    float reconnectDelay(int attempt);

}
