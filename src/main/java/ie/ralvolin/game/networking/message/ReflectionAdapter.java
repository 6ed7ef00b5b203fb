/*
 * Dispatches stream events to a plain receiver object by finding its handler methods through
 * reflection. setReceiver scans the receiver's public methods and fills address-keyed maps:
 * (stream, message) methods handle messages, (stream, request, response) methods handle responses,
 * and (stream, request, error) methods handle errors, with addresses taken from MessageMap.
 * Connection events go straight through the nested Receiver interface. The constructors do not add
 * the adapter to the stream, so register or setStream must be called before any callback arrives.
 * Failures inside a handler are logged and never reach the stream.
 */
package ie.ralvolin.game.networking.message;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.core.Endpoint;
import ie.ralvolin.game.networking.routing.Address;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

/**
 * Forwards messages received on a {@link MessageStream} to the methods of a receiver that take in messages, found by reflection
 *
 */
public class ReflectionAdapter implements MessageStream.Receiver {

    private static final String TAG = "Reflection Adapter";

    private Receiver receiver;

    /**
     * TreeMap with no comparator, so Address keys must be Comparable or put and get will throw
     * ClassCastException.
     */
    private Map<Address, Method> messageMethods = new TreeMap<>();
    private Map<Address, Method> responseMethods = new TreeMap<>();
    private Map<Address, Method> errorMethods = new TreeMap<>();
    /**
     * Holds error handlers whose error class has no MessageMap address, keyed by the canonical
     * name of the handler's declared request type.
     */
    private Map<String, Method> localErrorMethods = new TreeMap<>();

    private MessageStream stream;

    /**
     * Constructor taking in the object that implements these methods, must be set before use
     *
     * @param receiver  The object implementing the methods to which messages are to be sent
     * @param stream    The stream the messages come from
     */
    public ReflectionAdapter(Receiver receiver, MessageStream stream) {
        // The stream is only stored here; the adapter is not registered with it.
        this.stream = stream;
        // With a null receiver the maps stay empty, so messages and responses return false until
        // setReceiver is called.
        if (receiver != null) {
            setReceiver(receiver);
        }
    }

    public ReflectionAdapter(Receiver receiver, Endpoint endpoint) {
        // Asks the Sloth singleton for a new stream for the endpoint; as with the other
        // constructor, it is not registered.
        this(receiver, Sloth.getInstance().newStream(endpoint));
    }

    @Override
    public void onConnectionLost(MessageStream stream) {
        if (receiver != null) {
            receiver.onConnectionLost(stream);
        }
    }

    @Override
    public void onDisconnect(MessageStream stream) {
        if (receiver != null) {
            receiver.onDisconnect(stream);
        }
    }

    @Override
    public void onConnectionIdle(MessageStream stream) {
        if (receiver != null) {
            receiver.onConnectionIdle(stream);
        }
    }

    @Override
    public void onConnectionResumed(MessageStream stream) {
        if (receiver != null) {
            receiver.onConnectionResumed(stream);
        }
    }

