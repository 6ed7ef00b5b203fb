/*
 * Lazily created singleton that sits between the Connector and the message layer. send only queues
 * messages; flush, run at the end of each pump after the connector and heartbeat, writes them out,
 * and before authentication it sends only messages that need none. Incoming parcels are decoded
 * message by message through MessageMap and handed to the Router, and each parcel counts as
 * activity for the Hummingbird. Connector events are forwarded to registered Sloth listeners and
 * to the router, and a heartbeat timeout drops the connection.
 */
package ie.ralvolin.game.networking;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.game.networking.authentication.AuthenticationManager;
import ie.ralvolin.game.networking.core.BasicConnectorOptions;
import ie.ralvolin.game.networking.core.Connector;
import ie.ralvolin.game.networking.core.ConnectorListener;
import ie.ralvolin.game.networking.core.Endpoint;
import ie.ralvolin.game.networking.core.system.Hummingbird;
import ie.ralvolin.game.networking.message.BasicMessageStream;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.MessageMap;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.routing.Address;
import ie.ralvolin.game.networking.routing.BasicRouter;
import ie.ralvolin.game.networking.routing.Router;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.LinkedList;

/*
 * Sloth:
 * 
 * The sloth is the connection level abstraction of the game networking layer.
 * 
 * The sloth minds the Connector (which manages connections), Hummingbird 
 * (automatic heartbeats) and the AuthenticationManager. 
 * 
 * To utilise the sloth as a client you may choose to subscribe to connection updates as 
 * defined by the Sloth.Listener interface but to send messages to other clients you 
 * will need to use a routing.Router.
 * 
 * To use the sloth you must supply the sloth with a hostname and port. Call sloth.connect()
 * to start a connection to the server and wait until sloth.connectionIsAlive() returns true before
 * trying to send anything to anyone.
 */

public class Sloth extends Publisher<Sloth.Listener> implements ConnectorListener, Hummingbird.Listener {
	
	public static final String TAG = "Sloth";
    
    /**
     * Passed to the Connector options together with the attempt count of three.
     */
    private static final float DEFAULT_RECONNECT_DELAY = 3.0f;
	private static final int DEFAULT_RECONNECT_ATTEMPTS = 3;
	
	private static Sloth instance;
	
	private AuthenticationManager authentication;
	private Hummingbird hummingbird;
	
	private String hostname;
	private int port;
	
	private Connector connector = null;
	/**
	 * Next id handed out by newStream(Endpoint), starting at 0.
	 */
	private int streamID = 0;
	private MessageMap map = MessageMap.getInstance();
	private Router router = new BasicRouter();
	/**
	 * Messages waiting for flush; disconnect discards them.
	 */
	private LinkedList<Message> outgoing = new LinkedList<Message>();
	
	private Sloth() {
		// Registering as connector listener is what routes connection events into the callbacks
		// below.
		connector = new Connector(new BasicConnectorOptions(true, DEFAULT_RECONNECT_ATTEMPTS, DEFAULT_RECONNECT_DELAY));
		connector.registerListener(this);
	}
	
	public static Sloth getInstance() {
		if (instance == null) {
	    	instance = new Sloth();
	    	// The authentication manager listens to this Sloth's own events, and this Sloth
	    	// listens to the Hummingbird for idle, resume and timeout.
	    	instance.authentication = new AuthenticationManager();
			instance.hummingbird = new Hummingbird();
			
			instance.registerListener(instance.authentication);
			instance.hummingbird.registerListener(instance);
	    }		
		return instance;
	}
	
	/**
	 * A disconnected connector is started here, but the message is queued regardless and leaves
	 * only on a later flush.
	 */
	public void send(Message message) { 
		if (connector.getState() == Connector.State.DISCONNECTED) {
			connect();
		}
		
		outgoing.add(message);
		Logger.verbose(TAG, "Sending Message with Type "+message.getClass().getSimpleName()+" S"+message.getStreamID()+" "+message.getAddress());
	}
	
	public synchronized MessageStream newStream(Endpoint endpoint) {
		// Synchronized so concurrent callers get distinct ids, e.g. 0 then 1; the two-argument
		// form below does not advance this counter.
		return newStream(endpoint, streamID++);
	}
	
	public MessageStream newStream(Endpoint endpoint, int streamID) {
		return new BasicMessageStream(streamID, endpoint);
	}
	
	public Router getRouter() {
		return router;
	}
	
	public void connect() {
		// Only CONNECTED and CONNECTING are skipped; any other state, including RECONNECTING,
		// starts a new connect.
		if (connector.getState() == Connector.State.CONNECTED || connector.getState() == Connector.State.CONNECTING) {
			return;
		}
		
        if(hostname == null) {
        	Logger.error(TAG, "No Server Address Specified for Connection");
        	
        } else {
	        try {
				connector.connect(InetAddress.getByName(hostname), port);
			} catch (IOException e) {
				// Host lookup and connect failures are reported through the same callback the
				// connector uses, so listeners see one failure path.
				connectionFailed(connector);
			}
        }
	}
	
	public void setServerAddress(String hostname, int port) {
		this.hostname = hostname;
		this.port = port;
	}
	
	public void disconnect()  {
		connector.disconnect();
		outgoing.clear();
	}
	
	/**
	 * Connector first so received data and state changes apply, then the heartbeat, then flush.
	 */
	public void pump() {
		connector.pump();
		hummingbird.pump();
		
		flush();
	}
	
