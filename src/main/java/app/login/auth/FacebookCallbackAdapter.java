/*
 * Holds the Facebook login callback so that a FacebookLoginListener built from this adapter can
 * reach the login activity through it.
 */
package app.login.auth;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

public class FacebookCallbackAdapter implements GraphRequest.GraphJSONObjectCallback {

    public final FacebookLoginCallback listener;

    public FacebookCallbackAdapter(FacebookLoginCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
    }
}
