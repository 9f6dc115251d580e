/*
 * Reads the default Google sign-in account from a private preferences file in two steps: the
 * "defaultGoogleSignInAccount" entry holds an id, and the entry keyed "googleSignInAccount:<id>"
 * holds that account's JSON. The single instance is created lazily under a static lock from the
 * application context, and each preferences read takes a per-instance lock. A missing or empty id,
 * missing JSON or a JSON error yields null rather than an exception.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;

import org.json.JSONException;

public class SignInAccountStore {
    private final SharedPreferences prefs;
    private static SignInAccountStore instance;
    private final Lock prefsLock = new ReentrantLock();
    private static final Lock instanceLock = new ReentrantLock();

    private SignInAccountStore(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    @Nullable
    private final GoogleSignInAccount getAccountById(String id) {
        // An empty or null id means no default was stored, so no second lookup is made.
        if(TextUtils.isEmpty(id))
            return null;

        String accountJson = getStoredString(buildKey("googleSignInAccount", id));
        if(accountJson != null) {

            try {
                return GoogleSignInAccount.a(accountJson);
            } catch (JSONException e){
                return null;
            }
        }
        return null;
    }

    /**
     * Joins the parts as key:id, so ("googleSignInAccount", "abc") gives
     * "googleSignInAccount:abc"; the builder's capacity is sized to exactly that length.
     */
    private static String buildKey(String key, String id) {
        StringBuilder builder = new StringBuilder(String.valueOf(key).length() + 1 + String.valueOf(id).length());
        builder.append(key);
        builder.append(":");
        builder.append(id);
        return builder.toString();
    }

    public static SignInAccountStore getInstance(Context context) {
        ContextChecker.checkNotNull(context);
        instanceLock.lock();
        try {
            // Only the first call's context is used; later calls return the existing instance
            // whatever context they pass.
            if(instance == null)
                instance = new SignInAccountStore(context.getApplicationContext());
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    @Nullable
    private final String getStoredString(String key) {
        prefsLock.lock();
        try {
            return this.prefs.getString(key, null);
        } finally {
            prefsLock.unlock();
        }
    }

    @Nullable
    public GoogleSignInAccount getDefaultSignInAccount() {
        return getAccountById(getStoredString("defaultGoogleSignInAccount"));
    }
}
