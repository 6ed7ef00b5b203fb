/*
 * Typed response for the change-email call; both constructors pass straight through to
 * APIResponse.
 */
package ie.ralvolin.thepryzmanor.core.network.api.player;

import ie.ralvolin.game.networking.api.APIResponse;

import org.json.JSONObject;

public class ChangeEmailResponse extends APIResponse {
    public ChangeEmailResponse(JSONObject response) {
        super(response);
    }

    public ChangeEmailResponse(int code, String error) {
        super(code, error);
    }
}
