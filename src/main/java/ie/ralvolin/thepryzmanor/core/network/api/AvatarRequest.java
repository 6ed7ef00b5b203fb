/*
 * Builds an API request for an avatar looked up either by name or by numeric id, producing the
 * path avatar/name/<name> or avatar/id/<id>. Both successful and error replies are wrapped in
 * AvatarResponse.
 */
package ie.ralvolin.thepryzmanor.core.network.api;

import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarRequest extends APIRequest {

    private static final String BASE_URL = "avatar/";

    public AvatarRequest(String name) {
        super(BASE_URL + "name/" + name, true, false);
    }

    public AvatarRequest(int id) {
        super(BASE_URL + "id/" + String.valueOf(id), true, false);
    }

    @Override
    public APIResponse getResponse(JSONObject responseData) throws JSONException {
        return new AvatarResponse(responseData);
    }

    @Override
    public APIResponse getResponse(int code, String message) {
        return new AvatarResponse(code, message);
    }
}
