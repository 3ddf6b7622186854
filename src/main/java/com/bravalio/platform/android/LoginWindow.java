/*
 * Builds a username and password form once and reuses it, adding it to the activity's
 * WindowManager as a floating window each time it is shown. On submit the form checks that neither
 * field is empty, sends platform_user_login from a worker thread, saves the account on success and
 * reports the outcome through finish. That also dismisses the wait dialog and, on success, asks
 * the listener to close the window. The package-visible static builders, addWindow,
 * saveAccountUser and finish are also called from RegisterWindow, so any change to them alters
 * both windows.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The account login window (username and password), opened from Navigate. Its static helpers
 * build the frame and finish a login that RegisterWindow shares.
 */
public class LoginWindow {

	private static final String TAG = "LoginWindow";

	private final Activity mActivity;
	private final Navigate.OnWindowEventListener mListener;
	/**
	 * Replaced by updateInhAttr and read on each showWindow, so a new Bundle takes effect the next
	 * time the window is shown.
	 */
	private Bundle inh;
	/**
	 * Created on the first showWindow and kept, so the typed text survives between shows.
	 */
	private View mWindow;
	private EditText usernameText;
	private EditText passwordText;
	private TextView tipView;
	/**
	 * Shown just before the request thread starts; finish dismisses it on the UI thread.
	 */
	private Dialog waitDialog;

	public LoginWindow(Activity activity, Bundle inh, Navigate.OnWindowEventListener listener) {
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
		// Only a failed-login Bundle refills the username and sets the tip; otherwise the fields
		// and tip keep whatever they held at the last show.
		if (inh.getBoolean("isLoginFailed")) {
			usernameText.setText(inh.getString("username"));
			tipView.setText(XinydUtils.getWords("loginFailed"));
		}
		// The view is added again on each show, because the back arrow removes it from the
		// WindowManager.
		addWindow(mActivity, mWindow);
	}

	public View getWindow() {
		return mWindow;
	}

	private View createView() {
		waitDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("logining"));
		View root = frame(mActivity, Constant.ViewIdSetting.LOGIN_WINDOW_LL1, Constant.ViewIdSetting.LOGIN_WINDOW_LL2,
				Constant.ViewIdSetting.LOGIN_WINDOW_BACK, XinydUtils.getWords("login"), mListener);
		// Rows are stacked in the order they are added: username, password, tip, then the button.
		LinearLayout ll2 = (LinearLayout) root.findViewById(Constant.ViewIdSetting.LOGIN_WINDOW_LL2);
		usernameText = input(mActivity, ll2, XinydUtils.getWords("logininputUsername"), false);
		passwordText = input(mActivity, ll2, XinydUtils.getWords("logininputPassword"), true);
		tipView = tip(mActivity, ll2);
		button(mActivity, ll2, XinydUtils.getWords("login")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		return root;
	}

