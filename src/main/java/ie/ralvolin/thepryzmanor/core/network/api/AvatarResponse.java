/*
 * Reads the url field from a successful avatar reply. If the field is missing, the response is
 * flagged as malformed and getURL returns null, as it also does for error responses.
 */
package ie.ralvolin.thepryzmanor.core.network.api;

import ie.ralvolin.game.networking.api.APIResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarResponse extends APIResponse {

    private static final String URL_KEY = "url";

    private String url;

    public AvatarResponse(JSONObject response) {
        super(response);

        try {
            url = response.getString(URL_KEY);
        } catch(JSONException e) {
            malformedResponse();
        }
    }

    public AvatarResponse(int code, String message) {
        super(code, message);
    }

    public String getURL() {
        return url;
    }
}
