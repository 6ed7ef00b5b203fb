/*
 * Submits a feedback string to the server's feedback endpoint as a single parameter named
 * feedback, with both successful and error replies wrapped in a plain APIResponse.
 */
package ie.ralvolin.thepryzmanor.core.network.api;

import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequest extends APIRequest {

    private static final String URL = "feedback/submit";

    private String feedback;

    public FeedbackRequest(String feedback) {
        super(URL, true, true);

        this.feedback = feedback;
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> parameters = new TreeMap<String,String>();
        // The whole text goes in this one parameter, keyed by name in a TreeMap.
        parameters.put("feedback", feedback);
        return parameters;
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
