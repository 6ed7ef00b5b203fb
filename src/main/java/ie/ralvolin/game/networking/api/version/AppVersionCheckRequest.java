/*
 * Builds the version check sent to "version/getVersion", carrying the app's version name and
 * numeric code. The server's reply is parsed into an AppVersionCheckResponse rather than a plain
 * APIResponse, so callers can cast it to read the version state, server and port.
 */
package ie.ralvolin.game.networking.api.version;

import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionCheckRequest extends APIRequest {
    private static final String API_VERSION_CHECK_URL = "version/getVersion";
    private static final String API_VERSION_NAME_KEY = "name";
    private static final String API_VERSION_CODE_KEY = "number";

    private String versionName;
    private int versionCode;

    public AppVersionCheckRequest(String versionName, int versionCode){
        super(API_VERSION_CHECK_URL, true, false);
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    @Override
    public Map<String, String> getParameters(){
        Map<String,String> parameters = super.getParameters();
        parameters.put(API_VERSION_NAME_KEY, this.versionName);
        // The code is sent as a decimal string under "number", so version code 42 becomes "42".
        parameters.put(API_VERSION_CODE_KEY, String.valueOf(this.versionCode));
        return parameters;
    }

    @Override
    public APIResponse getResponse(JSONObject data) throws JSONException{
        // Error replies below also use the subclass, so a cast succeeds on either path.
        return new AppVersionCheckResponse(data);
    }

    @Override
    public APIResponse getResponse(int code, String message) {
        return new AppVersionCheckResponse(code, message);
    }
}
