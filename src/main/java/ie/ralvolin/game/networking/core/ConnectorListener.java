/*
 * Callbacks a Connector fires as its state changes; parcelReceived gets each incoming parcel
 * during pump, without the connector passed.
 */
package ie.ralvolin.game.networking.core;

import ie.ralvolin.game.networking.message.Parcel;

/**
 * The {@link Connector}'s listener interface.
 */
public interface ConnectorListener {

    void connected(Connector connector);

    void willDisconnect(Connector connector);

    void disconnected(Connector connector);

    void parcelReceived(Parcel parcel);

    void connectionFailed(Connector connector);

    void connectionLost(Connector connector);

    void connectionReestablished(Connector connector);

}
