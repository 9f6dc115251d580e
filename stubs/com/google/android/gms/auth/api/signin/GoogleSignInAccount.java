package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for Google Play services' GoogleSignInAccount (play-services-auth, which no registry
 * serves): an account read back from the JSON that the sign-in preferences store.
 */
public class GoogleSignInAccount {
    private final JSONObject json;

    private GoogleSignInAccount(JSONObject json) {
        this.json = json;
    }

    /** The account stored as json; JSONException when json is not a JSON object. */
    public static GoogleSignInAccount a(String json) throws JSONException {
        return new GoogleSignInAccount(new JSONObject(json));
    }
}
