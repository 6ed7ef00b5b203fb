/*
 * Carries the heartbeat timing that Hummingbird applies: ping period, idle timeout and disconnect
 * timeout, which it reads as milliseconds. An instance built here keeps all three at zero, and
 * Hummingbird treats zero as disabling that check.
 */
package ie.ralvolin.game.networking.core.system.message;

import ie.ralvolin.game.networking.core.system.SystemMessageMap;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

public class TimeoutConfig extends Message {
    protected int pingPeriod;
    protected int idleTimeout;
    protected int disconnectTimeout;

    public TimeoutConfig() {
        super(SystemMessageMap.TIMEOUT_CONFIG.getAddress());
    }

    @Override
    public void deserialize(Parcel parcel) throws FieldTypeMismatchException, ParcelUnderflowException {
        super.deserialize(parcel);

        // The three ints follow the base fields in this fixed order, so the sender must write them
        // in the same order.
        this.pingPeriod = parcel.getInt();
        this.idleTimeout = parcel.getInt();
        this.disconnectTimeout = parcel.getInt();
    }

    public int getPingPeriod() {
        return pingPeriod;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public int getDisconnectTimeout() {
        return disconnectTimeout;
    }
}
