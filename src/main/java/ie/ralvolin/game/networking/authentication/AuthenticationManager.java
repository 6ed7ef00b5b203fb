/*
 * Runs the client side of login over a MessageStream obtained from a ReflectionAdapter on endpoint
 * 1. Credentials set by setCredentials are sent as a username plus a SHA-512 password hash. The
 * connection callbacks drive the flow: a first connection triggers a full authentication, and a
 * re-established one triggers reauthentication with the token from the last success. Server
 * replies and timeouts arrive through the on... methods. These update the State and fan out to
 * every registered Listener. Each disconnect or loss callback resets the state to
 * NOT_AUTHENTICATED, except the ones left empty.
 */
package ie.ralvolin.game.networking.authentication;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.Hash;
import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.authentication.message.AuthenticationFailure;
import ie.ralvolin.game.networking.authentication.message.AuthenticationRequest;
import ie.ralvolin.game.networking.authentication.message.AuthenticationSuccess;
import ie.ralvolin.game.networking.authentication.message.DeauthenticateRequest;
import ie.ralvolin.game.networking.authentication.message.ReauthenticationRequest;
import ie.ralvolin.game.networking.authentication.model.Player;
import ie.ralvolin.game.networking.core.Endpoint;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.ReflectionAdapter;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;

import java.security.NoSuchAlgorithmException;

public class AuthenticationManager extends Publisher<AuthenticationManager.Listener> implements Sloth.Listener, ReflectionAdapter.Receiver {
    public static final String TAG = "Authentication Manager";

    /**
     * ID 1 must match AuthenticationMessageMap.ENDPOINT, so replies are routed back to this
     * manager.
     */
    public static final Endpoint Endpoint = new Endpoint() {
        @Override
        public short getID() {
            return 1;
        }
    };

    public static enum State {
        NOT_AUTHENTICATED,
        AUTHENTICATING,
        AUTHENTICATED;
    }

    public interface Listener {
        void onAuthenticationFailure(AuthenticationFailure.Reason reason);

        void onAuthenticationSuccess(Player player);

        void onDeauthenticate();

        void onReauthenticationFailure(AuthenticationFailure.Reason reason);
    }

    /**
     * Starts as null rather than NOT_AUTHENTICATED until the first transition. isAuthenticated is
     * false either way.
     */
    private State state;
    private MessageStream stream;
    private Player currentPlayer;

    private String username;
    private String password;
    /**
     * Left at 0 until a success arrives, so a reauthentication before any success sends 0.
     */
    private int token;

    public AuthenticationManager() {
        // The adapter is registered before its stream is taken, and every request below goes
        // through that stream.
        ReflectionAdapter adapter = new ReflectionAdapter(this, Endpoint);
        adapter.register();
        this.stream = adapter.getStream();
    }

    public void authenticate() {
        // While a request is pending, further calls are dropped silently, which prevents two
        // overlapping login requests.
        if (state != State.AUTHENTICATING) {
            // Unlike reauthenticate, a missing credential here only logs and notifies no listener.
            if (!hasCredentials())
                Logger.debug(TAG, "Call to Authenticate without Credentials");
            else {
                this.stream.request(new AuthenticationRequest(getEncodedUsername(), getEncodedPassword()));
                this.state = State.AUTHENTICATING;
            }
        }
    }

    public void reauthenticate(){
        if(state != State.AUTHENTICATING){
            // Pending requests are discarded first, so a stale request from the lost connection
            // does not compete with the new one.
            stream.clearRequests();
            if(!hasCredentials()){
                Logger.debug(TAG, "Call to Authenticate without Credentials");
                for(Listener listener: getListeners()){
                    listener.onAuthenticationFailure(AuthenticationFailure.Reason.NO_CREDENTIALS);
                }
            }else {
                stream.request(new ReauthenticationRequest(getEncodedUsername(), getEncodedPassword(), token));
                state = State.AUTHENTICATING;
            }
        }
    }

    //called when the request for authentication times out
    public void onAuthenticationError(MessageStream stream, AuthenticationRequest request, RequestError error){
        // Returning to NOT_AUTHENTICATED lets a later authenticate call send again.
        state = State.NOT_AUTHENTICATED;
        for(Listener listener: getListeners()){
            listener.onAuthenticationFailure(AuthenticationFailure.Reason.SERVER_TIMEOUT);
        }
    }

