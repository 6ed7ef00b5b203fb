/*
 * Builds the request that unregisters a device under the "device/unregister" path, using the same
 * deviceID and deviceType keys as registration. The base parameters are extended with those two
 * values. Both getResponse overloads return a plain APIResponse, built from JSON or from an error
 * code and message.
 */
package ie.ralvolin.game.networking.api.device;

import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUnregisterRequest extends APIRequest {
    private static final String URL = "device/unregister";
    private static final String API_DEVICE_ID_KEY = "deviceID";
    private static final String API_DEVICE_TYPE_KEY = "deviceType";

    private String deviceID;
    private DeviceType deviceType;

    public DeviceUnregisterRequest(String deviceID, DeviceType deviceType){
        super(URL, true, true);
        this.deviceID = deviceID;
        this.deviceType = deviceType;
    }

    @Override
    public Map<String, String> getParameters(){
        Map<String,String> parameters = super.getParameters();
        parameters.put(API_DEVICE_ID_KEY, deviceID);
        // DeviceType.ALL is sent as "4", alongside single platforms such as iOS as "1".
        parameters.put(API_DEVICE_TYPE_KEY, String.valueOf(this.deviceType.Type));
        return parameters;
    }

    @Override
    public APIResponse getResponse(JSONObject data) throws JSONException {
        return new APIResponse(data);
    }

    @Override
    public APIResponse getResponse(int code, String message) {
        return new APIResponse(code, message);
    }
}