	private void login() {
		// The username is trimmed but the password is not, so spaces typed in a password are sent
		// as they are.
		final String username = usernameText.getText().toString().trim();
		final String password = passwordText.getText().toString();
		// Only emptiness is checked here, username first, so with both fields empty the tip reads
		// usernameEmpty.
		String error = username.isEmpty() ? "usernameEmpty" : password.isEmpty() ? "passwordEmpty" : null;
		if (error != null) {
			tipView.setText(XinydUtils.getWords(error));
			return;
		}
		// Clears an earlier message once both fields are filled.
		tipView.setText("");
		if (!XinydUtils.isNetAvailable(mActivity)) {
			XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("networkError"));
			return;
		}
		// Every path through the thread below ends at finish, because the catch block also sets
		// errorCode; this is what ensures the dialog gets dismissed.
		waitDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int mid = XinydMid.mid("platform_user_login");
				Map<String, String> params = new HashMap<String, String>();
				params.put("login_email", username);
				params.put("password", password);
				params.put("device_id", Constant.deviceID);
				params.put("game_id", String.valueOf(Constant.gameID));
				XinydUser user = null;
				int errorCode;
				try {
					// makeRequest blocks, which is why it runs on this thread. A reply without
					// error_code throws JSONException and is handled by the catch block.
					JSONObject result = new JSONObject(XinydUtils.makeRequest(Constant.platformURL, params, mid));
					errorCode = result.getInt("error_code");
					if (errorCode == 0) {
						// The user is saved first so that the tracking call receives the new uid
						// and type 3.
						user = saveAccountUser(mActivity, result.getString("uid"), username, password);
						XinydTracking.loginTracking(user);
					} else {
						// The user stays null, so finish reports a failure carrying the platform's
						// own error code.
						XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("loginFailed"));
					}
				} catch (Exception e) {
					XinydDebug.log(TAG, "login error: " + e, 5);
					XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("exception"));
					// Marks a network or parse failure; for this method the code becomes 2 << 16 |
					// 0x1000 = 0x21000.
					errorCode = 0x1000;
				}
				// Packs the method id above the error code; for example, error_code 5 gives
				// 0x20005 and success gives 0x20000.
				finish(mActivity, waitDialog, mListener, user, mid << 16 | errorCode, "loginFailed");
			}
		}).start();
	}

	// ---- shared with RegisterWindow ----

	/**
	 * The window frame in Navigate's style: a header (LL1) with the back arrow and the title, and
	 * the body (LL2) the caller fills. Back removes the window and returns to Navigate.
	 */
	static View frame(final Activity activity, int ll1Id, int ll2Id, int backId, String title,
			final Navigate.OnWindowEventListener listener) {
		// vL is the root that addWindow attaches and that the back arrow removes. vLL inside it is
		// the 250dp box.
		final LinearLayout vL = new LinearLayout(activity);
		vL.setOrientation(LinearLayout.VERTICAL);
		vL.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout vLL = new LinearLayout(activity);
		vLL.setOrientation(LinearLayout.VERTICAL);
		// An alpha of 102 out of 255 makes the box about 40 percent black.
		vLL.setBackgroundColor(Color.argb(102, 0, 0, 0));
		vLL.setPadding(0, 0, 0, XinydUtils.dip2px(activity, 15));
		vLL.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(activity, 250),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout ll1 = new LinearLayout(activity);
		ll1.setId(ll1Id);
		ll1.setOrientation(LinearLayout.HORIZONTAL);
		ll1.setGravity(Gravity.CENTER_VERTICAL);
		ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				XinydUtils.dip2px(activity, 40)));
		ImageView back = new ImageView(activity);
		back.setId(backId);
		// the "down" arrow turned to point left
		back.setImageDrawable(activity.getResources().getDrawable(
				activity.getResources().getIdentifier("down", "drawable", Constant.resPackageName)));
		back.setRotation(90);
		LinearLayout.LayoutParams backp = new LinearLayout.LayoutParams(XinydUtils.dip2px(activity, 25),
				XinydUtils.dip2px(activity, 25));
		backp.leftMargin = 8;
		back.setLayoutParams(backp);
		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setTypeface(Typeface.SANS_SERIF);
		titleView.setGravity(Gravity.CENTER);
		// A width of 0 with weight 1 makes the title fill whatever the arrow leaves. The right
		// margin offsets the arrow, so the text sits near the box's centre.
		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		tp.rightMargin = XinydUtils.dip2px(activity, 33);
		titleView.setLayoutParams(tp);
		LinearLayout ll2 = new LinearLayout(activity);
		ll2.setId(ll2Id);
		ll2.setOrientation(LinearLayout.VERTICAL);
		ll2.setGravity(Gravity.CENTER_HORIZONTAL);
		// The header is added before the body, so LL1 sits above LL2; RegisterWindow relies on the
		// arrow being LL1's first child and the title its second.
		vL.addView(vLL);
		vLL.addView(ll1);
		vLL.addView(ll2);
		ll1.addView(back);
		ll1.addView(titleView);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Removes vL, the same root that addWindow added; the removal fails if the
					// view is not attached, and that error is printed and ignored.
					activity.getWindowManager().removeView(vL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				listener.onWindowClose(Navigate.WindowEventCode.WINDOW_RETURN_NAVIGATE, "", "");
			}
		});
		return vL;
	}

	static EditText input(Activity activity, LinearLayout parent, String hint, boolean isPassword) {
		EditText text = new EditText(activity);
		// The drawable is found by name in Constant.resPackageName at run time; a missing name
		// gives id 0, and getDrawable then throws Resources.NotFoundException.
		text.setBackgroundDrawable(activity.getResources().getDrawable(
				activity.getResources().getIdentifier("shape", "drawable", Constant.resPackageName)));
		text.setSingleLine(true);
		text.setHint(hint);
		text.setTextSize(15);
		text.setTextColor(Color.BLACK);
		text.setPadding(10, 0, 10, 0);
		// The password variation masks the characters and takes effect only together with
		// TYPE_CLASS_TEXT.
		text.setInputType(isPassword ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
				: InputType.TYPE_CLASS_TEXT);
		text.setTypeface(Typeface.SANS_SERIF);
		text.setLayoutParams(rowParams(activity, 10));
		parent.addView(text);
		return text;
	}

	/** The line that shows the input checks' messages. */
	static TextView tip(Activity activity, LinearLayout parent) {
		TextView tip = new TextView(activity);
		tip.setTextColor(Color.rgb(255, 90, 90));
		tip.setTextSize(13);
		tip.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = rowParams(activity, 5);
		// Replaces the 35dp row height with wrap content, so an empty tip takes up almost no
		// space.
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		tip.setLayoutParams(lp);
		parent.addView(tip);
		return tip;
	}

	static Button button(Activity activity, LinearLayout parent, String text) {
		Button button = new Button(activity);
		button.setBackgroundDrawable(activity.getResources().getDrawable(
				activity.getResources().getIdentifier("fast_login", "drawable", Constant.resPackageName)));
		button.setText(text);
		button.setTextSize(15);
		button.setTypeface(Typeface.SANS_SERIF);
		button.setPadding(0, 0, 0, 0);
		button.setLayoutParams(rowParams(activity, 10));
		parent.addView(button);
		return button;
	}

	private static LinearLayout.LayoutParams rowParams(Activity activity, int topMargin) {
		// Rows are 220dp wide and centred inside the 250dp box, which leaves 15dp on each side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(XinydUtils.dip2px(activity, 220),
				XinydUtils.dip2px(activity, 35));
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = XinydUtils.dip2px(activity, topMargin);
		return lp;
	}

	/** Adds the window to the activity's WindowManager as Navigate adds its own. */
	static void addWindow(Activity activity, View window) {
		// The window width of 250dp matches the box width set in frame; the height wraps the
		// content.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(XinydUtils.dip2px(activity, 250),
				WindowManager.LayoutParams.WRAP_CONTENT, 1000,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		try {
			// addView throws if the view is already attached; the error is printed and the window
			// is left as it was.
			activity.getWindowManager().addView(window, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Saves a platform account (type 3) that just logged in; it becomes the current user. */
	static XinydUser saveAccountUser(Activity activity, String uid, String email, String password) {
		XinydUser user = new XinydUser();
		user.setUserId(uid);
		user.setEmail(email);
		user.setPassword(password);
		user.setUserType(3);
		// Constant.CURRENT_USER must already be set, because its session is copied. A null there
		// throws inside the caller's try, and the login is then reported as a 0x1000 failure.
		user.setSession(Constant.CURRENT_USER.getSession());
		// Stored in seconds, not milliseconds.
		user.setLastLoginTime(System.currentTimeMillis() / 1000);
		UserDBManager.insertUser(activity, user);
		// The new account replaces the current user only after insertUser has returned.
		Constant.CURRENT_USER = user;
		return user;
	}

	/**
	 * Tells the game the outcome (user null: failed, with the word failWord) and, after a
	 * success, closes the window.
	 */
	static void finish(Activity activity, final Dialog waitDialog, final Navigate.OnWindowEventListener listener,
			final XinydUser user, int code, String failWord) {
		// The game's listener is called on whichever thread calls finish, which for both windows
		// is their worker thread; when no listener is set, the result is only shown in the window.
		if (Constant.mXydLoginListener != null) {
			Constant.mXydLoginListener.onComplete(new XinydResponse(code,
					XinydUtils.getWords(user != null ? "success" : failWord), null), user);
		}
		// The dismiss and the close touch views, so they are posted to the UI thread. After a
		// failure the window stays open for another try.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				waitDialog.dismiss();
				if (user != null) {
					listener.onWindowClose(Navigate.WindowEventCode.WINDOW_CLOSE, "", "");
				}
			}
		});
	}
}
