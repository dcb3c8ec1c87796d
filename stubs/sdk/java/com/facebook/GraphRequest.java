// Stand-in for the Facebook SDK's GraphRequest: no Graph server exists here, so every request fails.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** A Graph API request; executeAsync reports on the main looper that no server is reachable. */
public class GraphRequest {

    /** Receives the JSON object of a Graph response (null on failure). */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final String path;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(String path, GraphJSONObjectCallback callback) {
        this.path = path;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        // The token is ignored; the Facebook SDK sends it with the request.
        return new GraphRequest("/me", callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Posts onCompleted(null, response with an error naming the path and fields). */
    public void executeAsync() {
        final GraphResponse response = new GraphResponse(new FacebookRequestError(
                "No Graph API server available for " + path + " fields="
                        + parameters.getString("fields")));
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(null, response));
    }
}