	public void flush() {
		
		if(outgoing.size() != 0) {
		
			// Before authentication, messages that don't require it are sent in queue order while
			// CONNECTED or DISCONNECTING; a refused message stays queued. With [login, chat] where
			// only chat needs authentication, login is sent and removed while chat waits. In any
			// other unauthenticated state nothing is sent.
			if(authentication.getState() != AuthenticationManager.State.AUTHENTICATED && 
			  (connector.getState() == Connector.State.CONNECTED || connector.getState() == Connector.State.DISCONNECTING ) ) {
				
				Iterator<Message> i = outgoing.iterator();
				while(i.hasNext()) {
					Message message = i.next();
					if(!message.requiresAuthentication()) {
						// send message
						if(connector.send(message)) {
							// sent successfully
							i.remove();
						}
					}
				}
			
			} else if(authentication.getState() == AuthenticationManager.State.AUTHENTICATED) {
				// Once authenticated the whole queue is handed to the connector; this method does
				// not clear it itself.
				connector.send(outgoing);
			}
		}
	}
	
	public boolean connectionIsAlive() {
		// Still reports alive while connecting or authenticating; the heartbeat check applies only
		// when the connector supports heartbeats.
		return (connector.getState() == Connector.State.CONNECTED || connector.getState() == Connector.State.CONNECTING || connector.getState() == Connector.State.RECONNECTING)		// First verify Connection 
		  &&   (authentication.getState() == AuthenticationManager.State.AUTHENTICATED || authentication.getState() == AuthenticationManager.State.AUTHENTICATING)
		  &&   (!connector.supportsHeartbeat() || hummingbird.connectionIsAlive()); // Then the Hummingbird can verify Activity 

	}

	public AuthenticationManager getAuthenticationManager() {
		return authentication;
	}
	
	@Override
	public void parcelReceived(Parcel parcel) {
		// Any parcel, even one that fails to decode, counts as activity for the heartbeat.
		hummingbird.onConnectionActivity();
		
		while(parcel.hasRemaining()) {
			 Message message = null;			 
			 try {
				Address address = parcel.peekAddress();
				short type = parcel.peekType();
				
		        message = map.getMessage(address);
		        
		        // An unmapped address is accepted only for error-type messages, which become a
		        // RequestError; otherwise the rest of the parcel is abandoned.
		        if (message == null) {
		        	if (type == Message.Type.ERROR.getCode()) {
		        		message = new RequestError(address);
		        	
		        	} else {
		        		Logger.error(TAG, "Received Message without associated Message Model: " + address);
		        		return;
		        		
		        	}		        	
		        }
		        
				parcel.getMessage(message);
				Logger.verbose(TAG, "Received Message with Type "+message.getClass().getSimpleName()+" S"+message.getStreamID()+" "+message.getAddress());
				
				router.route(message);
				
			 } catch (ParcelUnderflowException e) {
				 // An underflow also abandons the rest of the parcel, while the two errors below
				 // skip just the current message.
				 Logger.wtf(TAG, e);
				 return;
				 
			 } catch (IllegalArgumentException iae) {
		        Logger.error(TAG, "Illegal Argument, Failed to Invoke Receive Method: " + iae.getMessage());
			 
		     } catch (FieldTypeMismatchException ftme) {
		    	 Logger.error(TAG, "Field Type Mismatch While Deserializing Model "+message.getClass().getSimpleName()+" ( "+ftme.getMessage()+" )");
		    	 
		     } 
			 
			 parcel.next();
		}
	}

	@Override
	public void connected(Connector connector) {
        Logger.debug(TAG, "Connected");
		// The listener count is read once before dispatch, so listeners added during it are not
		// called this time.
		for(int i = 0, size = getListeners().size(); i < size; i++) {
			getListener(i).connected(this);
		}
		// The heartbeat restarts only when the connector supports it, matching the check in
		// connectionIsAlive.
		if(connector.supportsHeartbeat()) {
			hummingbird.restartHeartbeat();
		}
	}

	@Override
	public void connectionFailed(Connector connector) {
		Logger.debug(TAG, "Connection Failed");
		for(int i = 0, size = getListeners().size(); i < size; i++) {
			getListener(i).connectionFailed(this);
		}
	}	
	
	@Override
	public void connectionReestablished(Connector connector) {
		Logger.debug(TAG, "Connection Re-established");
		for(int i = 0, size = getListeners().size(); i < size; i++) {
			getListener(i).connectionReestablished(this);
		}
		if(connector.supportsHeartbeat()) {
			hummingbird.restartHeartbeat();
		}
	}

	@Override
	public void connectionLost(Connector connector) {
        Logger.debug(TAG, "Connection Lost");
		for(int i = 0, size = getListeners().size(); i < size; i++) {
			getListener(i).connectionLost(this);
		}
		
		// The router is told after the listeners.
		router.onConnectionLost();
	}


	@Override
	public void willDisconnect(Connector connector) {
		Logger.debug(TAG, "Will Disconnect");
		for(int i = 0, size = getListeners().size(); i < size; i++) {
			getListener(i).willDisconnect(this);
		}
		
		router.onDisconnect();
		// A last pump lets flush push queued messages while the connector is DISCONNECTING, a
		// state flush still sends in.
		pump();
	}

    @Override
	public void disconnected(Connector connector) {
        Logger.debug(TAG, "Disconnected");
        for(int i = 0, size = getListeners().size(); i < size; i++) {
            getListener(i).disconnected(this);
        }
    }
	
	@Override
	public void onConnectionIdle() {
		router.onConnectionIdle();
	}

	@Override
	public void onConnectionResumed() {
		router.onConnectionResumed();
	}

	@Override
	public void onConnectionTimeout() {
		// A heartbeat timeout only drops the connection; what follows is left to the Connector.
		connector.dropConnection();
	}
	
	public static interface Listener {
		public void connected(Sloth connection);
		public void connectionFailed(Sloth connection);
		public void connectionReestablished(Sloth connection);
		public void connectionLost(Sloth connection);
		public void willDisconnect(Sloth connection);
        public void disconnected(Sloth connection);
	}	
}
