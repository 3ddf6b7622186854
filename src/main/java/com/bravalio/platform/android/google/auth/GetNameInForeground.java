/*
 * Runs Google sign-in off the UI thread: gets a token for the account and scope, fetches the
 * profile with it and passes the profile text and email to Navigate.googleLogin. A consent request
 * from Google becomes an activity launch with request code 4002. Any other failure resets the UI
 * and reports a login failure to the platform login listener, if one is set.
 */
package com.bravalio.platform.android.google.auth;

import android.app.Activity;
import android.os.AsyncTask;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Navigate;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydUtils;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Gets a Google token for the account, reads its profile from the Google userinfo endpoint and
 * hands it to Navigate.googleLogin. Where Google asks for consent, starts that intent for result
 * 4002 (Navigate.onActivityResult retries or cancels).
 */
public class GetNameInForeground extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "GetNameInForeground";
    private static final String USERINFO_URL = "https://www.googleapis.com/oauth2/v1/userinfo";

    private final Navigate navigate;
    private final String email;
    private final String scope;

    public GetNameInForeground(Navigate navigate, String email, String scope) {
        this.navigate = navigate;
        this.email = email;
        this.scope = scope;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String token = GoogleAuthUtil.getToken(navigate.getContext(), email, scope);
            navigate.googleLogin(fetchProfile(token), email);
        } catch (UserRecoverableAuthException e) {
            XinydDebug.log(TAG, "google asks for consent", 5);
            // The consent screen is started from an Activity on the UI thread, so the context is
            // cast and the launch is posted with runOnUiThread.
            final Activity activity = (Activity) navigate.getContext();
            final UserRecoverableAuthException consent = e;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivityForResult(consent.getIntent(), 4002);
                }
            });
        } catch (Exception e) {
            XinydDebug.log(TAG, "google login failed: " + e, 5);
            navigate.updateUI(false);
            if (Constant.mXydLoginListener != null) {
                // The code follows the listener convention: the tp_user_login method id shifted
                // into the high 16 bits, OR 0x1000 for failure.
                Constant.mXydLoginListener.onComplete(new XinydResponse(XinydMid.mid("tp_user_login") << 16 | 0x1000,
                        XinydUtils.getWords("loginFailed"), null), null);
            }
        }
        return null;
    }

    /**
     * The endpoint can be replaced through the xinyd.googleUserinfoURL system property; the token
     * is URL-encoded into the access_token query parameter and the string from XinydUtils.httpGet
     * is returned.
     */
    private static String fetchProfile(String token) throws IOException {
        return XinydUtils.httpGet(System.getProperty("xinyd.googleUserinfoURL", USERINFO_URL)
                + "?access_token=" + URLEncoder.encode(token, "UTF-8"));
    }
}
