// Stand-in for com.facebook.android:facebook-core (not served here with usable dependencies): GraphResponse.
package com.facebook;

import org.json.JSONObject;

/** The answer to a Graph request. */
public class GraphResponse {

    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }
}
