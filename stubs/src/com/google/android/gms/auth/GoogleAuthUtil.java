// STAND-IN for Google Play services' auth (not served by Maven Central): only what the SDK calls.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.util.HashSet;
import java.util.Set;

/**
 * Issues an access token for a Google account on the device. The token carries the account name
 * (base64), so the stand-in userinfo endpoint can answer that account's profile. An account marked
 * with setConsentNeeded asks for consent first.
 */
public final class GoogleAuthUtil {

    public static final String CONSENT_ACTION = "stubs.gms.auth.CONSENT";
    private static final Set<String> consentNeeded = new HashSet<String>();

    private GoogleAuthUtil() {
    }

    /** Marks an account as not (yet) having given consent, or as having given it. */
    public static synchronized void setConsentNeeded(String account, boolean needed) {
        if (needed) {
            consentNeeded.add(account);
        } else {
            consentNeeded.remove(account);
        }
    }

    public static String getToken(Context context, String account, String scope)
            throws GoogleAuthException {
        boolean onDevice = false;
        for (Account a : AccountManager.get(context).getAccountsByType("com.google")) {
            onDevice |= a.name.equals(account);
        }
        if (!onDevice) {
            throw new GoogleAuthException("BadUsername");
        }
        synchronized (GoogleAuthUtil.class) {
            if (consentNeeded.contains(account)) {
                Intent consent = new Intent(CONSENT_ACTION).putExtra("authAccount", account).putExtra("scope", scope);
                throw new UserRecoverableAuthException("NeedPermission", consent);
            }
        }
        // Unlike Play services, which fetches an opaque token from Google, this builds it locally
        // without any network call.
        return "stub." + Base64.encodeToString(account.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
