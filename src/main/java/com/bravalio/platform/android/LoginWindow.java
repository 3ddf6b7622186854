package com.bravalio.platform.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

// SKELETON: compile-only bodies, to be replaced by the login helper
public class LoginWindow {

    public LoginWindow(Activity activity, Bundle inh, Navigate.OnWindowEventListener listener) {
    }

    public void showWindow(boolean isLandscape) {
    }

    public View getWindow() {
        return null;
    }
}