    //called when request for reauthentication times out
    public void onReauthenticationError(MessageStream stream, ReauthenticationRequest request, RequestError error){
        state = State.NOT_AUTHENTICATED;
        for(Listener listener: getListeners()){
            listener.onReauthenticationFailure(AuthenticationFailure.Reason.SERVER_TIMEOUT);
        }
    }

    /**
     * The username is sent as stored. Only the password is hashed.
     */
    private String getEncodedUsername() {
        return username;
    }

    private String getEncodedPassword() {
        return encodePassword(password);
    }

    /**
     * Hash.generate declares NoSuchAlgorithmException, which is rethrown unchecked, so callers
     * need no try block.
     */
    public static String encodePassword(String password) {
        try {
            return Hash.generate(password, "SHA-512");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Unable to Generate Password Hash, Algorithm Unavailable: " + e.getMessage(), e);
        }
    }

    public void deauthenticate() {
        // Listeners run before the state changes, so getState inside onDeauthenticate still
        // returns the previous state.
        stream.send(new DeauthenticateRequest());
        for (Listener listener : getListeners()) {
            listener.onDeauthenticate();
        }
        this.state = State.NOT_AUTHENTICATED;
    }

    /**
     * Only stores the values, and nothing is sent until authenticate or reauthenticate runs.
     */
    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public boolean hasCredentials() {
        // Both must be non-null, and empty strings still count as credentials.
        return username != null && password != null;
    }

    public void onAuthenticationSucceeded(MessageStream stream, Request request, AuthenticationSuccess message) {
        this.state = State.AUTHENTICATED;
        this.currentPlayer = message.getPlayer();
        // The token is kept for later ReauthenticationRequests after a reconnect.
        this.token = message.getToken();
        for (Listener listener : getListeners()) {
            listener.onAuthenticationSuccess(message.getPlayer());
        }
    }

    public void onAuthenticationFailed(MessageStream stream, Request request, AuthenticationFailure message) {
        this.state = State.NOT_AUTHENTICATED;

        // Only a reauthentication answered with FULL_AUTH_REQUIRED goes to
        // onReauthenticationFailure. Any other reason, even on a reauthentication, goes to
        // onAuthenticationFailure.
        if(request instanceof ReauthenticationRequest && message.getReason() == AuthenticationFailure.Reason.FULL_AUTH_REQUIRED){
            for(Listener listener: getListeners()){
                listener.onReauthenticationFailure(message.getReason());
            }
        }else {
            for (Listener listener : getListeners()) {
                listener.onAuthenticationFailure(message.getReason());
            }
        }
    }

    public boolean isAuthenticated() {
        return this.state == State.AUTHENTICATED;
    }

    public Player getCurrentPlayer() {
        return currentPlayer;
    }

    public State getState() {
        return state;
    }

    @Override
    public void connected(Sloth manager) {
        // A fresh connection always attempts a full login with the stored credentials.
        authenticate();
    }

    @Override
    public void connectionReestablished(Sloth manager){
        // A resumed connection reuses the token, and reauthenticate reports NO_CREDENTIALS to
        // listeners when credentials are missing.
        reauthenticate();
    }

    @Override
    public void connectionFailed(Sloth sloth) {
        // Connection failures only reset the state, and no listener is notified.
        this.state = State.NOT_AUTHENTICATED;
    }

    @Override
    public void connectionLost(Sloth manager) {
        this.state = State.NOT_AUTHENTICATED;
    }

    @Override
    public void willDisconnect(Sloth sloth) {
        //Does nothing at the moment
    }

    @Override
    public void disconnected(Sloth sloth) {
        this.state = State.NOT_AUTHENTICATED;
    }

    @Override
    public void onConnectionLost(MessageStream stream) {
        this.state = State.NOT_AUTHENTICATED;
    }

    @Override
    public void onConnectionIdle(MessageStream stream) {
        //Does nothing at the moment
    }

    @Override
    public void onConnectionResumed(MessageStream stream) {
        //Does nothing at the moment
    }

    @Override
    public void onDisconnect(MessageStream stream) {
        this.state = State.NOT_AUTHENTICATED;
    }
}
