/*
 * Parses the settings array from a sync reply into VersionedSetting objects and merges them into
 * the store the request was built with. An individual setting missing a field is logged and
 * skipped. A missing array logs an error and leaves getSettings returning null.
 */
package ie.ralvolin.thepryzmanor.core.network.api;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.networking.api.APIResponse;
import ie.ralvolin.thepryzmanor.core.model.VersionedSetting;
import ie.ralvolin.thepryzmanor.core.utilities.VersionedSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingSyncResponse extends APIResponse {

    private static final String SETTINGS_KEY = "settings";

    private List<VersionedSetting> settings;

    public SettingSyncResponse(int code, String message) {
        super(code, message);
    }

    public SettingSyncResponse(JSONObject response, VersionedSettings target) {
        super(response);

        try {
            JSONArray array = response.getJSONArray(SETTINGS_KEY);
            settings = new ArrayList<VersionedSetting>();
            for(int i = 0; i < array.length(); i++) {
                // A non-object element throws out of the loop to the outer catch, so nothing is
                // merged even if earlier settings were parsed.
                JSONObject setting = array.getJSONObject(i);

                try {
                    String name = setting.getString("name");
                    int version = setting.getInt("version");
                    String value = setting.getString("value");

                    settings.add(new VersionedSetting(name, version, value));
                } catch(JSONException e) {
                    Logger.error("SettingSyncResponse", "Malformed Setting Returned");
                }
            }

            // Requests built without local settings have nothing to merge into
            if(target != null) {
                target.merge(settings);
            }
        } catch(JSONException e) {
            Logger.error("SettingSyncResponse", "Malformed Server Response");
        }
    }

    /**
     * Null for error responses and when the reply had no settings array.
     */
    public List<VersionedSetting> getSettings() {
        return this.settings;
    }
}
