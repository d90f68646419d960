package com.ak.android.engine.space;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad space of a request: [0] the space id, [1] the number of ads.
 */
public final class AdSpaceParams {
    private final Object[] space;

    public AdSpaceParams(Object[] space) {
        this.space = space;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", space[0]);
            // A space given only its id asks for one ad. A JSONException leaves that key out, but
            // an empty array throws out of this method.
            json.put("num", space.length > 1 ? space[1] : 1);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
