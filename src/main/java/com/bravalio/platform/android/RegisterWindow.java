/*
 * Builds a form once with username, password and confirm fields, and reuses it across shows; it
 * retitles the form as bind or regist on each show, according to inh's anony flag. On submit,
 * check runs the local rules, then a worker thread sends platform_user_register, or anony_bind
 * together with the guest uid. On success it saves the account through
 * LoginWindow.saveAccountUser, and either way it reports through LoginWindow.finish. The frame,
 * rows, window adding and result reporting all come from LoginWindow's static helpers.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The register window, opened from Navigate: a new platform account, or (Bundle "anony" true and
 * "uid") the guest bound to a new account, which keeps the guest's uid.
 */
public class RegisterWindow {

	private static final String TAG = "RegisterWindow";
	/** The platform's error code for a username already taken. */
	private static final int NAME_TAKEN = 409;

	private final Activity mActivity;
	private final Navigate.OnWindowEventListener mListener;
	/**
	 * Read at show time for the title and at click time for the mode and the guest uid.
	 */
	private Bundle inh;
	private View mWindow;
	private TextView titleView;
	private Button registButton;
	private EditText usernameText;
	private EditText passwordText;
	private EditText confirmText;
	private TextView tipView;
	private Dialog waitDialog;

	public RegisterWindow(Activity activity, Bundle inh, Navigate.OnWindowEventListener listener) {
		mActivity = activity;
		this.inh = inh;
		mListener = listener;
	}

	public void updateInhAttr(Bundle inh) {
		this.inh = inh;
	}

	public void showWindow(boolean isLandscape) {
		if (mWindow == null) {
			mWindow = createView();
		}
		// The word is chosen on every show, so one view serves both modes.
		String word = XinydUtils.getWords(inh.getBoolean("anony") ? "bind" : "regist");
		titleView.setText(word);
		registButton.setText(word);
		// The tip is cleared on each show, so an old message does not carry over to the next show.
		tipView.setText("");
		LoginWindow.addWindow(mActivity, mWindow);
	}

	public View getWindow() {
		return mWindow;
	}

	private View createView() {
		waitDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("registing"));
		View root = LoginWindow.frame(mActivity, Constant.ViewIdSetting.REGIST_WINDOW_LL1,
				Constant.ViewIdSetting.REGIST_WINDOW_LL2, Constant.ViewIdSetting.REGIST_WINDOW_BACK, "", mListener);
		// The title is child 1 of LL1 because frame adds the arrow first and the title second; if
		// that order changes, this cast breaks.
		titleView = (TextView) ((LinearLayout) root.findViewById(Constant.ViewIdSetting.REGIST_WINDOW_LL1)).getChildAt(1);
		LinearLayout ll2 = (LinearLayout) root.findViewById(Constant.ViewIdSetting.REGIST_WINDOW_LL2);
		usernameText = LoginWindow.input(mActivity, ll2, XinydUtils.getWords("inputUsername"), false);
		passwordText = LoginWindow.input(mActivity, ll2, XinydUtils.getWords("inputPassword"), true);
		confirmText = LoginWindow.input(mActivity, ll2, XinydUtils.getWords("comfirmPassword"), true);
		tipView = LoginWindow.tip(mActivity, ll2);
		// The button label is left empty here and is set in showWindow.
		registButton = LoginWindow.button(mActivity, ll2, "");
		registButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		return root;
	}

	/** The word of the first input check that fails, or null. */
	static String check(String username, String password, String confirm) {
		// Checks run in order and the first failure wins: username of 6 to 50 ASCII letters or
		// digits, password of 6 to 15, then the confirm match. For example, "abc" with an empty
		// password gives usernameLength.
		if (username.isEmpty()) {
			return "usernameEmpty";
		} else if (username.length() < 6 || username.length() > 50) {
			return "usernameLength";
		} else if (!username.matches("[A-Za-z0-9]+")) {
			return "usernameInvalid";
		} else if (password.isEmpty()) {
			return "passwordEmpty";
		} else if (password.length() < 6 || password.length() > 15) {
			return "passwordLength";
		} else if (!password.matches("[A-Za-z0-9]+")) {
			return "passwordInvalid";
		} else if (!password.equals(confirm)) {
			return "passwordInconsistent";
		}
		return null;
	}

	private void register() {
		// The username is trimmed, while the password and confirm fields are compared exactly as
		// typed.
		final String username = usernameText.getText().toString().trim();
		final String password = passwordText.getText().toString();
		String error = check(username, password, confirmText.getText().toString());
		// Also clears the previous message when every check passes.
		tipView.setText(error == null ? "" : XinydUtils.getWords(error));
		if (error != null) {
			return;
		}
		if (!XinydUtils.isNetAvailable(mActivity)) {
			XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("networkError"));
			return;
		}
		// Read when the button is clicked, so an updateInhAttr between the show and the click
		// changes the mode.
		final boolean bind = inh.getBoolean("anony");
		final String guestUid = inh.getString("uid");
		waitDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The mid is 5 for a bind and 4 for a registration; it is sent with the request
				// and placed in the result code.
				int mid = XinydMid.mid(bind ? "anony_bind" : "platform_user_register");
				Map<String, String> params = new HashMap<String, String>();
				params.put("login_email", username);
				params.put("password", password);
				params.put("device_id", Constant.deviceID);
				params.put("game_id", String.valueOf(Constant.gameID));
				if (bind) {
					params.put("uid", guestUid);
				}
				XinydUser user = null;
				int errorCode;
				// Also becomes the message of the failed response that finish builds, so the toast
				// and the game see the same word.
				String failWord = bind ? "bindFailed" : "registFailed";
				try {
					JSONObject result = new JSONObject(XinydUtils.makeRequest(Constant.platformURL, params, mid));
					errorCode = result.getInt("error_code");
					if (errorCode == 0) {
						user = LoginWindow.saveAccountUser(mActivity, result.getString("uid"), username, password);
						XinydTracking.registerTracking(user);
					} else {
						// Only a registration maps NAME_TAKEN to the detailed word; a bind keeps
						// bindFailed for every error code.
						if (!bind && errorCode == NAME_TAKEN) {
							failWord = "registFailedDetail";
						}
						XinydToastUtil.showMessage(mActivity, XinydUtils.getWords(failWord));
					}
				} catch (Exception e) {
					XinydDebug.log(TAG, "register error: " + e, 5);
					XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("exception"));
					// A parse or network failure for a registration gives 4 << 16 | 0x1000 =
					// 0x41000.
					errorCode = 0x1000;
				}
				LoginWindow.finish(mActivity, waitDialog, mListener, user, mid << 16 | errorCode, failWord);
			}
		}).start();
	}
}
