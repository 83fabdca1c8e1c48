package v4;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Keeps the service description of a connected device under the device's id, in a
 * SharedPreferences file of its own.
 */
public class DeviceStore {
    private final SharedPreferences store;
    private final String deviceId;

    public DeviceStore(Context context, String deviceId) {
        // Every DeviceStore uses this one file; instances differ only in the key they write under.
        this.store = context.getSharedPreferences("device_store", Context.MODE_PRIVATE);
        this.deviceId = deviceId;
    }

    public void save(JSONObject serviceDescription) {
        // commit writes synchronously on the calling thread. Saving again for the same id replaces
        // the earlier description.
        store.edit().putString(deviceId, serviceDescription.toString()).commit();
    }
}
