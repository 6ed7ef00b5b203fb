/*
 * Builds the request that asks the server to change the player's email address, sending the new
 * address together with the current password. The response is parsed into a ChangeEmailResponse,
 * whether it arrives as a JSON body or as a bare code and message.
 */
package ie.ralvolin.thepryzmanor.core.network.api.player;

import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEmailRequest extends APIRequest {
    private static final String URL = "player/changeEmail";

    private String newEmail;
    private String password;

    public ChangeEmailRequest(String newEmail, String password) {
        super(URL, true, true);
        this.newEmail = newEmail;
        this.password = password;
    }

    @Override
    public Map<String, String> getParameters() {
        // A fresh map is built here rather than starting from super.getParameters(); as a TreeMap
        // it iterates in key order, "email" then "password".
        Map<String, String> params = new TreeMap<>();
        params.put("email", newEmail);
        params.put("password", password);
        return params;
    }

    @Override
    public APIResponse getResponse(JSONObject responseData) throws JSONException {
        return new ChangeEmailResponse(responseData);
    }

    /**
     * Used when the result is only a status code and message, with no JSON body.
     */
    @Override
    public APIResponse getResponse(int code, String message) {
        return new ChangeEmailResponse(code, message);
    }
}
