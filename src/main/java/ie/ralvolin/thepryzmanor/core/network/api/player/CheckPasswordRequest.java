package ie.ralvolin.thepryzmanor.core.network.api.player;

import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPasswordRequest extends APIRequest {
    public static final int ERROR_LENGTH = 300;

    private static final String URL = "player/checkPassword";

    private String password;

    public CheckPasswordRequest(String password) {
        super(URL, true, false);
        this.password = password;
        // Sent in the POST body, so the password stays out of the URL and the logs that hold it.
        setParameter("password", password);
    }

    @Override
    public String getURL() {
        return URL;
    }

    @Override
    public APIResponse getResponse(JSONObject responseData) throws JSONException {
        return new APIResponse(responseData);
    }

    @Override
    public APIResponse getResponse(int code, String message) {
        return new APIResponse(code, message);
    }
}
