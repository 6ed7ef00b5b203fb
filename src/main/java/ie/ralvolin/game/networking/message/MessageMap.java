/*
 * Keeps one shared table from message addresses to Message subclasses, created on the first
 * getInstance call. Entries are registered through the put overloads. getMessage creates an empty
 * message of the registered class for an incoming address, and getAddress finds the address
 * registered for a class.
 */
package ie.ralvolin.game.networking.message;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.networking.routing.Address;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class MessageMap {

    public static final String TAG = "MessageMap";
    private static MessageMap instance;

    /**
     * TreeMap orders and finds keys by their natural ordering, so lookups depend on Address's
     * compareTo rather than equals and hashCode.
     */
    private Map<Address, Class<? extends Message>> map;

    private MessageMap() {
        map = new TreeMap<>();
    }

    public static MessageMap getInstance() {
        if (instance == null) {
            instance = new MessageMap();
        }
        return instance;
    }

    public void put(Entry[] entries) {
        for (int i = 0; i < entries.length; ++i) {
            put(entries[i]);
        }
    }

    public void put(Entry entry) {
        // Entries with a null address or model are skipped without any error.
        if (entry.getAddress() == null || entry.getModel() == null) {
            return;
        }
        put(entry.getAddress(), entry.getModel());
    }

    public void put(Address address, Class<? extends Message> model) {
        // Registering an address again replaces the earlier model class.
        map.put(address, model);
    }

    public Iterator<java.util.Map.Entry<Address, Class<? extends Message>>> iterator() {
        return map.entrySet().iterator();
    }

    /**
     * Linear scan comparing classes by identity; returns the first matching address in key order,
     * or null if the class is not registered.
     */
    public Address getAddress(Class<? extends Message> model) {
        for (java.util.Map.Entry<Address, Class<? extends Message>> entry : map.entrySet()) {
            if (entry.getValue() == model) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns null when the address is unregistered or instantiation fails; a constructor access
     * failure is rethrown as a RuntimeException instead.
     */
    public Message getMessage(Address address) {
        Class<? extends Message> model = map.get(address);
        if (model != null) {
            try {
                // Needs an accessible no-arg constructor. The address is set afterwards, so the
                // instance always carries the looked-up address whatever its constructor assigned.
                Message message = model.newInstance();
                message.setAddress(address);
                return message;
            } catch (InstantiationException e) {
                Logger.error(TAG, "Unable to Instantiate Model Class '" +
                        model.getSimpleName() + "' ( " + e.getMessage() + " )");
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Unable to Access Model Constructor '" + model.getSimpleName() + "' ( " + e.getMessage() + " )", e);
            }
        }
        return null;
    }

    public interface Entry {
        Address getAddress();

        Class<? extends Message> getModel();
    }
}
