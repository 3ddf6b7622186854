/*
 * Builds and manages a floating login panel that is added straight to the activity's
 * WindowManager. The panel offers guest quick login, platform login and registration, and Facebook
 * and Google sign-in, plus a drop-down of saved accounts when any exist. The constructor loads
 * saved users from UserDBManager, and showWindow builds the panel once through createNavigateView,
 * which picks one of two layouts by whether a saved user exists. initListener then wires the
 * buttons, whose handlers run network requests on background threads and report through
 * Constant.mXydLoginListener with a code made of the request's mid shifted left 16 bits, OR'd with
 * an error code. currentWindow tracks whichever panel (this one, RegisterWindow or LoginWindow) is
 * on screen, so activity stop/start and success paths can remove or re-add it. The host activity
 * must forward onActivityResult for the Google account picker and auth retries.
 */
package com.bravalio.platform.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.AccountPicker;
import com.bravalio.platform.android.adapter.AccountAdapter;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.fb.FacebookInterface;
import com.bravalio.platform.android.google.auth.GetNameInForeground;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Navigate {

	private static final String TAG = "Navigate";
	
	/**
	 * Host activity; every view is built with it, and its WindowManager hosts each panel.
	 */
	private final Activity mActivity;
	/**
	 * Root of the navigate panel, built once and reused; only clearWindow nulls it, so the next
	 * showWindow rebuilds it from the userList loaded in the constructor.
	 */
	private View mWindow;
	private AccountAdapter accountAdapter;
	/**
	 * Saved users loaded once by the constructor; it stays null if loading threw, and
	 * createNavigateView treats null like an empty list.
	 */
	private ArrayList<XinydUser> userList = null;
	/**
	 * Account shown in the drop-down and used by the saved-account login; every change to it is
	 * mirrored into Constant.CURRENT_USER.
	 */
	private XinydUser selectedUser = null;
	/**
	 * Set by createNavigateView and read by initListener to pick the login handlers; only the
	 * no-account layout creates fastLogin, so the flag keeps initListener from touching a null
	 * button.
	 */
	private boolean hasAccount=false;
	private Button gButton;
	private Button fButton;
	private Button fastLogin;
	private Button loginButton;
	private Button registerButton;
	private RelativeLayout spinnerLayout;
	/**
	 * Whichever panel view is on screen: this panel or the register/login window's view. Success
	 * paths remove it and clear it, and onActivitystart re-adds it while it is non-null.
	 */
	private View currentWindow;
	private TextView textView;
	private ImageView icon;
	private ImageView dropImg;
	/**
	 * Holds listLayout with the login and register buttons; while the drop-down is open,
	 * accountLayout is added on top of them in this frame and removed when it closes.
	 */
	private FrameLayout changeFrameLayout;
	private LinearLayout listLayout;
	private LinearLayout accountLayout;
	
	/**
	 * Created in createNavigateView; the click handlers show and dismiss it without null checks,
	 * so they rely on the panel having been built first.
	 */
	private Dialog waitDialog;
	/**
	 * True while accountLayout is shown; dropImg clicks toggle it and picking an account resets
	 * it, so the arrow animation direction matches the list state.
	 */
	private boolean isDrop=false;
	/**
	 * Google account name, set by the single-account path or the picker result;
	 * handleAuthorizeResult reuses it to retry the token request.
	 */
	private String memail;

	/**
	 * Created on the first switch to registration and afterwards refreshed with updateInhAttr, so
	 * one instance is kept.
	 */
	private RegisterWindow registerWindow=null;
	
	/**
	 * Created lazily like registerWindow and shared by both changeToLoginWindow overloads.
	 */
	private LoginWindow loginWindow=null;
	
	/**
	 * Passed to FacebookFunction, RegisterWindow and LoginWindow. WINDOW_CLOSE removes the current
	 * panel and dismisses the wait dialog; WINDOW_RETURN_NAVIGATE brings this panel back;
	 * onWindowOpen and other codes do nothing.
	 */
	private OnWindowEventListener onWindowEventListener = new OnWindowEventListener() {
		
		@Override
		public void onWindowOpen(int return_code, String return_msg, String extra) {
			
		}
		
		@Override
		public void onWindowClose(int return_code, String return_msg, String extra) {
			switch (return_code) {
			case WindowEventCode.WINDOW_CLOSE:
				
				// The view is captured by removeView before currentWindow is cleared on the next
				// line, so clearing the field does not cancel the queued removal.
				removeView(currentWindow);
				ClearcurrentWindow();
				if(waitDialog != null) {
					waitDialog.dismiss();
				}
				break;
			case WindowEventCode.WINDOW_RETURN_NAVIGATE:
				// Reuses the cached mWindow; the true argument only matters if the activity has no
				// requested orientation yet.
				showWindow(true);
				break;
			}
		}
	};

	/**
	 * Any exception from the database reads is printed and swallowed, leaving userList and
	 * accountAdapter null; the panel then falls back to the no-account layout.
	 */
	public Navigate(Activity activity) {
		
		mActivity = activity;
		
		try {
			UserDBManager.showTable(mActivity,"user");
			UserDBManager.showTable(mActivity,"tp_user");
			userList = UserDBManager.getAllUser(activity);
			// If getAllUser returned null, size() throws here and the catch skips building the
			// adapter.
			XinydDebug.log(TAG, "可见用户数目："+userList.size(), 5);
			accountAdapter = new AccountAdapter(activity, userList, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Callbacks the child windows use to report opening and closing; return_code takes the
	 * WindowEventCode values.
	 */
	public interface OnWindowEventListener {
		public void onWindowOpen(int return_code,String extra_return_message,String extra);
		public void onWindowClose(int return_code,String extra_return_message,String extra);
	}
	
	/**
	 * Codes for OnWindowEventListener; the listener in this class acts only on WINDOW_CLOSE and
	 * WINDOW_RETURN_NAVIGATE.
	 */
	public class WindowEventCode {
		public static final int WINDOW_OPEN = 0;						//打开窗口
		public static final int WINDOW_CLOSE = 1;						// 关闭窗口
		public static final int WINDOW_RETURN_NAVIGATE = 2; 			// 返回导航窗口
	}

	/**
	 * A negative requested orientation means none was set (SCREEN_ORIENTATION_UNSPECIFIED is -1),
	 * so only then does isLandscape force landscape or portrait; otherwise the activity's own
	 * setting is kept.
	 */
	public void showWindow(boolean isLandscape) {
		//未指定屏幕方向时，按参数设置横屏或竖屏
		if(mActivity.getRequestedOrientation() < 0) {
			int ori = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			mActivity.setRequestedOrientation(ori);
		}
		try {
			View view = createNavigateView();
			// A 250dp-wide, content-high application panel, centered, translucent, keeping the
			// screen on; these same parameters are used again by ShowcurrentWindowView.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(XinydUtils.dip2px(mActivity, 250),
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.CENTER;
			mActivity.getWindowManager().addView(view, params);
			// Recorded only after addView succeeds, so a failed add leaves currentWindow as it
			// was.
			currentWindow = mWindow;
		} catch(Exception e) {
			// Errors from building or adding, such as a missing drawable or adding a view that is
			// already attached, are printed rather than thrown.
			e.printStackTrace();
		}
	}



	/**
	 * Takes the navigate panel off screen but keeps mWindow and currentWindow untouched, so the
	 * panel can come back through showWindow; the change-to methods call this and then point
	 * currentWindow at their own window.
	 */
	public void removeWindow() {
		if(mWindow != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						mActivity.getWindowManager().removeView(mWindow);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Dropping the reference stops onActivitystart from re-adding a panel that has been closed.
	 */
	public void ClearcurrentWindow(){
		if(currentWindow != null) {
			currentWindow = null;
		}
	}

	/**
	 * Posted to the UI thread because many callers are background login threads and WindowManager
	 * calls must run on the UI thread; an error such as the view not being attached is printed.
	 */
	public void removeView(final View view) {
		if(view != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						mActivity.getWindowManager().removeView(view);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					
				}
			});
		}
	}
	

	
	/**
	 * Returns the cached panel if present; otherwise it builds a new one and a new wait dialog.
	 * Both layouts share a 250dp square panel holding a logo row, a button column and a
	 * Facebook/Google row, whose leftover height is split 2:6:2 by weight.
	 */
	private View createNavigateView() {
		if(mWindow != null) {
			return mWindow;
		}
		waitDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"));
		// No saved users: the button column holds fast login, login and register, and the account
		// drop-down is not built.
		if(userList == null || userList.isEmpty()) {
			hasAccount=false;
			LinearLayout vL, vLL,vLaL,vLsL;
			ImageView iV ;
			LinearLayout rLL;
			LinearLayout.LayoutParams vp, vLLp, vLaLp, vLsLp, iVp;
			vL= new LinearLayout(mActivity);  // navigate's Background
			vLL = new LinearLayout(mActivity);
			vLaL = new LinearLayout(mActivity);
			iV = new ImageView(mActivity);
			vLsL = new LinearLayout(mActivity);
			fastLogin = new Button(mActivity);
			loginButton = new Button(mActivity);
			registerButton = new Button(mActivity);
			rLL = new LinearLayout(mActivity);
			RelativeLayout rrl = new RelativeLayout(mActivity);
			RelativeLayout rrl2 = new RelativeLayout(mActivity);
			fButton = new Button(mActivity);
			ImageView fimg = new ImageView(mActivity);
			gButton = new Button(mActivity);
			ImageView gimg = new ImageView(mActivity);
			vp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 250),
					XinydUtils.dip2px(mActivity, 250));
			vL.setOrientation(LinearLayout.VERTICAL);
			vL.setBackgroundColor(Color.TRANSPARENT);
			vL.setLayoutParams(vp);
			vLLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 250),
					XinydUtils.dip2px(mActivity, 250));
			vLLp.gravity = Gravity.CENTER;
			vLL.setLayoutParams(vLLp);
			// Alpha 102 of 255 makes the panel background black at 40% opacity.
			vLL.setBackgroundColor(Color.argb(102, 0, 0, 0));
			vLL.setOrientation(LinearLayout.VERTICAL);
			vLaLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			vLaLp.topMargin = 15;
			vLaLp.weight = 2;
			vLaL.setLayoutParams(vLaLp);
			vLaL.setOrientation(LinearLayout.VERTICAL);
			iVp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, XinydUtils.dip2px(mActivity, 34));
			iVp.gravity = Gravity.CENTER;
			iV.setLayoutParams(iVp);
			iV.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String logoname = XinydUtils.getPlatformLogoName();
			// Drawables are resolved by name in Constant.resPackageName at runtime; an unknown
			// name yields id 0, getDrawable then throws, and showWindow prints the error instead
			// of showing the panel.
			iV.setImageDrawable(mActivity.getResources().getDrawable(
					mActivity.getResources().getIdentifier(logoname, "drawable", Constant.resPackageName)));
			vLsLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			vLsLp.topMargin = 8;
			vLsLp.weight = 6;
			vLsL.setOrientation(LinearLayout.VERTICAL);
			vLsL.setLayoutParams(vLsLp);
			// ll has no top margin and goes to the first row; ll1 adds a 15px gap and is shared by
			// the login and register buttons.
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity,220),
					XinydUtils.dip2px(mActivity,35));
			ll.gravity = Gravity.CENTER_HORIZONTAL;
			LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity,220),
					XinydUtils.dip2px(mActivity,35));
			ll1.gravity = Gravity.CENTER_HORIZONTAL;
			ll1.topMargin = 15;
			fastLogin.setBackgroundDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("fast_login", "drawable", Constant.resPackageName)));
			fastLogin.setTypeface(Typeface.SANS_SERIF);
			fastLogin.setLayoutParams(ll);
			fastLogin.setPadding(0, 0, 0, 0);
			fastLogin.setTextSize(15);

			loginButton.setBackgroundDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("white_button", "drawable", Constant.resPackageName)));
			loginButton.setTypeface(Typeface.SANS_SERIF);
			loginButton.setLayoutParams(ll1);
			loginButton.setPadding(0, 0, 0, 0);
			loginButton.setTextColor(Color.BLACK);
			loginButton.setTextSize(15);
			registerButton.setBackgroundDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("white_button", "drawable", Constant.resPackageName)));
			registerButton.setTypeface(Typeface.SANS_SERIF);
			registerButton.setLayoutParams(ll1);
			registerButton.setTextColor(Color.BLACK);
			registerButton.setTextSize(15);
			registerButton.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams rll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			rll.weight = 2;
			rLL.setGravity(Gravity.CENTER);
			rLL.setOrientation(LinearLayout.HORIZONTAL);
			rLL.setLayoutParams(rll);
			LinearLayout.LayoutParams rl1 =  new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 110),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams rl2 = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 110),
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// Each social cell is 110dp wide and the second is offset by 10px; the platform icon
			// is added after its button in the same RelativeLayout, so it draws on top, vertically
			// centered with an 8px left margin.
			rl2.leftMargin = 10;
			rrl.setLayoutParams(rl1);
			rrl.setPadding(5, 0, 0, 0);
			rrl2.setLayoutParams(rl2);
			rrl2.setPadding(5, 0, 0, 0);
			RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					XinydUtils.dip2px(mActivity, 35));
			RelativeLayout.LayoutParams fbImgp = new RelativeLayout.LayoutParams(XinydUtils.dip2px(mActivity, 25),
					XinydUtils.dip2px(mActivity, 25));
			fbImgp.addRule(RelativeLayout.CENTER_VERTICAL);
			fbImgp.setMargins(8, 0, 0, 0);
			fButton.setLayoutParams(fp);
			fButton.setBackgroundDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("white_button", "drawable", Constant.resPackageName)));
			XinydUtils.SetTextViewFromLanguage(mActivity, fButton, new int[]{8, 30}, new int[]{10, 25});
			fButton.setTextColor(Color.BLACK);
			fButton.setTypeface(Typeface.SANS_SERIF);
			fimg.setLayoutParams(fbImgp);
			fimg.setImageDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("facebook", "drawable", Constant.resPackageName)));
			gButton.setLayoutParams(fp);
			gButton.setBackgroundDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("white_button", "drawable", Constant.resPackageName)));
			XinydUtils.SetTextViewFromLanguage(mActivity, gButton, new int[]{8, 30}, new int[]{10, 25});
			gButton.setTextColor(Color.BLACK);
			gButton.setTypeface(Typeface.SANS_SERIF);
			gimg.setLayoutParams(fbImgp);
			gimg.setImageDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("google", "drawable", Constant.resPackageName)));
			vL.addView(vLL);
			vLL.addView(vLaL);
			vLL.addView(vLsL);
			vLL.addView(rLL);
			vLaL.addView(iV);
			vLsL.addView(fastLogin);
			vLsL.addView(loginButton);
			vLsL.addView(registerButton);
			rLL.addView(rrl);
			rLL.addView(rrl2);
			rrl.addView(fButton);
			rrl.addView(fimg);
			rrl2.addView(gButton);
			rrl2.addView(gimg);
			// This branch reads labels straight from Constant.words for Constant.language, while
			// the account branch goes through XinydUtils.getWords.
			String flag = Constant.language;
			fastLogin.setText(Constant.words.get(flag).get("fastLogin"));
			loginButton.setText(Constant.words.get(flag).get("login"));
			registerButton.setText(Constant.words.get(flag).get("regist"));
			fButton.setText(Constant.words.get(flag).get("fblogin"));
			gButton.setText(Constant.words.get(flag).get("glogin"));
			mWindow = vL;
		}else {

			// Saved accounts exist: the first entry from getAllUser is preselected and made
			// CURRENT_USER, so the login button uses it until another is picked.
			selectedUser=userList.get(0);
			hasAccount=true;
			Constant.CURRENT_USER=selectedUser;
			LinearLayout vL, vLL, vLaL, vLsL;
			ImageView iV;
			LinearLayout rLL;
			LinearLayout.LayoutParams vlaLLp;
			LinearLayout.LayoutParams vLLLp,vLaLLLp,vLsLLp,iVp;
			vL = new LinearLayout(mActivity);  // navigate's
			vLL = new LinearLayout(mActivity);  //background
			vLaL = new LinearLayout(mActivity);
			iV = new ImageView(mActivity);
			vLsL = new LinearLayout(mActivity);
			spinnerLayout=new RelativeLayout(mActivity);
			textView = new TextView(mActivity);
			// Ids are needed because the text view's RIGHT_OF and LEFT_OF rules refer to the icon
			// and the drop arrow by id, placing the text between them.
			textView.setId(Constant.ViewIdSetting.NAVIGATE_TEXTVIEW);
			icon=new ImageView(mActivity);
			icon.setId(Constant.ViewIdSetting.NAVIGATE_ICON);
			dropImg=new ImageView(mActivity);
			dropImg.setId(Constant.ViewIdSetting.NAVIGATE_DROP_IMG);
			changeFrameLayout=new FrameLayout(mActivity);
			listLayout=new LinearLayout(mActivity);
			loginButton = new Button(mActivity);
			registerButton = new Button(mActivity);
			rLL = new LinearLayout(mActivity);
			RelativeLayout rrlf = new RelativeLayout(mActivity);
			RelativeLayout rrlg = new RelativeLayout(mActivity);
			fButton = new Button(mActivity);
			ImageView fimg = new ImageView(mActivity);
			gButton = new Button(mActivity);
			ImageView gimg = new ImageView(mActivity);
			vLLLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			vL.setOrientation(LinearLayout.VERTICAL);
			vL.setBackgroundColor(Color.TRANSPARENT);
			vL.setLayoutParams(vLLLp);
			vlaLLp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 250),
					XinydUtils.dip2px(mActivity, 250));
			vlaLLp.gravity = Gravity.CENTER_HORIZONTAL;
			vLL.setLayoutParams(vlaLLp);
			vLL.setBackgroundColor(Color.argb(102, 0, 0, 0));
			vLL.setOrientation(LinearLayout.VERTICAL);
			vLaLLLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			vLaLLLp.topMargin = 8;
			vLaLLLp.weight = 2;
			vLaL.setLayoutParams(vLaLLLp);
			vLaL.setOrientation(LinearLayout.VERTICAL);
			iVp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					XinydUtils.dip2px(mActivity, 34));
			iVp.gravity = Gravity.CENTER;
			iV.setLayoutParams(iVp);
			iV.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String logo_name = XinydUtils.getPlatformLogoName();
			iV.setImageDrawable(mActivity.getResources().getDrawable(
					mActivity.getResources().getIdentifier(logo_name, "drawable", Constant.resPackageName)));
			vLsLLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			vLsLLp.topMargin = 5;
			vLsLLp.weight = 6;
			vLsL.setOrientation(LinearLayout.VERTICAL);
			vLsL.setLayoutParams(vLsLLp);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity,220),
					XinydUtils.dip2px(mActivity,35));
			ll.gravity = Gravity.CENTER_HORIZONTAL;
			LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity,220),
					XinydUtils.dip2px(mActivity,35));
			ll1.gravity = Gravity.CENTER_HORIZONTAL;
			ll1.topMargin = 15;
			RelativeLayout.LayoutParams tvp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					XinydUtils.dip2px(mActivity, 35));
			RelativeLayout.LayoutParams imgp = new RelativeLayout.LayoutParams(XinydUtils.dip2px(mActivity, 25),
					XinydUtils.dip2px(mActivity, 25));
			RelativeLayout.LayoutParams imgp2 = new RelativeLayout.LayoutParams(XinydUtils.dip2px(mActivity, 25),
					XinydUtils.dip2px(mActivity, 25));
			// The list and frame share the spinner's 220dp width, so the account list opened into
			// changeFrameLayout covers the buttons exactly.
			LinearLayout.LayoutParams listLayoutp=new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 220),
					LinearLayout.LayoutParams.MATCH_PARENT);
			spinnerLayout.setLayoutParams(ll);
			spinnerLayout.setBackgroundDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("shape", "drawable", Constant.resPackageName)));
			tvp.addRule(RelativeLayout.RIGHT_OF, Constant.ViewIdSetting.NAVIGATE_ICON);
			tvp.addRule(RelativeLayout.LEFT_OF, Constant.ViewIdSetting.NAVIGATE_DROP_IMG);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(Color.WHITE);
			textView.setSingleLine(true);
			textView.setTextColor(Color.BLACK);
			textView.setTypeface(Typeface.SANS_SERIF);
			textView.setTextSize(15);
			textView.setLayoutParams(tvp);
			//设置用户图标icon
			imgp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imgp.setMargins(8, 0, 0, 0);
			imgp.addRule(RelativeLayout.CENTER_VERTICAL);
			icon.setLayoutParams(imgp);
			icon.setImageDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("platform", "drawable", Constant.resPackageName)));
			// Type 3 accounts get the game icon fetched asynchronously; it replaces the
			// placeholder only if a drawable arrives and the icon view still exists.
			if(selectedUser.getUserType()==3){
				XinydUtils.getGameIcon(new XinydUtils.OnLoadImageListener() {
					
					@Override
					public void onLoadImage(Drawable d, String path) {
						if(d != null && icon != null) {
							XinydDebug.log(TAG, "设置头像图片icon 2", 5);
							icon.setImageDrawable(d);
						}
					}
				});
			}
			imgp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imgp2.setMargins(0, 0, 8, 0);
			imgp2.addRule(RelativeLayout.CENTER_VERTICAL);
			dropImg.setLayoutParams(imgp2);
			dropImg.setImageDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("down", "drawable", Constant.resPackageName)));
			LinearLayout.LayoutParams fLp= new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 220),
					LinearLayout.LayoutParams.MATCH_PARENT);
			fLp.gravity=Gravity.CENTER;
			changeFrameLayout.setLayoutParams(fLp);
			listLayout.setOrientation(LinearLayout.VERTICAL);
			listLayout.setLayoutParams(listLayoutp);
			loginButton.setBackgroundDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("white_button", "drawable", Constant.resPackageName)));
			loginButton.setTypeface(Typeface.SANS_SERIF);
			loginButton.setLayoutParams(ll1);
			loginButton.setTextColor(Color.BLACK);
			loginButton.setPadding(0, 0, 0, 0);
			loginButton.setTextSize(15);
			registerButton.setBackgroundDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("white_button", "drawable", Constant.resPackageName)));
			registerButton.setTypeface(Typeface.SANS_SERIF);
			registerButton.setLayoutParams(ll1);
			registerButton.setTextColor(Color.BLACK);
			registerButton.setPadding(0, 0, 0, 0);
			registerButton.setTextSize(15);
			LinearLayout.LayoutParams rll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			rll1.weight = 2;
			rLL.setGravity(Gravity.CENTER);
			rLL.setOrientation(LinearLayout.HORIZONTAL);
			rLL.setLayoutParams(rll1);
			LinearLayout.LayoutParams rl1 =  new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 110),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams rl2 = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 110),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			rl2.leftMargin = 5;
			rrlf.setLayoutParams(rl1);
			rrlf.setPadding(5, 0, 0, 0);
			rrlg.setLayoutParams(rl2);
			rrlg.setPadding(5, 0, 0, 0);
			RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					XinydUtils.dip2px(mActivity, 35));
			RelativeLayout.LayoutParams fbImgp = new RelativeLayout.LayoutParams(XinydUtils.dip2px(mActivity, 25),
					XinydUtils.dip2px(mActivity, 25));
			fbImgp.addRule(RelativeLayout.CENTER_VERTICAL);
			fbImgp.setMargins(8, 0, 0, 0);
			fButton.setLayoutParams(fp);
			fButton.setBackgroundDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("white_button", "drawable", Constant.resPackageName)));
			XinydUtils.SetTextViewFromLanguage(mActivity, fButton, new int[]{8, 30}, new int[]{10, 25});
			fButton.setTextColor(Color.BLACK);
			fButton.setTypeface(Typeface.SANS_SERIF);
			fimg.setLayoutParams(fbImgp);
			fimg.setImageDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("facebook", "drawable", Constant.resPackageName)));
			gButton.setLayoutParams(fp);
			gButton.setBackgroundDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("white_button", "drawable", Constant.resPackageName)));
			XinydUtils.SetTextViewFromLanguage(mActivity, gButton, new int[]{8, 30}, new int[]{10, 25});
			gButton.setTextColor(Color.BLACK);
			gButton.setTypeface(Typeface.SANS_SERIF);
			gimg.setLayoutParams(fbImgp);
			gimg.setImageDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("google", "drawable", Constant.resPackageName)));
			vL.addView(vLL);
			vLL.addView(vLaL);
			vLL.addView(vLsL);
			vLL.addView(rLL);
			vLaL.addView(iV);
			vLsL.addView(spinnerLayout);
			spinnerLayout.addView(icon);
			spinnerLayout.addView(textView);
			spinnerLayout.addView(dropImg);
			vLsL.addView(changeFrameLayout);
			changeFrameLayout.addView(listLayout);
			listLayout.addView(loginButton);
			listLayout.addView(registerButton);
			rLL.addView(rrlf);
			rLL.addView(rrlg);
			rrlf.addView(fButton);
			rrlf.addView(fimg);
			rrlg.addView(gButton);
			rrlg.addView(gimg);

			// Replaces the placeholder with the icon for the selected user's type; for type 3 this
			// starts a second asynchronous icon fetch.
			setIconImg(mActivity, selectedUser,icon);
			String email = selectedUser.getEmail();
			// Guests (type 0) with an empty email are shown a generated Guest@ id of 7 characters;
			// the id is display text only and is not stored on the user.
			if ("".equals(email)&&selectedUser.getUserType() == 0) {
				email = randomGuestId(7);
			}
			textView.setText(email);
			// Tapping the arrow toggles the list: closing spins the arrow from -180 back to 0 and
			// removes accountLayout, opening spins it to -180 and adds the list through
			// showAccountWindows.
			dropImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					if(selectedUser != null) {
						selectedUser.show();
					}
					try {
						if(isDrop){
							isDrop=false;
							dropImg.startAnimation(getRotateAnimation(-180,0));
							changeFrameLayout.removeView(accountLayout);
						}else{
							isDrop=true;
							dropImg.startAnimation(getRotateAnimation(0, -180));
							showAccountWindows();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			// Guests see "bind" with the highlighted background because changeToRegisterWindow
			// passes anony=true and the guest's uid for type 0, turning registration into an
			// upgrade of that guest.
			if(selectedUser.getUserType()==0){
				registerButton.setText(XinydUtils.getWords("bind"));
				registerButton.setBackgroundDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("fast_login", "drawable", Constant.resPackageName)));
			}else{
				registerButton.setText(XinydUtils.getWords("regist"));
				registerButton.setBackgroundDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("white_button", "drawable", Constant.resPackageName)));
			}
			loginButton.setText(XinydUtils.getWords("login"));
			fButton.setText(XinydUtils.getWords("fblogin"));
			gButton.setText(XinydUtils.getWords("glogin"));
			mWindow = vL;
		}
		// Runs for both layouts after all buttons exist; it reads hasAccount just set above.
		initListener();
		return mWindow;
	}

	private void initListener() {
		// Shows the wait dialog and logs out of Facebook before each attempt, then logs in; the
		// result is passed to Constant.mXydLoginListener together with Constant.CURRENT_USER.
		fButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				waitDialog.show();
				FacebookFunction.getInstance(mActivity).logout(null);
				// A missing or empty Facebook app id is fetched from the platform first on a
				// background thread, and the login then starts from that thread.
				if (Constant.fbAppID == null || "".equals(Constant.fbAppID)) {
					// 未取得fb app id时先向平台重新获取
					new Thread(new Runnable() {
						public void run() {
							Map<String, String> params1 = new HashMap<String, String>();
							params1.put("package_name", Constant.packageName);
							try {
								String res = XinydUtils.makeRequest(Constant.platformURL,
										params1,
										XinydMid.mid("get_game_package_info")
								);
								XinydDebug.log(TAG, "重新获取fb app id", 5);
								JSONObject json = new JSONObject(res);
								XinydDebug.log(TAG,"error_code:" + json.getInt("error_code"),1);
								// error_code 0 means success in every platform response handled
								// here; the fetched id is cached in Constant.fbAppID, so later
								// clicks skip the request.
								if (json.getInt("error_code") == 0) {
									Constant.fbAppID = json.getJSONObject("package_info").getString("fbAppId");
									FacebookFunction.getInstance(mActivity).setWindowEventListener(onWindowEventListener);
									FacebookFunction.getInstance(mActivity).login(new FacebookInterface.FbLoginListener() {
										public void onComplete(XinydResponse response) {
											XinydDebug.log(TAG, "facebook login result:error_code" + response.getErrorCodeHex(), 5);
											Constant.mXydLoginListener.onComplete(response, Constant.CURRENT_USER);
											if(waitDialog != null) {
												waitDialog.dismiss();
											}
										}
									}, 0);
								} else {
									XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("networkError"));
									waitDialog.dismiss();
								}

							} catch (Exception e) {
								e.printStackTrace();
								XinydDebug.log(TAG, "exception in network[get fbAppId]", 5);
								XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("networkError"));
								waitDialog.dismiss();
							}
						}
					}).start();
				} else {
					// The window listener is set before login so Facebook-driven windows can close
					// this panel through WINDOW_CLOSE.
					FacebookFunction.getInstance(mActivity).setWindowEventListener(onWindowEventListener);
					FacebookFunction.getInstance(mActivity).login(new FacebookInterface.FbLoginListener() {
						public void onComplete(XinydResponse response) {
							XinydDebug.log(TAG, "facebook login result:error_code" + response.getErrorCodeHex(), 5);
							Constant.mXydLoginListener.onComplete(response, Constant.CURRENT_USER);
							if(waitDialog != null) {
								waitDialog.dismiss();
							}
						}
					}, 0);
				}
			}
		});
		// No wait dialog here; after network and Google service checks, a device with exactly one
		// Google account uses it directly, while zero or several accounts fall through to the
		// account picker whose result comes back in onActivityResult with request code 4000.
		gButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FacebookFunction.getInstance(mActivity).logout(null);
				if (!XinydUtils.isNetAvailable(mActivity)) {
					// 如果网络无法访问则显示相应的提示信息
					XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("networkError"));
					return;
				}
				if (!XinydUtils.checkGoogleService(mActivity)) {
					return;
				}
				String[] accountarrs = getAccountNames();
				if (accountarrs.length == 1) {
					XinydDebug.log(TAG, "google login,getAccount:" + accountarrs[0], 5);
					memail = accountarrs[0];
					String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
					// GetNameInForeground is handed this Navigate, the account name and the
					// profile scope.
					new GetNameInForeground(Navigate.this, memail, SCOPE).execute();
				} else {
					pickUserAccount();
				}
			}
		});

		// The guest-versus-new-user choice is made inside changeToRegisterWindow from
		// selectedUser.
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XinydDebug.log(TAG, "start check login", 5);
				changeToRegisterWindow();
			}
		});
		// Without saved accounts, login opens the LoginWindow and fastLogin performs the anonymous
		// login; with saved accounts, login signs in the selected account instead.
		if(!hasAccount) {
			loginButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!XinydUtils.isNetAvailable(mActivity)) {
						XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("networkError"));
					} else {
						XinydDebug.log(TAG, "转入登录界面", 5);
						changeToLoginWindow();
					}
				}
			});

			// Anonymous login: posts tp_code, game_id and device_id with the anony_login mid; on
			// success it saves a new user, makes it CURRENT_USER, reports success and closes the
			// panel.
			fastLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					waitDialog.show();
					FacebookFunction.getInstance(mActivity).logout(null);
					if (!XinydUtils.isNetAvailable(mActivity)) {
						XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("networkError"));
						waitDialog.dismiss();
						return;
					}

					XinydDebug.log(TAG, "开始快速登录", 5);
					new Thread(new Runnable() {

						@Override
						public void run() {
							String url = Constant.platformURL;
							Map<String, String> params = new HashMap<String, String>();
							params.put("tp_code", "anonymous");
							params.put("game_id", String.valueOf(Constant.gameID));
							params.put("device_id", Constant.deviceID);
							try {

								String result = XinydUtils.makeRequest(
										url, params, XinydMid.mid("anony_login"));
								JSONObject resultMsg = new JSONObject(result);
								int error_code = resultMsg.getInt("error_code");
								if (error_code == 0) {
									XinydDebug.log(TAG, "快速登录成功", 5);
									// login completed set crrent user
									String uid = resultMsg.getString("uid");
									String login_email = "";
									//返回nickname时使用游客名，否则使用login_email
									if (!resultMsg.optString("nickname").equals("")) {
										login_email = randomGuestId(6);
									}else {
										login_email = resultMsg.optString("login_email");
									}
									//成为邮件账号用户  3系统用户
									String tp_code = resultMsg.optString("tp_code");
									// The user stays a guest (type 0) unless tp_code is "email",
									// which makes it type 3, the type getMidPayload later logs in
									// with email and password.
									int user_type = 0;
									if (tp_code.equals("email")) {
										user_type = 3;
									}
									
									XinydUser sessionUser = new XinydUser();
									sessionUser.setUserId(uid);
									sessionUser.setEmail(login_email);
									sessionUser.setUserType(user_type);
									// The previous CURRENT_USER's session object is carried over
									// to the new user when there was one.
									if (Constant.CURRENT_USER != null) {
										sessionUser.setSession(Constant.CURRENT_USER.getSession());
									}
									// Stored in whole seconds since the epoch.
									sessionUser.setLastLoginTime(System.currentTimeMillis()/1000);
									UserDBManager.insertUser(mActivity, sessionUser);
									Constant.CURRENT_USER = sessionUser;
									// is_reg defaults to -1 when missing, so only an explicit 1
									// counts as a registration for tracking.
									if (resultMsg.optInt("is_reg", -1) == 1) {
										XinydTracking.registerTracking(sessionUser);
									} else {
										XinydTracking.loginTracking(sessionUser);
									}

									if (Constant.mXydLoginListener != null) {
										Constant.mXydLoginListener.onComplete(
												new XinydResponse(XinydMid.mid("anony_login") << 16, XinydUtils.getWords("success"), null), sessionUser);
									}
									waitDialog.dismiss();
									removeView(currentWindow);
									ClearcurrentWindow();
								} else {
									XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("loginFailed"));
									if (Constant.mXydLoginListener != null) {
										Constant.mXydLoginListener.onComplete(
												new XinydResponse(XinydMid.mid("anony_login") << 16 | error_code, XinydUtils.getWords("loginFailed"), null), null);
									}
									waitDialog.dismiss();
								}
							} catch (JSONException e) {
								XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("exception"));
								if (Constant.mXydLoginListener != null) {
									Constant.mXydLoginListener.onComplete(
											new XinydResponse(XinydMid.mid("anony_login") << 16 | 0x1000, XinydUtils.getWords("loginFailed"), null), null);
								}
								waitDialog.dismiss();
							} catch (IOException e) {
								XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("exception"));
								if (Constant.mXydLoginListener != null) {
									Constant.mXydLoginListener.onComplete(
											new XinydResponse(XinydMid.mid("anony_login") << 16 | 0x1000, XinydUtils.getWords("loginFailed"), null), null);
								}
								waitDialog.dismiss();
							}
						}
					}
							).start();
				}
			});
		}
		else{
			// Logs in the selected saved account: getMidPayload chooses the request and its
			// parameters from the user type, and CURRENT_USER is set before the request is sent.
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					waitDialog.show();
					FacebookFunction.getInstance(mActivity).logout(null);
					if (!XinydUtils.isNetAvailable(mActivity)) {
						XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("networkError"));
						waitDialog.dismiss();
						return;
					}else {
						XinydDebug.log(TAG, "用户普通登录", 5);
						new Thread(new Runnable() {
							@Override
							public void run() {

								Map<String, String> params = new HashMap<String, String>();
								// A user type outside 0 to 3 leaves mid at 0 and params empty.
								int mid=getMidPayload(selectedUser, params);
								Constant.CURRENT_USER = selectedUser;
								try {
									String response = XinydUtils.makeRequest(Constant.platformURL,
											params, mid);
									JSONObject resultMsg = new JSONObject(response);
									int error_code = resultMsg.getInt("error_code");
									if (error_code == 0) {
										// On success the stored record is updated, tracking is
										// sent and the panel closes before the listener is told.
										UserDBManager.updateUser(mActivity, selectedUser);

										XinydTracking.loginTracking(selectedUser);
										waitDialog.dismiss();
										removeView(currentWindow);
										ClearcurrentWindow();
										if (Constant.mXydLoginListener != null) {
											Constant.mXydLoginListener.onComplete(
													new XinydResponse(mid << 16, "success", null), selectedUser);
										}
									} else if (error_code == 403) {
										XinydDebug.log(TAG, resultMsg.getString("error_msg"), 5);
										XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("loginFailed"));
										waitDialog.dismiss();
										if (Constant.mXydLoginListener != null) {
											Constant.mXydLoginListener.onComplete(
													new XinydResponse(mid << 16 | error_code, XinydUtils.getWords("loginFailed"), null), null);
										}
										// Opening the login window touches views and the
										// WindowManager, so it is posted to the UI thread from
										// this background thread.
										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Bundle b = new Bundle();
												b.putBoolean("isLoginFailed", true);
												b.putString("username", selectedUser.getEmail());
												changeToLoginWindow(b);
											}
										});
									} else {
										waitDialog.dismiss();
										// error_code 1 shows the fastLoginFailed text and every
										// other code the generic loginFailed text; both report mid
										// << 16 | error_code.
										XinydToastUtil.showMessage(mActivity, XinydUtils.getWords(error_code == 1 ? "fastLoginFailed" : "loginFailed"));
										if (Constant.mXydLoginListener != null) {
											Constant.mXydLoginListener.onComplete(
													new XinydResponse(mid << 16 | error_code, XinydUtils.getWords("loginFailed"), null), null);
										}
									}
								} catch (JSONException e) {
									waitDialog.dismiss();
									XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("exception"));
									if (Constant.mXydLoginListener != null) {
										Constant.mXydLoginListener.onComplete(
												new XinydResponse(mid << 16 | 0x1000, XinydUtils.getWords("loginFailed"), null), null);
									}
								} catch (IOException e) {
									waitDialog.dismiss();
									XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("exception"));
									if (Constant.mXydLoginListener != null) {
										Constant.mXydLoginListener.onComplete(
												new XinydResponse(mid << 16 | 0x1000, XinydUtils.getWords("loginFailed"), null), null);
									}
								}
							}
						}).start();
					}
				}
			});
		}
	}


	/**
	 * Picks the icon by user type: 0 guest, 1 Facebook, 2 Google, 3 placeholder then an
	 * asynchronously loaded game icon; any other type leaves the icon unchanged.
	 */
	private void setIconImg(Context context, XinydUser user, ImageView icon){
		int tp_type = user.getUserType();			
		if (tp_type == 0) {
			icon.setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("anony", "drawable", Constant.resPackageName)));
		} else if (tp_type == 1) {
			icon.setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("facebook", "drawable", Constant.resPackageName)));
		} else if (tp_type == 2) {
			icon.setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("google", "drawable", Constant.resPackageName)));
		} else if (tp_type == 3) {
			// The type 3 path sets the icon field rather than the parameter; every caller in this
			// class passes that same field.
			this.icon.setImageDrawable(this.mActivity.getResources().getDrawable(this.mActivity.getResources().getIdentifier("anony", "drawable", Constant.resPackageName)));
			XinydUtils.getGameIcon(new XinydUtils.OnLoadImageListener() {
				@Override
				public void onLoadImage(Drawable d, String path) {
					if (d != null && Navigate.this.icon != null) {
						XinydDebug.log(TAG, "设置头像图片icon 2", 5);
						Navigate.this.icon.setImageDrawable(d);
					}
				}
			});
		}
	}

	/**
	 * Fills params for the saved user's login request and returns its mid: 0 anonymous by device,
	 * 1 and 2 third-party with stored tp data, 3 platform login with email, password and uid; any
	 * other type returns 0 and adds nothing.
	 */
	private int getMidPayload(XinydUser user, Map<String, String> params) {
		int res = 0;
		int tp_type = user.getUserType();
		if(tp_type == 0) {
			res = XinydMid.mid("anony_login");
			params.put("tp_code", "anonymous");
			params.put("device_id", Constant.deviceID);
		}else if(tp_type == 1) {
			res = XinydMid.mid("tp_user_login");
			params.put("tp_code", "fb");
			// Facebook data comes from the type 1 tp record while the id comes from
			// getFacebookUserId; Google takes both from its type 2 tp record.
			params.put("tp_data", user.getTpUser(1).getTpData());
			params.put("tp_user_id", user.getFacebookUserId());
			params.put("device_id", Constant.deviceID);
			params.put("game_id", String.valueOf(Constant.gameID));
		}else if(tp_type == 2){
			res = XinydMid.mid("tp_user_login");
			params.put("tp_code", "google");
			XinydUser.XinydTpUser tp = user.getTpUser(2);
			params.put("tp_data", tp.getTpData());
			params.put("tp_user_id", tp.getTpUserId());
			params.put("device_id", Constant.deviceID);
			params.put("game_id", String.valueOf(Constant.gameID));
		}
		else if(tp_type == 3){
			res = XinydMid.mid("platform_user_login");
			params.put("login_email",user.getEmail());
			params.put("password", user.getPassword());
			params.put("uid", user.getUserId() );
			params.put("device_id", Constant.deviceID);
		}
		return res; 
	}


	

	/**
	 * Builds a Guest@ name of num characters: from the device id when it has at least num
	 * characters, otherwise from the fractional digits of a random double in [1, 2), e.g.
	 * 1.7342918... gives Guest@7342918 for num 7.
	 */
	public static String randomGuestId(int num){
		String imei = Constant.deviceID;

		if (imei == null || imei.equals("")) {
			double i = 1 + Math.random();
			return "Guest@" + String.valueOf(i).substring(2, num + 2);
		} else {
			int imei_length = imei.length();
			if (imei_length < num) {
				double i = 1 + Math.random();
				return "Guest@" + String.valueOf(i).substring(2,num+2);
			} else { //imei 长度不小于num的情况 
				StringBuilder sb = new StringBuilder();
				int i = num;
				// i starts at num and only decreases, so the loop runs num times and stops when i
				// reaches 0.
				while (i > 0 && i <= num) {
					int index;
					if (i%2 == 0) {
						index = (imei_length + i) / 2;
					} else {
						index = (imei_length - i) / 2;
					}
					sb.append(imei.charAt(index));
					i--;
				}
				return "Guest@"+ sb.toString();
			}
		}		
	}


	/**
	 * Switches the shown account to next_user: icon, label, selectedUser and CURRENT_USER; guests
	 * with a null or empty email are shown a generated 7-character id. The register button's text
	 * and background are left as they were.
	 */
	public void  delete_current_account(XinydUser next_user){
		setIconImg(mActivity, next_user, icon);
		String email =next_user.getEmail();
		if (next_user.getUserType() == 0) {
			if (email == null || "".equals(email)) {
				email = randomGuestId(7);
			}
		}
		textView.setText(email);
		selectedUser=next_user;
		Constant.CURRENT_USER=next_user;
	}

	/**
	 * Rotates about the view's center; fillAfter keeps the end angle, so the arrow stays flipped
	 * after the 500ms decelerating turn.
	 */
	private Animation getRotateAnimation(float fromDegrees, float toDegrees){
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setFillAfter(true);
		rotate.setInterpolator(new DecelerateInterpolator());
		rotate.setDuration(500);
		return rotate;
	}
	/**
	 * Builds the account list once and caches it in accountLayout; later calls only add the cached
	 * layout back into changeFrameLayout.
	 */
	protected void showAccountWindows() {
		XinydDebug.log(TAG, "展开所有的用户列表", 5);
		if(accountLayout==null){
			FrameLayout.LayoutParams fl_params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			accountLayout=new LinearLayout(mActivity);
			accountLayout.setLayoutParams(fl_params); //fl param
			ListView listView=new ListView(mActivity);
			TextView otherAccount=new TextView(mActivity);
			accountLayout.setOrientation(LinearLayout.VERTICAL);
			// Child views of the list layout cannot take focus.
			accountLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			LinearLayout.LayoutParams list_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			listView.setLayoutParams(list_params);

			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setFooterDividersEnabled(true);
			listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			accountLayout.addView(listView);

			LinearLayout.LayoutParams ll_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 35));
			otherAccount.setLayoutParams(ll_params);
			otherAccount.setGravity(Gravity.CENTER);
			otherAccount.setBackgroundColor(Color.WHITE);
			otherAccount.setTextSize(15);
			otherAccount.setTextColor(Color.BLACK);
			otherAccount.setText(XinydUtils.getWords("otherAccount"));
			accountLayout.addView(otherAccount);
			listView.setAdapter(accountAdapter);
			listView.setDividerHeight(0);
			// Must run after the adapter is set, because the height is measured from the adapter's
			// rows.
			setListViewHeightBasedOnChildren(listView);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					XinydDebug.log(TAG, "onItemClick", 5);

					// Positions index userList directly, which matches the rows because
					// accountAdapter was built from the same list.
					String email = userList.get(position).getEmail();
					if (userList.get(position).getUserType() == 0) {
						if (email == null || "".equals(email)) {
							email = randomGuestId(7);
						}
					}
					textView.setText(email);
					selectedUser=userList.get(position);
					Constant.CURRENT_USER=selectedUser;
					setIconImg(mActivity, selectedUser,icon);
					isDrop=false;
					dropImg.startAnimation(getRotateAnimation(-180,0));
					// Closing here mirrors an arrow tap, keeping isDrop, the arrow angle and the
					// frame contents in step.
					changeFrameLayout.removeView(accountLayout);
					if(selectedUser.getUserType()==0){
						registerButton.setText(XinydUtils.getWords("bind"));
						registerButton.setBackgroundDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("fast_login", "drawable", Constant.resPackageName)));
					}else{
						registerButton.setText(XinydUtils.getWords("regist"));
						registerButton.setBackgroundDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("white_button", "drawable", Constant.resPackageName)));
					}
				}
			});
			// "Other account" opens the LoginWindow with an empty bundle, so nothing is prefilled.
			otherAccount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					changeToLoginWindow();		
				}
			});
			if(changeFrameLayout != null) {
				changeFrameLayout.addView(accountLayout);
			}
		}
		else{
			if(changeFrameLayout != null) {
				changeFrameLayout.addView(accountLayout);
			}
		}
	}
	/**
	 * Sets the list height to the summed measured heights of at most the first two rows, plus
	 * dividers for every row after the first; the divider height is 0 here, so rows of 40px give
	 * 80px for any list of two or more rows, with further rows reached by scrolling.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {  
		ListAdapter listAdapter = listView.getAdapter();   
		int totalHeight = 0;
		if (listAdapter != null) {
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
				//最多只计算前两项的高度
				if(i<2){
					View listItem = listAdapter.getView(i, null, listView);
					// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
					// size.
					listItem.measure(0, 0);  //计算子项View 的宽高
					totalHeight += listItem.getMeasuredHeight();  //统计子项的总高度
				}
			}  
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			//listView.getDividerHeight()获取子项间分隔符占用的高度
			listView.setLayoutParams(params);  
		}  
	}
	/**
	 * Hides the navigate panel while keeping it cached, then shows the register window. A guest
	 * selection passes anony=true with its uid so registration upgrades that guest; anything else,
	 * including no selection, passes anony=false.
	 */
	private void changeToRegisterWindow() {
		//先将当前navigate页面隐藏
		removeWindow();
		Bundle inh=new Bundle();
		if (selectedUser!=null&&selectedUser.getUserType() == 0) {
			inh.putBoolean("anony", true);
			inh.putString("uid", selectedUser.getUserId());
			XinydDebug.log(TAG, "匿名用户升级", 5);
		} else {
			inh.putBoolean("anony", false);
			XinydDebug.log(TAG, "用户注册", 5);
		}
		if(registerWindow==null){
			registerWindow=new RegisterWindow(mActivity, inh, onWindowEventListener);
		}
		else{
			registerWindow.updateInhAttr(inh); //更新为最新的参数
		}

		registerWindow.showWindow(true);
		// Points currentWindow at the register view so activity stop/start and closing act on it.
		currentWindow = registerWindow.getWindow();
	} 
	/**
	 * Always sends a fresh empty bundle, so none of the prefill values used by the overload below
	 * reach the window.
	 */
	private void changeToLoginWindow() {
		removeWindow();
		Bundle inh=new Bundle();

		if(loginWindow==null){
			loginWindow=new LoginWindow(mActivity, inh,onWindowEventListener);
		}
		else{
			loginWindow.updateInhAttr(inh);
		}
		loginWindow.showWindow(true);
		currentWindow = loginWindow.getWindow();
	}
	/**
	 * Uses the caller's bundle in place, or a new one when it is null; anony=false is added only
	 * for a non-guest selection, and nothing is added for a guest or when no user is selected.
	 */
	private void changeToLoginWindow(Bundle args) {
		removeWindow();
		Bundle inh = null;
		if (args != null) {
			inh = args;
		} else {
			inh = new Bundle();
		}
		if (selectedUser != null && selectedUser.getUserType() != 0) {
			inh.putBoolean("anony", false);
		}
		if(loginWindow==null){
			loginWindow=new LoginWindow(mActivity, inh,onWindowEventListener);
		}
		else{
			loginWindow.updateInhAttr(inh); //更新为最新的参数
		}
		loginWindow.showWindow(true);
		currentWindow = loginWindow.getWindow();
	}

	/**
	 * Must be forwarded by the host activity. Code 4000 is the account picker; 4001 and 4002 with
	 * RESULT_OK retry authorization and return; 4002 cancelled hides the dialog; 1002 with result
	 * 2003 is treated as a completed Google login.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		XinydDebug.log(TAG, "onActivityReuslt-[requestCode:"+requestCode+" ,resultCode:"+resultCode+"]", 5);
		if (requestCode == 4000) {
			// Receiving a result from the AccountPicker
			if (resultCode == Activity.RESULT_OK) {
				// The chosen account name is kept in memail so a later authorization retry can
				// reuse it.
				memail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				XinydDebug.log(TAG, "获取到账户，准备向谷歌发起请求", 5);
				String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
				// With the account name acquired, go get the auth token
				new GetNameInForeground(this, memail, SCOPE).execute();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// The account picker dialog closed without selecting an account.
				XinydDebug.log(TAG, "onActivityResult:RESULT_CANCELED", 5);
			}
		} else if (requestCode == 4001 || requestCode == 4002) {
			// Receiving a result that follows a GoogleAuthException, try auth again
			if (resultCode == Activity.RESULT_OK) {
				handleAuthorizeResult(resultCode, data);
				return;
			}
		} 
		if (requestCode == 4002 && resultCode == Activity.RESULT_CANCELED) {
			updateUI(false);
			XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("oauthCancel"));
		}
		// Since 2001 is not RESULT_CANCELED, the condition reduces to resultCode == 2001.
		if (requestCode == 1001 && resultCode != Activity.RESULT_CANCELED && resultCode == 2001) {
			XinydToastUtil.showMessage(mActivity, "onbackpress");
		}
		if (requestCode == 1002) {
			if (resultCode == 2001) {
				XinydToastUtil.showMessage(mActivity, "onbackpress");
			} else if (resultCode == 2002) {
				XinydToastUtil.showMessage(mActivity, "back");
			} else if (resultCode == 2003) {
				XinydToastUtil.showMessage(mActivity, "Login success");
				XinydDebug.log(TAG, "google login success,此处要响应登录的回调", 5);
				// Reports success with Constant.CURRENT_USER, then closes whichever panel is
				// current.
				if (Constant.mXydLoginListener != null) {
					Constant.mXydLoginListener.onComplete(new
							XinydResponse(XinydMid.mid("tp_user_login") << 16, "success", null), Constant.CURRENT_USER);
				}
				removeView(currentWindow);
				ClearcurrentWindow();
			}
		}
	}

	/**
	 * Pairs with onActivityStop: stop removes the panel but keeps currentWindow, so start can add
	 * the same view back.
	 */
	public void onActivitystart() {
		if (currentWindow != null){
			ShowcurrentWindowView();
		}
	}

	/**
	 * Calls addView directly, so it must run on the UI thread with the view detached.
	 */
	public void ShowcurrentWindowView(){
		if (currentWindow != null) {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(XinydUtils.dip2px(mActivity, 250),
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.CENTER;
			mActivity.getWindowManager().addView(currentWindow, params);
		}
	}

	public void onActivityStop() {
		if (currentWindow != null){
			removeView(currentWindow);
		}
	}

	/**
	 * Removes and forgets the panel; the next showWindow rebuilds it along with a new wait dialog
	 * and fresh listeners. The queued removal already holds the view, so nulling mWindow right
	 * after does not cancel it.
	 */
	public void clearWindow() {
		try {
			removeView(mWindow);
			mWindow=null;
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Posts the dialog change to the UI thread so background threads such as googleLogin can call
	 * it.
	 */
	public void updateUI(final boolean showWaitDialog) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(showWaitDialog) {
					waitDialog.show();
				}else{
					waitDialog.dismiss();
				}
			}
		});

	}

	public void showMessage(final String msg) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				XinydToastUtil.showMessage(mActivity, msg);
			}
		});
	}	
	/**
	 * Runs on a new thread and needs Constant.CURRENT_USER to be non-null for clearing and
	 * carrying over its session. It sends the Google profile id, name and gender as tp_data with
	 * the tp_user_login mid, and reports the result through the same mid-based codes.
	 */
	public void googleLogin(final String profileStr,final String email){
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateUI(true);
				Constant.CURRENT_USER.getSession().clearSession();
				try {
					JSONObject profile = new JSONObject(profileStr);
					String tp_user_id,tp_user_name, tp_user_gender;
					// optString yields an empty string for any field missing from the profile.
					tp_user_id = profile.optString("id");
					tp_user_name = profile.optString("name");
					tp_user_gender =profile.optString("gender");

					JSONObject dataJsonObject = new JSONObject();
					dataJsonObject.put("tp_user_id", tp_user_id);
					dataJsonObject.put("name", tp_user_name);
					dataJsonObject.put("gender", tp_user_gender);

					Map<String, String> params = new HashMap<String, String>();
					params.put("tp_code", "google");
					params.put("tp_data", dataJsonObject.toString());
					params.put("tp_user_id", tp_user_id);
					params.put("game_id", String.valueOf(Constant.gameID));
					int mid = XinydMid.mid("tp_user_login");
					String result = XinydUtils.makeRequest(Constant.platformURL, params, mid);
					JSONObject resultMsg = new JSONObject(result);
					int error_code = resultMsg.getInt("error_code");
					if (error_code == 0) {
						String uid = resultMsg.getString("uid");
						XinydDebug.log(TAG, "谷歌登录后，此处可能有问题", 5);
						// Deleting by uid before inserting replaces any stored record for that
						// account, leaving one entry per uid.
						UserDBManager.deleteUser(mActivity, uid);
						XinydUser user = new XinydUser();
						user.setUserId(uid);
						user.setSession(Constant.CURRENT_USER.getSession());
						user.setUserType(2);
						user.addTpUser(2, tp_user_id, dataJsonObject.toString());
						user.setLastLoginTime(System.currentTimeMillis()/1000);
						Constant.CURRENT_USER = user;
						UserDBManager.insertUser(mActivity, user);
						if (resultMsg.optInt("is_reg", -1) == 1) {
							XinydTracking.registerTracking(user);
						}else {
							XinydTracking.loginTracking(user);
						}

						if (Constant.mXydLoginListener != null) {
							Constant.mXydLoginListener.onComplete(new
									XinydResponse(XinydMid.mid("tp_user_login") << 16, XinydUtils.getWords("success"), null), user);
						}
						//google login
						removeView(currentWindow);
						ClearcurrentWindow();
					} else {
						XinydDebug.log(TAG, "谷歌登录失败:error_code" + error_code, 5);
						if (Constant.mXydLoginListener != null) {
							Constant.mXydLoginListener.onComplete(new
									XinydResponse(XinydMid.mid("tp_user_login") << 16 | error_code, XinydUtils.getWords("loginFailed"), null), null);
						}
					}
				}catch (JSONException e) {
					XinydDebug.log(TAG, "JSON解析错误", 5);
					if (Constant.mXydLoginListener != null) {
						Constant.mXydLoginListener.onComplete(new
								XinydResponse(XinydMid.mid("tp_user_login") << 16 | 0x1000, XinydUtils.getWords("loginFailed"), null), null);
					}
				} catch (IOException e) {
					XinydDebug.log(TAG, "IOException", 5);
					if (Constant.mXydLoginListener != null) {
						Constant.mXydLoginListener.onComplete(new
								XinydResponse(XinydMid.mid("tp_user_login") << 16 | 0x1000, XinydUtils.getWords("loginFailed"), null), null);
					}
				} finally {
					// The dialog is dismissed in every outcome, including parse and network
					// errors.
					waitDialog.dismiss();
				}	
			}
		}).start();
	}
	public Context getContext() {
		return mActivity;
	}
	/**
	 * Returns the names of the device's Google-type accounts, an empty array when there are none.
	 */
	private String[] getAccountNames() {
		AccountManager mAccountManager = AccountManager
				.get(mActivity);
		Account[] accounts = mAccountManager.getAccountsByType("com.google");
		String[] names = new String[accounts.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = accounts[i].name;
		}
		return names;
	}
	/**
	 * Opens the Google Play services account chooser limited to Google accounts with nothing
	 * preselected; the choice comes back in onActivityResult with request code 4000.
	 */
	private void pickUserAccount() {
		String[] accountTypes = new String[]{"com.google"};
		Intent intent = AccountPicker.newChooseAccountIntent(null, null,
				accountTypes, false, null, null, null, null);
		mActivity.startActivityForResult(intent, 4000);
	}
	/**
	 * A null intent shows an error and hides the dialog; RESULT_OK retries the token request for
	 * memail; RESULT_CANCELED hides the dialog and shows the cancel message.
	 */
	private void handleAuthorizeResult(int resultCode, Intent data) {
		if (data == null) {
			XinydToastUtil.showMessage(mActivity, "Unknown error, click the button again");
			updateUI(false);
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			XinydDebug.log(TAG, "retry login", 5);
			String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
			// With the account name acquired, go get the auth token
			new GetNameInForeground(this, memail, SCOPE).execute();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			updateUI(false);
			XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("oauthCancel"));
		} else {
			XinydToastUtil.showMessage(mActivity, "Unknown error, click the button again");
		}
	}



	/**
	 * Drops the cached account list and builds it again from the adapter, re-adding it to the
	 * frame so the open drop-down shows the current data; it acts only once the saved-account
	 * layout exists.
	 */
	public void invalidateAccountLayout(){
		try {
			if (changeFrameLayout != null) {
				changeFrameLayout.removeView(accountLayout);

				accountLayout = null;

				showAccountWindows();

			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only the selection is cleared; Constant.CURRENT_USER keeps its value, and the register and
	 * login switches then behave as if no guest is selected.
	 */
	public void clearSelectedUser() {
		selectedUser = null;
	}
}
