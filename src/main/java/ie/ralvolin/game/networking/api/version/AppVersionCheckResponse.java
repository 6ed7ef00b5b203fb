/*
 * Parses the version-check reply into a VersionState plus the server host and port to use. Parsing
 * happens only when the base response reports success. A reply without both server and port
 * downgrades the state to DEPRECATED. Any JSON error marks the response malformed.
 */
package ie.ralvolin.game.networking.api.version;

import ie.ralvolin.game.networking.api.APIResponse;
import ie.ralvolin.game.networking.core.utilities.Coded;
import ie.ralvolin.game.networking.core.utilities.Decoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionCheckResponse extends APIResponse {
    /**
     * Codes 0 and 1 are matched against the integer the server sends under "active".
     */
    public static enum VersionState implements Coded {
        DEPRECATED(0),
        ACTIVE(1);

        public int code;

        private VersionState(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }
    }

    public static final String VERSION_STATE_KEY = "active";
    public static final String VERSION_SERVER_KEY = "server";
    public static final String VERSION_PORT_KEY = "port";

    protected VersionState state;
    private String server;
    private int port;

    public AppVersionCheckResponse(JSONObject json) {
        super(json);
        try {
            if (didSucceed()) {
                // Passes every VersionState and the "active" integer to Decoder, with null as the
                // fallback argument.
                this.state = Decoder.decode(VersionState.values(), json.getInt(VERSION_STATE_KEY), null);

                // isNull is true for a missing key or JSON null, so an active version with no
                // server or port still ends up DEPRECATED, with port 0.
                if (json.isNull(VERSION_SERVER_KEY) || json.isNull(VERSION_PORT_KEY)) {
                    this.server = null;
                    this.port = 0;
                    this.state = VersionState.DEPRECATED;
                } else {
                    this.server = json.getString(VERSION_SERVER_KEY);
                    this.port = json.getInt(VERSION_PORT_KEY);

                }
            }
        } catch (JSONException e) {
            // Fields assigned before the failing key keep their values, such as a state decoded
            // before a bad port.
            malformedResponse();
        }
    }

    /**
     * Leaves state and server null and port 0.
     */
    public AppVersionCheckResponse(int code, String message) {
        super(code, message);
    }

    public VersionState getVersionState() {
        return state;
    }

    public String getServer() {
        return server;
    }

    public int getPort() {
        return port;
    }
}