    @Override
    public boolean onMessageReceived(MessageStream stream, Message message) {
        boolean handled;
        Method target;

        // Lookup is by the incoming message's address, not its class. A mismatched instance would
        // make Method.invoke throw IllegalArgumentException, which is logged.
        target = messageMethods.get(message.getAddress());
        if (target == null) {
            Logger.debug(TAG, "No method found capable of receiving message of type " + message.getClass().getName());
            handled = false;
        } else {
            // Reported as handled even if the handler threw, because invoke swallows every
            // exception it catches.
            invoke(target, this.receiver, stream, message);
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean onResponseReceived(MessageStream stream, Request request, Response response) {
        boolean handled;
        Method target;

        target = responseMethods.get(response.getAddress());
        if (target == null) {
            Logger.debug(TAG, "No method found capable of receiving response of type " + response.getClass().getName());
            handled = false;
        } else {
            invoke(target, this.receiver, stream, request, response);
            handled = true;
        }

        return handled;
    }

    @Override
    public void onRequestFailure(MessageStream stream, Request request, RequestError error) {
        Method target;

        // The lookup starts at the request's runtime class and walks up its superclasses, because
        // registration used the declared parameter type. A handler declared for Request therefore
        // also matches subclasses.
        if (error.getAddress() == null) {
            target = null;
            // Classes with no canonical name, such as anonymous ones, are skipped. The loop stops
            // at the first match or after Object.
            for (Class<?> type = request.getClass(); target == null && type != null; type = type.getSuperclass()) {
                target = type.getCanonicalName() != null ? localErrorMethods.get(type.getCanonicalName()) : null;
            }
        } else {
            target = errorMethods.get(error.getAddress());
        }
        if (target == null) {
            // Unhandled errors are logged at error level, while unhandled messages and responses
            // are only logged at debug level.
            Logger.error(TAG, "No method found capable of receiving request error of type " + error.getClass().getName());
        } else {
            invoke(target, this.receiver, stream, request, error);
        }
    }

    /**
     * A handler's own exception is unwrapped from InvocationTargetException and logged with wtf,
     * so dispatch continues for the stream.
     */
    private void invoke(Method target, Receiver receiver, MessageStream stream, Message message) {
        try {
            target.invoke(receiver, stream, message);
        } catch (IllegalArgumentException | IllegalAccessException e) {
            Logger.error(TAG, "Error while invoking message receive method on class " + receiver.getClass().getName() + ": " + e.getMessage());
        } catch (InvocationTargetException e) {
            Logger.wtf(TAG, (e.getTargetException() != null ? e.getTargetException() : e));
        }
    }

    /**
     * Shared by responses and errors, since both are passed as the third argument.
     */
    private void invoke(Method target, Receiver receiver, MessageStream stream, Request response, Message message) {
        try {
            target.invoke(receiver, stream, response, message);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "Error while invoking message receive method on class " + receiver.getClass().getName() + ": " + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.error(TAG, "Error while invoking message receive method on class " + receiver.getClass().getName() + ": " + e.getMessage());
        } catch (InvocationTargetException e) {
            Logger.wtf(TAG, (e.getTargetException() != null ? e.getTargetException() : e));
        }
    }

    /**
     * Unregisters from the old stream first, so it stops delivering to this adapter; a null stream
     * leaves it unregistered.
     */
    public void setStream(MessageStream stream) {
        unregister();
        this.stream = stream;
        register();
    }

    public MessageStream getStream() {
        return stream;
    }

    public void register() {
        if (stream != null) {
            stream.addReceiver(this);
        }
    }

    public void unregister() {
        if (stream != null) {
            stream.removeReceiver(this);
        }
    }

    /**
     * The receiver must be non-null, since getClass is called on it.
     */
    public void setReceiver(Receiver receiver) {
        Class<?>[] parameterTypes;
        Address address;

        // All maps are cleared so handlers from a previous receiver cannot be called on the new
        // one.
        responseMethods.clear();
        localErrorMethods.clear();
        errorMethods.clear();
        messageMethods.clear();

        this.receiver = receiver;

        // getMethods includes inherited public methods. If two methods map to the same key, put
        // keeps whichever comes last in reflection order.
        for (Method method : receiver.getClass().getMethods()) {
            parameterTypes = method.getParameterTypes();
            // Suppresses access checks on each candidate handler before it is ever invoked.
            if (parameterTypes.length >= 2 && MessageStream.class.isAssignableFrom(parameterTypes[0])) method.setAccessible(true);

            if (parameterTypes.length == 3 &&
                    MessageStream.class.isAssignableFrom(parameterTypes[0]) &&
                    Request.class.isAssignableFrom(parameterTypes[1]) &&
                    Response.class.isAssignableFrom(parameterTypes[2])) {
                address = MessageMap.getInstance().getAddress(parameterTypes[2].asSubclass(Message.class));
                // A response handler without a registered address is logged and skipped.
                if (address == null) {
                    Logger.error(TAG, "Unable to find matching event for model class " + parameterTypes[2].getName());
                } else {
                    responseMethods.put(address, method);
                }
            }
            if (parameterTypes.length == 3 &&
                    MessageStream.class.isAssignableFrom(parameterTypes[0]) &&
                    Request.class.isAssignableFrom(parameterTypes[1]) &&
                    RequestError.class.isAssignableFrom(parameterTypes[2])) {
                address = MessageMap.getInstance().getAddress(parameterTypes[2].asSubclass(Message.class));
                if (address == null) {
                    // Errors without an address are looked up by the request class
                    localErrorMethods.put(parameterTypes[1].getCanonicalName(), method);
                } else {
                    errorMethods.put(address, method);
                }
            } else if (parameterTypes.length == 2 &&
                    MessageStream.class.isAssignableFrom(parameterTypes[0]) &&
                    Message.class.isAssignableFrom(parameterTypes[1])) {
                address = MessageMap.getInstance().getAddress(parameterTypes[1].asSubclass(Message.class));
                if (address == null) {
                    Logger.error(TAG, "Unable to find matching event for model class " + parameterTypes[1].getName());
                } else {
                    messageMethods.put(address, method);
                }
            }
        }
    }

    /**
     * Declares only the connection callbacks; message, response and error handlers are found by
     * their signatures instead.
     */
    public interface Receiver {

        void onConnectionIdle(MessageStream stream);

        void onConnectionLost(MessageStream stream);

        void onConnectionResumed(MessageStream stream);

        void onDisconnect(MessageStream stream);
    }
}
