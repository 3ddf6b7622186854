package com.bravalio.platform.android.google.auth;

import android.os.AsyncTask;

import com.bravalio.platform.android.Navigate;

// SKELETON: compile-only bodies, to be replaced by the login helper
public class GetNameInForeground extends AsyncTask<Void, Void, Void> {

    public GetNameInForeground(Navigate navigate, String email, String scope) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
