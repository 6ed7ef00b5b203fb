package ie.ralvolin.game.networking.message;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.core.utilities.Coded;
import ie.ralvolin.game.networking.routing.Address;

import java.util.Date;
import java.util.List;

/**
 * Fields are written and read at a cursor. Reads declare ParcelUnderflowException, and writes
 * declare ParcelOverflowException. Both are unchecked, so these throws clauses do not force
 * callers to catch them.
 */
public interface Parcel {

    public abstract short peekType() throws ParcelUnderflowException;

    public abstract Address peekAddress() throws ParcelUnderflowException;

    /**
     * A value written here is read back with getMessage, after peekType and peekAddress have
     * helped the reader choose which Message subclass to create.
     */
    public abstract void putMessage(Message message) throws ParcelOverflowException;

    /**
     * Reads the message at the currently indexed position into the given instance.
     *
     * @param instance  The message to fill
     * @throws ParcelUnderflowException  if no message exists at the currently indexed position
     */
    public abstract void getMessage(Message instance) throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract int getInt() throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract int getInt(int defaultValue) throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract String getString() throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract String getString(String defaultValue) throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract void putInt(int i) throws ParcelOverflowException;

    public abstract void putString(String s) throws ParcelOverflowException;

    public abstract boolean hasRemaining();

    public abstract void rewind();

    public abstract void reset();

    public abstract void next();

    public abstract <T extends Coded> void putCode(T code) throws ParcelOverflowException;

    /**
     * Returns the code represented by the current cursor position in the packet.
     *
     * @param codedValues  The set of codes that the parcel should check for
     * @param unknownCode  The code to return if the underlying code isn't one of those contained in codedValues
     * @param <T>          The same type as that held in the codedValues array
     * @return The correct code for the value at the cursor, or unknownCode if no match exists
     * @throws ParcelUnderflowException
     * @throws FieldTypeMismatchException
     */
    public abstract <T extends Coded> T getCode(T[] codedValues, T unknownCode) throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract <T extends Serializable> void putObject(T object) throws ParcelOverflowException;

    public abstract void putList(List<? extends Serializable> list) throws ParcelOverflowException;

    public abstract boolean getBoolean() throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract boolean getBoolean(boolean defaultValue) throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract void putBoolean(boolean b) throws ParcelOverflowException;

    public abstract <T extends Serializable> T getObject(Class<T> type) throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract <T extends Serializable> T getConcreteObject(Class<T> type) throws ParcelUnderflowException, FieldTypeMismatchException;

    /**
     * Retrieves a list of objects from the current cursor position of the packet and inserts them into the provided list.
     *
     * @param list  The list to which the objects should be inserted
     * @param type  The type of the objects contained
     * @param <T>   The same as type
     * @throws ParcelUnderflowException
     * @throws FieldTypeMismatchException
     */
    public abstract <T extends Serializable> void getList(List<T> list, Class<T> type) throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract float getFloat() throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract float getFloat(float defaultValue) throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract void putFloat(float f) throws ParcelOverflowException;

    /**
     * Returns the first object of the list at the current cursor position.
     *
     * @param type  The type of the object contained in the list
     * @param <T>   The same as type
     * @return The first object in the list
     * @throws ParcelUnderflowException
     * @throws FieldTypeMismatchException
     */
    public abstract <T extends Serializable> T getFirst(Class<T> type) throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract List<Integer> getIntList() throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract void putIntList(List<Integer> list) throws ParcelOverflowException;

    public abstract List<String> getStringList() throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract void putStringList(List<String> list) throws ParcelOverflowException;

    public abstract List<Float> getFloatList() throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract void putFloatList(List<Float> list) throws ParcelOverflowException;

    public abstract Date getDate() throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract Date getDate(Date defaultValue) throws ParcelUnderflowException, FieldTypeMismatchException;

    public abstract void putDate(Date date) throws ParcelOverflowException;
}
