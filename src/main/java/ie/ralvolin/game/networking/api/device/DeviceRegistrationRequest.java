/*
 * Builds the request that registers a device under the "device/register" path. The constructor
 * stores the device ID and platform type. getParameters adds both to the map the base APIRequest
 * supplies. Both getResponse overloads wrap either the server's JSON or an error code and message
 * in a plain APIResponse.
 */
package ie.ralvolin.game.networking.api.device;

import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistrationRequest extends APIRequest {
    private static final String URL = "device/register";
    private static final String API_DEVICE_ID_KEY = "deviceID";
    private static final String API_DEVICE_TYPE_KEY = "deviceType";

    private String deviceID = null;
    private DeviceType deviceType;

    public DeviceRegistrationRequest(String deviceID, DeviceType deviceType){
        super(URL, true, true);
        this.deviceID = deviceID;
        this.deviceType = deviceType;
    }

    @Override
    public Map<String, String> getParameters(){
        Map<String, String> map = super.getParameters();
        map.put(API_DEVICE_ID_KEY, this.deviceID);
        // The platform goes out as its numeric Type code, so WindowsPhone is sent as "2". A null
        // deviceType throws NullPointerException here.
        map.put(API_DEVICE_TYPE_KEY, String.valueOf(this.deviceType.Type));
        return map;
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
