package ie.ralvolin.game.networking.message;

import ie.ralvolin.game.networking.core.utilities.Coded;
import ie.ralvolin.game.networking.routing.Address;

public class RequestError extends Message {

    /**
     * Enumeration of the standard reason codes for why a request may fail
     */
    public enum Reason implements Coded {
        /**
         * getCode supplies the value carried in a parcel. UNKNOWN is what deserialize falls back
         * to for a code not listed here.
         */
        UNKNOWN(-1),
        TIMEOUT(0),
        CONNECTION_ERROR(100),
        SERVER_ERROR(200),
        /**
         * When a request is made but the request comes from an unknown endpoint or an endpoint without sufficient permission
         * to make the request
         */
        NOT_AUTHORIZED(300),
        /**
         * If a request comes in with an address that cannot be handled
         */
        UNKNOWN_ADDRESS(400),
        USER(500);

        private int code;

        Reason(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }
    }

    private Reason reason;

    /**
     * Has no address and no authentication, so ReflectionAdapter routes it by the failed request's
     * class.
     */
    public RequestError(Reason reason) {
        super(null, false, Type.ERROR);
        this.reason = reason;
    }

    /**
     * reason stays null until the two-argument constructor or deserialize sets it.
     */
    public RequestError(Address address) {
        super(address);
    }

    public RequestError(Address address, Reason reason) {
        this(address);
        this.reason = reason;
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(parcel);
        // The reason is read after the base fields, so the writer must put it in that same
        // position.
        reason = parcel.getCode(Reason.values(), Reason.UNKNOWN);
    }

    public Reason getReason() {
        return reason;
    }
}
