/*
 * Builds a Facebook page panel entirely in code and adds it straight to the activity's
 * WindowManager while the constructor runs, with no Dialog or layout file. A vertical column holds
 * an icon beside the page name and a like-count line, then the localized activity description,
 * then an OK/Cancel button row. The like-count line starts empty and is filled later by the
 * callback from FacebookFunction.getFacebookLikedAmount. The panel stays on screen until Cancel
 * removes the view from the WindowManager.
 */
package com.bravalio.platform.android.fb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.utility.XinydUtils;

/**
 * The Facebook page window: the page's name and like count, the activity description, a button that
 * opens the page's URL and one that closes the window. Shown as soon as it is made.
 */
public class FacebookWindow {

    /**
     * Kept so the click listeners and the text/button helpers can build views and start activities
     * after the constructor returns.
     */
    private final Activity mActivity;
    /**
     * The root view given to WindowManager.addView; Cancel must remove this same instance.
     */
    private final View mWindow;

    public FacebookWindow(Activity activity, final String siteUrl, String siteName) {
        mActivity = activity;
        LinearLayout vL = new LinearLayout(activity);
        vL.setOrientation(LinearLayout.VERTICAL);
        // Alpha 102 of 255 gives roughly 40% opaque black behind the white text.
        vL.setBackgroundColor(Color.argb(102, 0, 0, 0));
        vL.setPadding(15, 15, 15, 15);

        RelativeLayout middle = new RelativeLayout(activity);
        middle.setId(Constant.ViewIdSetting.FACEBOOK_WINDOW_MIDDLE_RELATIVELAYOUT);
        ImageView iv = new ImageView(activity);
        iv.setId(Constant.ViewIdSetting.FACEBOOK_WINDOW_IV1);
        iv.setImageDrawable(activity.getResources().getDrawable(
                activity.getResources().getIdentifier("facebook", "drawable", Constant.resPackageName)));
        RelativeLayout.LayoutParams ivp = new RelativeLayout.LayoutParams(XinydUtils.dip2px(activity, 40),
                XinydUtils.dip2px(activity, 40));
        ivp.addRule(RelativeLayout.CENTER_VERTICAL);
        middle.addView(iv, ivp);
        LinearLayout names = new LinearLayout(activity);
        names.setId(Constant.ViewIdSetting.FACEBOOK_WINDOW_TV1LINEARLAYOUT);
        names.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams np = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The name column is placed to the right of the icon by looking up the id set on the
        // ImageView, so that id must stay set before this rule is used.
        np.addRule(RelativeLayout.RIGHT_OF, Constant.ViewIdSetting.FACEBOOK_WINDOW_IV1);
        np.addRule(RelativeLayout.CENTER_VERTICAL);
        // This margin and the paddings are raw pixels, unlike the dp-converted icon, button and
        // window sizes.
        np.leftMargin = 10;
        names.addView(text(siteName, 17, Typeface.BOLD));
        // Final so the like-count callback can write into it; it stays empty until that callback
        // arrives.
        final TextView likes = text("", 14, Typeface.NORMAL);
        likes.setId(Constant.ViewIdSetting.FACEBOOK_WINDOW_TV2);
        names.addView(likes);
        middle.addView(names, np);
        vL.addView(middle);

        TextView description = text(XinydUtils.getWords("activitydescription"), 15, Typeface.NORMAL);
        description.setPadding(0, 15, 0, 15);
        vL.addView(description);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.CENTER);
        Button open = button(XinydUtils.getWords("ok"));
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens siteUrl with ACTION_VIEW; the panel is not removed, so it is still
                // showing when the user comes back.
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl)));
            }
        });
        Button close = button(XinydUtils.getWords("cancel"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the view added at the end of the constructor; mWindow is read when the
                // button is clicked, so it is set by then even though it is assigned after this
                // listener is created.
                mActivity.getWindowManager().removeView(mWindow);
            }
        });
        buttons.addView(open);
        buttons.addView(close);
        vL.addView(buttons);
        mWindow = vL;

        // 250dp wide, height wrapping its content, translucent pixels, with the window type passed
        // as a literal; the screen is kept on while the panel shows.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(XinydUtils.dip2px(activity, 250),
                WindowManager.LayoutParams.WRAP_CONTENT, 1000,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        activity.getWindowManager().addView(mWindow, params);

        // siteName doubles as the page identifier for the like query. An error code of 0 shows the
        // Integer extra, so 1234 becomes "1234"; any other code shows the localized
        // fb_like_auth_error text.
        FacebookFunction.getInstance(activity).getFacebookLikedAmount(siteName, new FacebookInterface.OnPublicCompleteListener() {
            @Override
            public void onComplete(XinydResponse response) {
                likes.setText(response.getErrorCode() == 0 ? String.valueOf(response.getExtra())
                        : XinydUtils.getWords("fb_like_auth_error"));
            }
        });
    }

    /**
     * White sans-serif label; size is in the units TextView.setTextSize uses by default.
     */
    private TextView text(String s, int size, int style) {
        TextView tv = new TextView(mActivity);
        tv.setText(s);
        tv.setTextSize(size);
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(Typeface.SANS_SERIF, style);
        return tv;
    }

    /**
     * A 100x35dp button with 5px side margins and the white_button drawable from the resource
     * package as its background.
     */
    private Button button(String s) {
        Button b = new Button(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 100),
                XinydUtils.dip2px(mActivity, 35));
        lp.setMargins(5, 0, 5, 0);
        b.setLayoutParams(lp);
        b.setBackgroundDrawable(mActivity.getResources().getDrawable(
                mActivity.getResources().getIdentifier("white_button", "drawable", Constant.resPackageName)));
        b.setTextColor(Color.BLACK);
        b.setTextSize(15);
        b.setPadding(0, 0, 0, 0);
        b.setText(s);
        return b;
    }
}
