/*
 * Builds the request that reports a device's position under the "device/location" path. The
 * location and device ID given to the constructor become flat string parameters. Both getResponse
 * overloads return a plain APIResponse, built from the server's JSON or from an error code and
 * message.
 */
package ie.ralvolin.game.networking.api.device;

import ie.ralvolin.game.location.Location;
import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationUpdate extends APIRequest {
    private static final String URL = "device/location";
    private Location location;
    private String deviceID;

    public LocationUpdate(Location location, String deviceID) {
        super(URL, true, true);
        this.location = location;
        this.deviceID = deviceID;
    }

    @Override
    public Map<String, String> getParameters() {
        // A fresh TreeMap is built instead of calling super.getParameters(), so no base-class
        // parameters are included, and keys iterate in sorted order.
        Map<String, String> parameters = new TreeMap<String, String>();
        // With a null location, only device_id is sent, and no coordinate keys at all.
        if(this.location != null){
            parameters.put("latitude", String.valueOf(this.location.getLatitude()));
            parameters.put("longitude", String.valueOf(this.location.getLongitude()));
            parameters.put("accuracy", String.valueOf(this.location.getAccuracy()));
        }
        parameters.put("device_id", this.deviceID);

        return parameters;
    }

    @Override
    public APIResponse getResponse(JSONObject data) throws JSONException{
        return new APIResponse(data);
    }

    @Override
    public APIResponse getResponse(int code, String message){
        return new APIResponse(code, message);
    }
}
