package ie.ralvolin.game.networking.message;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.core.utilities.Coded;
import ie.ralvolin.game.networking.core.utilities.Decoder;
import ie.ralvolin.game.networking.routing.Address;

public class Message implements Serializable {

    private Address address;

    private boolean authentication;

    private Type type;

    private int streamID;

    private int sequenceNumber;

    /**
     * Constructs a Message with the given Address
     *
     * @param address Address of this Message
     */
    public Message(Address address) {
        this(address, true);
    }

    /**
     * Constructs a Message with parameterized Authentication
     *
     * @param address        Address of this Message
     * @param authentication Does this Message Require Authentication
     */
    public Message(Address address, boolean authentication) {
        this(address, authentication, Type.ONE_WAY);
    }

    /**
     * Constructs a Message with the given Address, Authentication and Type
     *
     * @param address        Address of this Message
     * @param authentication Does this Message Require Authentication
     * @param type           Type of this Message
     */
    public Message(Address address, boolean authentication, Type type) {
        this.address = address;
        this.authentication = authentication;
        this.type = type;
    }

    /**
     * Constructs a Message for the given Endpoint and Command
     *
     * @param endpoint Endpoint Value for Message Address
     * @param command  Command Value for Message Address
     */
    public Message(int endpoint, int command) {
        this(new Address(endpoint, command));
    }

    /**
     * Serialize Models into the Parcel
     *
     * @param parcel Parcel to put data
     * @throws ParcelOverflowException Occurs when Buffer is full
     */
    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {

    }

    /**
     * Initialize Models from the Parcel
     *
     * @param parcel Parcel to get data from
     * @throws FieldTypeMismatchException Occurs when an encoded field has an unexpected type
     * @throws ParcelUnderflowException   Occurs when Buffer has too little data
     */
    @Override
    public void deserialize(Parcel parcel) throws FieldTypeMismatchException, ParcelUnderflowException {

    }

    public boolean requiresAuthentication() {
        return authentication;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setType(int typeCode) {
        this.type = Decoder.decode(Type.values(), typeCode, Type.UNKNOWN);
    }

    public int getStreamID() {
        return streamID;
    }

    public void setStreamID(int id) {
        streamID = id;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public enum Type implements  Coded {
        UNKNOWN(-1),
        ONE_WAY(0),
        REQUEST(1),
        RESPONSE(2),
        ERROR(3);

        private int code;

        Type(int c) {
            code = c;
        }

        @Override
        public int getCode() {
            return code;
        }
    }
}
