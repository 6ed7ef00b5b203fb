/*
 * Sends a sync request for either player or global settings, with RequestType supplying the
 * endpoint path. When built with a VersionedSettings store, getParameters serializes each
 * setting's name, version and value into a JSON array under settings. A successful reply is parsed
 * by SettingSyncResponse, which merges the returned settings back into that same store.
 */
package ie.ralvolin.thepryzmanor.core.network.api;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;
import ie.ralvolin.thepryzmanor.core.model.VersionedSetting;
import ie.ralvolin.thepryzmanor.core.utilities.VersionedSettings;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingSyncRequest extends APIRequest {

    public enum RequestType {
        PLAYER_SETTING_SYNC("settings/syncPlayer"),
        GLOBAL_SETTING_SYNC("settings/syncGlobal"),
        ;

        public final String Url;

        RequestType(String url) {
            Url = url;
        }
    }

    private VersionedSettings settings;

    /**
     * Without settings the request carries no parameters, and the response has no store to merge
     * into.
     */
    public SettingSyncRequest(RequestType type) {
        super(type.Url, true, true);
    }

    public SettingSyncRequest(RequestType type, VersionedSettings settings) {
        super(type.Url, true, true);
        this.settings = settings;
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> parameters = new TreeMap<String,String>();

        if(this.settings != null) {

            JSONArray array = new JSONArray();

            List<VersionedSetting> settings = this.settings.getSettingsList();
            for(int i = 0; i < settings.size(); i++) {
                VersionedSetting setting = settings.get(i);
                JSONObject object = new JSONObject();
                try {
                    object.put("name", setting.getName());
                    object.put("version", setting.getVersion());
                    object.put("value", setting.getValue());
                } catch(JSONException e) {
                    // A setting that fails to serialize is logged and left out, while the rest are
                    // still sent.
                    Logger.debug("SettingSyncRequest", "Failed to Create JSON Object: " + e.getLocalizedMessage());
                    continue;
                }
                array.put(object);
            }

            // Sent as one JSON string, for example [{"name":"volume","version":2,"value":"5"}].
            parameters.put("settings", array.toString());
        }

        return parameters;
    }

    @Override
    public APIResponse getResponse(JSONObject responseData) throws JSONException {
        return new SettingSyncResponse(responseData, settings);
    }

    @Override
    public APIResponse getResponse(int code, String message) {
        return new SettingSyncResponse(code, message);
    }
}
