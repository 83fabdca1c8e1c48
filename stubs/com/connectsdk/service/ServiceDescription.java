// Stand-in for Connect SDK (not served here): what discovery learned about one TV service, as JSON.
package com.connectsdk.service;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDescription {
    private final String serviceId;
    private final String uuid;
    private final String ipAddress;
    private final String friendlyName;

    public ServiceDescription(String serviceId, String uuid, String ipAddress, String friendlyName) {
        this.serviceId = serviceId;
        this.uuid = uuid;
        this.ipAddress = ipAddress;
        this.friendlyName = friendlyName;
    }

    /**
     * Only these four keys are written, whereas Connect SDK also writes fields such as port and
     * model name.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("serviceId", serviceId);
            json.put("uuid", uuid);
            json.put("ipAddress", ipAddress);
            json.put("friendlyName", friendlyName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
