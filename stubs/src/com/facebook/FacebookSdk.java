// STAND-IN for the Facebook SDK (not the real one): only what the SDK's fb package calls.
package com.facebook;

/** Holds the application id the sign-in and the dialogs are run for. */
public class FacebookSdk {

    private static String applicationId = "";

    public static void setApplicationId(String id) {
        applicationId = id == null ? "" : id;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
