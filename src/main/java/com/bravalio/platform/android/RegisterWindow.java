package com.bravalio.platform.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

// SKELETON: compile-only bodies, to be replaced by the login helper
public class RegisterWindow {

    public RegisterWindow(Activity activity, Bundle inh, Navigate.OnWindowEventListener listener) {
    }

    public void showWindow(boolean isLandscape) {
    }

    public void updateInhAttr(Bundle inh) {
    }

    public View getWindow() {
        return null;
    }
}
