/*
 * Reads and writes game network messages in one ByteBuffer as a big-endian binary stream. The
 * buffer starts with a 4-byte parcel size, then a run of messages. Each message is an 18-byte
 * header (payload size, endpoint, command, type, stream ID, sequence number) followed by payload
 * fields that each begin with a one-byte type tag. Writers call putMessage, and the message
 * serializes itself by calling back into the put methods. Readers call compose to index where
 * messages start, then use peekAddress or peekType, getMessage and next while hasRemaining is
 * true. All of these share the buffer position, the list of message start offsets and the current
 * message index.
 */
package ie.ralvolin.game.networking.message;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.DependencyInjector;
import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.core.utilities.Coded;
import ie.ralvolin.game.networking.core.utilities.Decoder;
import ie.ralvolin.game.networking.routing.Address;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BinaryParcel implements Parcel {

    /**
     * Header width traced field by field: 4 size + 2 endpoint + 2 command + 2 type + 4 stream ID +
     * 4 sequence number = 18 bytes.
     */
    public static final int HEADER_SIZE = 18;
    public static final int SIZE_OFFSET = 0;
    /**
     * Equals 4, the width of an int; used both as the width of the parcel size slot that rewind
     * skips and as the width of each per-message size slot.
     */
    public static final int DATA_OFFSET = Integer.SIZE / 8;
    /**
     * One-byte tags that precede every field; readers treat TYPE_NULL as an absent value, which
     * the defaulting getters turn into their default.
     */
    private static final byte TYPE_NULL = 0;
    private static final byte TYPE_BOOLEAN = 1;
    private static final byte TYPE_INT = 2;
    private static final byte TYPE_FLOAT = 3;
    private static final byte TYPE_STRING = 4;
    private static final byte TYPE_LIST = 5;
    private static final byte TYPE_OBJECT = 6;
    private static final String ENCODING_CHARSET = "UTF-8";
    private static final String TAG = "Binary Parcel";
    private ByteBuffer buffer;
    /**
     * Start offsets of each message, filled by compose when reading or by putMessage when writing;
     * next jumps between them.
     */
    private List<Integer> positions = new ArrayList<>();
    /**
     * Index into positions of the message currently being read; reset to 0 by rewind.
     */
    private int messageIndex = 0;

    public BinaryParcel(ByteBuffer buffer) {
        assert buffer != null;
        // Sets big-endian order on the caller's buffer object itself, so both ends agree on
        // multi-byte values whatever the platform order.
        buffer.order(ByteOrder.BIG_ENDIAN);
        this.buffer = buffer;
    }

    /**
     * Scans forward from just after the parcel size and records where each message starts, jumping
     * from header to header by its size field: a message at offset 4 with payload size 10 puts the
     * next one at 4 + 18 + 10 = 32. The scan stops at a negative size, at a jump beyond the limit
     * (position throws IllegalArgumentException) or when fewer than 4 bytes remain.
     */
    public void compose() {
        rewind();
        try {
            positions.clear();
            int position = buffer.position();
            int size = buffer.getInt();
            while (size >= 0) {
                positions.add(position);
                ((Buffer) buffer).position(position + HEADER_SIZE + size);
                position = buffer.position();
                size = buffer.getInt();
            }
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            // End of Buffer
        }

        // Leaves the position at the first message so reading can begin without another call.
        rewind();
    }

    /**
     * Records the message start, reserves 4 bytes for its size, writes the rest of the header,
     * lets the message write its payload through this parcel, then back-fills the size. The size
     * counts payload bytes only, excluding the 18-byte header, which is what compose and
     * HEADER_SIZE assume.
     */
    @Override
    public void putMessage(ie.ralvolin.game.networking.message.Message message) throws ParcelOverflowException {
        assert message != null;
        assert message.getAddress() != null;

        positions.add(buffer.position());

        int sizeOffset = buffer.position();
        ((Buffer) buffer).position(sizeOffset + DATA_OFFSET);
        try {
            buffer.putShort(message.getAddress().getEndpoint());
            buffer.putShort(message.getAddress().getCommand());
            buffer.putShort((short) message.getType().getCode());
            buffer.putInt(message.getStreamID());
            buffer.putInt(message.getSequenceNumber());
            int messageStart = buffer.position();
            message.serialize(this);
            // Absolute write, so the position stays at the end of the payload, ready for the next
            // message.
            buffer.putInt(sizeOffset, buffer.position() - messageStart);
        } catch (BufferOverflowException e) {
            // Overflow anywhere in the header or payload surfaces as the parcel's checked
            // exception; bytes already written stay in the buffer.
            throw new ParcelOverflowException(e);
        }
    }

    @Override
    public void putBoolean(boolean value) throws ParcelOverflowException {
        try {
            buffer.put(TYPE_BOOLEAN);
            // One value byte, 1 for true and 0 for false; the boolean getters accept any non-zero
            // byte as true.
            buffer.put(value ? (byte) 1 : 0);
        } catch (BufferOverflowException e) {
            throw new ParcelOverflowException(e);
        }
    }

    @Override
    public void putInt(int value) throws ParcelOverflowException {
        try {
            buffer.put(TYPE_INT);
            buffer.putInt(value);
        } catch (BufferOverflowException e) {
            throw new ParcelOverflowException(e);
        }
    }

    @Override
    public void putFloat(float value) throws ParcelOverflowException {
        try {
            buffer.put(TYPE_FLOAT);
            buffer.putFloat(value);
        } catch (BufferOverflowException e) {
            throw new ParcelOverflowException(e);
        }
    }

    @Override
    public void putDate(Date date) throws ParcelOverflowException {
        try {
            // Written under the int tag, so on the wire a date looks like an int, and sub-second
            // precision is lost: 1500 ms is written as 1 and read back as 1000 ms.
            buffer.put(TYPE_INT);
            // Dates are encoded in seconds, matching getDate
            buffer.putInt((int) (date.getTime() / 1000L));
        } catch (BufferOverflowException e) {
            throw new ParcelOverflowException(e);
        }
    }

    @Override
    public void putString(String value) throws ParcelOverflowException {
        try {
            buffer.put(TYPE_STRING);
            byte[] data;
            try {
                data = value.getBytes(ENCODING_CHARSET);
            } catch (UnsupportedEncodingException e) {
                // Falls back to the platform default charset; getString makes the same fallback
                // when decoding.
                data = value.getBytes();
            }
            // The length prefix counts encoded bytes, not characters, so "é" contributes 2 to it
            // in UTF-8.
            buffer.putInt(data.length);
            buffer.put(data);
        } catch (BufferOverflowException e) {
            throw new ParcelOverflowException(e);
        }
    }

    /**
     * Writes the object tag, then a 4-byte slot, then the object's own fields. The slot is
     * back-filled with the byte length of those fields. Nested objects get their own tag and slot
     * because serialize calls back into these put methods.
     */
    @Override
    public <T extends Serializable> void putObject(T object) throws ParcelOverflowException {
        try {
            buffer.put(TYPE_OBJECT);
            int sizeOffset = buffer.position();
            ((Buffer) buffer).position(sizeOffset + DATA_OFFSET);
            int objectStart = buffer.position();
            object.serialize(this);
            // Absolute write, so the position stays after the object's fields.
            buffer.putInt(sizeOffset, buffer.position() - objectStart);
        } catch (BufferOverflowException e) {
            throw new ParcelOverflowException(e);
        }
    }

    /**
     * Writes the list tag, the element count, then each element as a full tagged int, so each
     * element takes 5 bytes: a 3-element list is 1 + 4 + 15 = 20 bytes.
     */
    @Override
    public void putIntList(List<Integer> list) throws ParcelOverflowException {
        try {
            buffer.put(TYPE_LIST);
            buffer.putInt(list.size());
            for (int i = 0; i < list.size(); ++i) {
                putInt(list.get(i));
            }
        } catch (BufferOverflowException e) {
            throw new ParcelOverflowException(e);
        }
    }

    @Override
    public void putFloatList(List<Float> list) throws ParcelOverflowException {
        try {
            buffer.put(TYPE_LIST);
            buffer.putInt(list.size());
            for (int i = 0; i < list.size(); ++i) {
                putFloat(list.get(i));
            }
        } catch (BufferOverflowException e) {
            throw new ParcelOverflowException(e);
        }
    }

    /**
     * Reserves a 4-byte slot right after the list tag, then writes the count and each tagged
     * string. The slot is back-filled with the bytes written after the count, so the count itself
     * is not included.
     */
    @Override
    public void putStringList(List<String> list) throws ParcelOverflowException {
        try {
            buffer.put(TYPE_LIST);
            int sizeOffset = buffer.position();
            ((Buffer) buffer).position(sizeOffset + DATA_OFFSET);
            buffer.putInt(list.size());
            int messageStart = buffer.position();
            for (int i = 0; i < list.size(); ++i) {
                putString(list.get(i));
            }
            buffer.putInt(sizeOffset, buffer.position() - messageStart);
        } catch (BufferOverflowException e) {
            throw new ParcelOverflowException(e);
        }
    }

    /**
     * Same layout as putStringList, with each element written by putObject, so every element
     * carries its own object tag and size slot. An empty list still writes the tag, the slot and a
     * zero count, 9 bytes in all.
     */
    @Override
    public void putList(List<? extends Serializable> list) throws ParcelOverflowException {
        try {
            buffer.put(TYPE_LIST);
            int sizeOffset = buffer.position();
            ((Buffer) buffer).position(sizeOffset + DATA_OFFSET);
            buffer.putInt(list.size());
            int messageStart = buffer.position();
            for (int i = 0; i < list.size(); ++i) {
                putObject(list.get(i));
            }
            buffer.putInt(sizeOffset, buffer.position() - messageStart);
        } catch (BufferOverflowException e) {
            throw new ParcelOverflowException(e);
        }
    }

    /**
     * Stores the coded value as a tagged int of its code, which getCode or getInt can read back.
     */
    @Override
    public <T extends Coded> void putCode(T code) throws ParcelOverflowException {
        putInt(code.getCode());
    }

    /**
     * Reads the address of the message at the current position without consuming it. The mark set
     * here replaces any earlier mark and is reset on both the success and failure paths, so the
     * position is unchanged afterwards. A negative size is treated as having no message left.
     */
    @Override
    public Address peekAddress() throws ParcelUnderflowException {
        ((Buffer) buffer).mark();
        short endpoint;
        short command;
        try {
            int size = buffer.getInt();
            if (size < 0) {
                throw new BufferUnderflowException();
            }
            endpoint = buffer.getShort();
            command = buffer.getShort();
        } catch (BufferUnderflowException e) {
            ((Buffer) buffer).reset();
            throw new ParcelUnderflowException(e);
        }

        ((Buffer) buffer).reset();
        return new Address(endpoint, command);
    }

    /**
     * Reads the type short by absolute index at position + 4 + 2 + 2 = position + 8, so neither
     * the position nor the mark changes.
     */
    @Override
    public short peekType() throws ParcelUnderflowException {
        try {
            return buffer.getShort(buffer.position() + DATA_OFFSET + Short.SIZE / 8 * 2);
        } catch (BufferUnderflowException e) {
            throw new ParcelUnderflowException(e);
        } catch (IndexOutOfBoundsException e) {
            throw new ParcelUnderflowException(new BufferUnderflowException());
        }
    }

    /**
     * Fills message with one header and, in most cases, its payload via deserialize. The size
     * field is only checked for sign. After return the position is wherever deserialize stopped,
     * so callers reach the next message with next rather than by relying on the payload having
     * been fully read.
     */
    @Override
    public void getMessage(ie.ralvolin.game.networking.message.Message message) throws ParcelUnderflowException, FieldTypeMismatchException {
        ((Buffer) buffer).mark();
        try {
            int size = buffer.getInt();
            if (size < 0) {
                throw new BufferUnderflowException();
            }

            message.setAddress(new Address(buffer.getShort(), buffer.getShort()));

            short type = buffer.getShort();
            // Captured before setType replaces the message's own type, because the payload
            // decision below compares the wire type with the type the caller's message already
            // had.
            short mType = (short) message.getType().getCode();
            message.setType(type);
            message.setStreamID(buffer.getInt());
            message.setSequenceNumber(buffer.getInt());

            // Error payloads are only read into messages that expect an error
            if (type != Message.Type.ERROR.getCode() || type == mType) {
                message.deserialize(this);
            }
        } catch (BufferUnderflowException e) {
            ((Buffer) buffer).reset();
            throw new ParcelUnderflowException(e);
        } catch (FieldTypeMismatchException e) {
            ((Buffer) buffer).reset();
            throw e;
        }
    }

    /**
     * Reads the object tag, then builds the object with its no-arg constructor and lets it read
     * its own fields in order. A TYPE_NULL tag yields null with only the tag consumed.
     */
    @Override
    public <T extends Serializable> T getObject(Class<T> type) throws ParcelUnderflowException, FieldTypeMismatchException {
        try {
            byte encodedType = buffer.get();
            if (encodedType == TYPE_NULL) {
                return null;
            }
            if (encodedType != TYPE_OBJECT) {
                throw new FieldTypeMismatchException(Serializable.class, encodedType);
            }
            T item = type.newInstance();
            item.deserialize(this);
            return item;
        } catch (BufferUnderflowException e) {
            ((Buffer) buffer).reset();
            throw new ParcelUnderflowException(e);
        } catch (InstantiationException e) {
            // Instantiation failures are logged and yield null, with the tag already consumed and
            // the object's bytes left unread.
            Logger.error(TAG, "Failed to Deserialize Serializable Object, Unable to Instantiate: " + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.error(TAG, "Failed to Deserialize Serializable Object, Unable to Instantiate: " + e.getMessage());
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T getConcreteObject(Class<T> type) throws ParcelUnderflowException, FieldTypeMismatchException {
        // Resolves the requested type to a registered implementation class. If none is found,
        // nothing is read, so this field's bytes are still at the current position.
        Class<? extends T> concrete = (Class<? extends T>) DependencyInjector.request(type);
        T object;
        if (concrete == null) {
            Logger.error(TAG, "Failed to Deserialize Serializable Object, No concrete class could be found for the " + type.getSimpleName() + " interface.");
            object = null;
        } else {
            object = getObject(concrete);
        }
        return object;
    }

    /**
     * Returns def for a TYPE_NULL tag after consuming only that one byte; any tag other than
     * boolean is a mismatch.
     */
    @Override
    public boolean getBoolean(boolean def) throws ParcelUnderflowException, FieldTypeMismatchException {
        try {
            byte type = buffer.get();
            switch (type) {
                case TYPE_NULL:
                    return def;
                case TYPE_BOOLEAN:
                    return (buffer.get() != 0);
                default:
                    throw new FieldTypeMismatchException(Boolean.class, type);
            }
        } catch (BufferUnderflowException e) {
            throw new ParcelUnderflowException(e);
        }
    }

    /**
     * Strict variant: a TYPE_NULL tag is reported as a mismatch instead of giving a default.
     */
    @Override
    public boolean getBoolean() throws ParcelUnderflowException, FieldTypeMismatchException {
        try {
            byte type = buffer.get();
            switch (type) {
                case TYPE_BOOLEAN:
                    return (buffer.get() != 0);
                default:
                    throw new FieldTypeMismatchException(Boolean.class, type);
            }
        } catch (BufferUnderflowException e) {
            throw new ParcelUnderflowException(e);
        }
    }

    /**
     * Reads a tagged 4-byte big-endian int; TYPE_NULL gives def after consuming one byte.
     */
    @Override
    public int getInt(int def) throws ParcelUnderflowException, FieldTypeMismatchException {
        try {
            byte type = buffer.get();
            switch (type) {
                case TYPE_NULL:
                    return def;
                case TYPE_INT:
                    return buffer.getInt();
                default:
                    throw new FieldTypeMismatchException(Integer.class, type);
            }
        } catch (BufferUnderflowException e) {
            throw new ParcelUnderflowException(e);
        }
    }

    /**
     * Requires the int tag; getIntList reads its elements with this, so a null element inside an
     * int list is a mismatch.
     */
    @Override
    public int getInt() throws ParcelUnderflowException, FieldTypeMismatchException {
        try {
            byte type = buffer.get();
            switch (type) {
                case TYPE_INT:
                    return buffer.getInt();
                default:
                    throw new FieldTypeMismatchException(Integer.class, type);
            }
        } catch (BufferUnderflowException e) {
            throw new ParcelUnderflowException(e);
        }
    }

    @Override
    public float getFloat(float def) throws ParcelUnderflowException, FieldTypeMismatchException {
        try {
            byte type = buffer.get();
            switch (type) {
                case TYPE_NULL:
                    return def;
                case TYPE_FLOAT:
                    return buffer.getFloat();
                default:
                    throw new FieldTypeMismatchException(Float.class, type);
            }
        } catch (BufferUnderflowException e) {
            throw new ParcelUnderflowException(e);
        }
    }

    /**
     * Requires the float tag; getFloatList reads its elements with this.
     */
    @Override
    public float getFloat() throws ParcelUnderflowException, FieldTypeMismatchException {
        try {
            byte type = buffer.get();
            switch (type) {
                case TYPE_FLOAT:
                    return buffer.getFloat();
                default:
                    throw new FieldTypeMismatchException(Float.class, type);
            }
        } catch (BufferUnderflowException e) {
            throw new ParcelUnderflowException(e);
        }
    }

    /**
     * Accepts only the int tag that putDate writes and scales seconds back to milliseconds;
     * mismatches name Integer because that is the encoded form.
     */
    @Override
    public Date getDate(Date date) throws ParcelUnderflowException, FieldTypeMismatchException {
        try {
            byte type = buffer.get();
            switch (type) {
                case TYPE_NULL:
                    return date;
                case TYPE_INT:
                    // Casting to long before multiplying keeps large values: 3,000,000 seconds
                    // gives 3,000,000,000 ms, which would overflow int arithmetic.
                    date = new Date((long) buffer.getInt() * 1000l);
                    break;
                default:
                    throw new FieldTypeMismatchException(Integer.class, type);
            }
        } catch (BufferUnderflowException e) {
            throw new ParcelUnderflowException(e);
        }
        return date;
    }

    /**
     * Same decoding without a default, so a TYPE_NULL tag is a mismatch here.
     */
    @Override
    public Date getDate() throws ParcelUnderflowException, FieldTypeMismatchException {
        try {
            byte type = buffer.get();
            Date date = null;
            switch (type) {
                case TYPE_INT:
                    date = new Date((long) buffer.getInt() * 1000l);
                    break;
                default:
                    throw new FieldTypeMismatchException(Integer.class, type);
            }
            return date;
        } catch (BufferUnderflowException e) {
            throw new ParcelUnderflowException(e);
        }
    }

    @Override
    public String getString(String def) throws ParcelUnderflowException, FieldTypeMismatchException {
        try {
            byte type = buffer.get();
            switch (type) {
                case TYPE_NULL:
                    return def;
                case TYPE_STRING:
                    break;
                default:
                    throw new FieldTypeMismatchException(String.class, type);
            }
            int stringLength = buffer.getInt();
            // Checking the length against the remaining bytes before allocating turns a corrupt
            // negative or oversized length into an underflow, instead of a
            // NegativeArraySizeException or a large allocation.
            if (stringLength < 0 || stringLength > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] string = new byte[stringLength];
            buffer.get(string, 0, stringLength);
            try {
                return new String(string, ENCODING_CHARSET);
            } catch (UnsupportedEncodingException e) {
                return new String(string);
            }
        } catch (BufferUnderflowException e) {
            throw new ParcelUnderflowException(e);
        }
    }

    /**
     * Unlike the other getters without a default, this one accepts TYPE_NULL and returns null.
     * getStringList relies on this, so null entries in a string list come back as nulls.
     */
    @Override
    public String getString() throws ParcelUnderflowException, FieldTypeMismatchException {
        try {
            byte type = buffer.get();
            String string;
            switch (type) {
                case TYPE_NULL:
                    string = null;
                    break;
                case TYPE_STRING:
                    int stringLength = buffer.getInt();
                    if (stringLength < 0 || stringLength > buffer.remaining()) {
                        throw new BufferUnderflowException();
                    }
                    byte[] string_data = new byte[stringLength];
                    buffer.get(string_data, 0, stringLength);
                    try {
                        string = new String(string_data, ENCODING_CHARSET);
                        break;
                    } catch (UnsupportedEncodingException e) {
                        string = new String(string_data);
                        break;
                    }
                default:
                    throw new FieldTypeMismatchException(String.class, type);
            }
            return string;
        } catch (BufferUnderflowException e) {
            throw new ParcelUnderflowException(e);
        }
    }

    /**
     * Reads a 4-byte count after the list tag, then that many tagged ints. TYPE_NULL yields null
     * rather than an empty list; a count of zero or less yields an empty list.
     */
    @Override
    public List<Integer> getIntList() throws ParcelUnderflowException, FieldTypeMismatchException {
        try {
            byte type = buffer.get();
            List<Integer> list;
            switch (type) {
                case TYPE_NULL:
                    list = null;
                    break;
                case TYPE_LIST:
                    int size = buffer.getInt();
                    list = new ArrayList<>();
                    for (int i = 0; i < size; ++i) {
                        list.add(getInt());
                    }
                    break;
                default:
                    throw new FieldTypeMismatchException(List.class, type);
            }
            return list;
        } catch (BufferUnderflowException e) {
            throw new ParcelUnderflowException(e);
        }
    }

    /**
     * Same shape as getIntList, with each element read as a tagged float.
     */
    @Override
    public List<Float> getFloatList() throws ParcelUnderflowException, FieldTypeMismatchException {
        try {
            byte type = buffer.get();
            List<Float> list;
            switch (type) {
                case TYPE_NULL:
                    list = null;
                    break;
                case TYPE_LIST:
                    int size = buffer.getInt();
                    list = new ArrayList<>();
                    for (int i = 0; i < size; ++i) {
                        list.add(getFloat());
                    }
                    break;
                default:
                    throw new FieldTypeMismatchException(List.class, type);
            }
            return list;
        } catch (BufferUnderflowException e) {
            throw new ParcelUnderflowException(e);
        }
    }

    /**
     * Treats the first int after the list tag as the element count, then reads that many strings
     * through getString.
     */
    @Override
    public List<String> getStringList() throws ParcelUnderflowException, FieldTypeMismatchException {
        try {
            byte type = buffer.get();
            List<String> list;
            switch (type) {
                case TYPE_NULL:
                    list = null;
                    break;
                case TYPE_LIST:
                    int size = buffer.getInt();
                    list = new ArrayList<>();
                    for (int i = 0; i < size; ++i) {
                        list.add(getString());
                    }
                    break;
                default:
                    throw new FieldTypeMismatchException(List.class, type);
            }
            return list;
        } catch (BufferUnderflowException e) {
            throw new ParcelUnderflowException(e);
        }
    }

    /**
     * Appends decoded elements to the caller's list instead of returning a new one; TYPE_NULL
     * leaves the list untouched.
     */
    @Override
    public <T extends Serializable> void getList(List<T> list, Class<T> elementType) throws ParcelUnderflowException, FieldTypeMismatchException {
        try {
            byte type = buffer.get();
            switch (type) {
                case TYPE_NULL:
                    break;
                case TYPE_LIST:
                    int listSize = buffer.getInt();
                    for (int i = 0; i < listSize; ++i) {
                        T serializable = getObject(elementType);
                        if (serializable == null) {
                            // Stops at the first null element, such as a TYPE_NULL entry or an
                            // instantiation failure, leaving the rest of the list's bytes unread.
                            break;
                        }
                        list.add(serializable);
                    }
                    break;
                default:
                    throw new FieldTypeMismatchException(List.class, type);
            }
        } catch (BufferUnderflowException e) {
            throw new ParcelUnderflowException(e);
        }
    }

    /**
     * Decodes every element so the whole list is consumed, but keeps only the first non-null one:
     * for elements [null, A, B] it returns A. An empty or TYPE_NULL list gives null.
     */
    @Override
    public <T extends Serializable> T getFirst(Class<T> type) throws ParcelUnderflowException, FieldTypeMismatchException {
        try {
            byte encodedType = buffer.get();
            T first = null;
            switch (encodedType) {
                case TYPE_NULL:
                    break;
                case TYPE_LIST:
                    int listSize = buffer.getInt();
                    for (int i = 0; i < listSize; ++i) {
                        T serializable = getObject(type);
                        if (first != null) {
                            continue;
                        }
                        first = serializable;
                    }
                    break;
                default:
                    throw new FieldTypeMismatchException(List.class, encodedType);
            }
            return first;
        } catch (BufferUnderflowException e) {
            throw new ParcelUnderflowException(e);
        }
    }

    /**
     * TYPE_NULL returns requested unchanged. An int is passed to Decoder.decode with requested as
     * its third argument, as Message.setType does with UNKNOWN. The mismatch path calls getClass
     * on requested, so that path needs it non-null.
     */
    @Override
    public <T extends Coded> T getCode(T[] codes, T requested) throws ParcelUnderflowException, FieldTypeMismatchException {
        try {
            byte type = buffer.get();
            switch (type) {
                case TYPE_NULL:
                    return requested;
                case TYPE_INT:
                    return Decoder.decode(codes, buffer.getInt(), requested);
                default:
                    throw new FieldTypeMismatchException(requested.getClass(), type);
            }
        } catch (BufferUnderflowException e) {
            throw new ParcelUnderflowException(e);
        }
    }

    /**
     * Returns the live buffer itself, so position and limit changes made through it affect this
     * parcel's reads and writes.
     */
    public ByteBuffer getBuffer() {
        return buffer;
    }

    /**
     * Meant for after the last putMessage: writes at offset 0 the number of bytes after that slot,
     * so a final position of 32 stores 28.
     */
    public void encodeSize() {
        buffer.putInt(SIZE_OFFSET, buffer.position() - DATA_OFFSET);
    }

    /**
     * Absolute read of the parcel size; the position is unchanged.
     */
    public int getSize() {
        return buffer.getInt(SIZE_OFFSET);
    }

    /**
     * Moves to offset 4, the first byte after the parcel size, and restarts message iteration. The
     * limit and the positions list are kept, so the index built by compose stays valid.
     */
    @Override
    public void rewind() {
        messageIndex = 0;
        ((Buffer) buffer).position(DATA_OFFSET);
    }

    /**
     * Prepares the parcel for fresh writing: positions are forgotten and the limit is widened to
     * full capacity. Old bytes are not cleared; new messages overwrite them.
     */
    @Override
    public void reset() {
        rewind();
        messageIndex = 0;
        positions.clear();
        ((Buffer) buffer).limit(buffer.capacity());
    }

    /**
     * Jumps to the next indexed message start, skipping any payload bytes the reader left unread.
     * Past the last entry the position is left alone and hasRemaining turns false.
     */
    @Override
    public void next() {
        if (++messageIndex < positions.size()) {
            ((Buffer) buffer).position(positions.get(messageIndex));
        }
    }

    /**
     * True while the index points at an indexed message: after compose finds 2 messages, it is
     * true for indexes 0 and 1.
     */
    @Override
    public boolean hasRemaining() {
        return messageIndex < positions.size();
    }
}
