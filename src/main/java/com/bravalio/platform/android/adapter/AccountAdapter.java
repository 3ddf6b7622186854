/*
 * Shows the stored user accounts as list rows built in code. Each row has an icon picked by user
 * type, the account email (or a generated guest id for a type-0 user with no email) and a delete
 * button. Rows are built once and then reused through a ViewHolder kept in the view's tag.
 * Deleting asks for confirmation, removes the user from the database and from the shared list, and
 * then has Navigate switch the current account, redraw the account layout, or rebuild its window
 * when no accounts remain. refresh replaces the list contents in place and redraws.
 */
package com.bravalio.platform.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Navigate;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydUtils;
import com.bravalio.platform.android.utility.XinydUtils.OnLoadImageListener;

import java.util.List;

public class AccountAdapter extends BaseAdapter
{
	private static final String TAG = "AccountAdapter";
	
	/**
	 * Held by reference, not copied: deletes and refresh change the caller's list as well.
	 */
	private List<XinydUser> mList;
	private Context context;
	/**
	 * Receives the follow-up calls after a deletion, such as switching to another account,
	 * redrawing the layout or rebuilding the window.
	 */
	private Navigate navigate;

	public AccountAdapter(Context context, List<XinydUser> mList, Navigate navigate)
	{
		super();
		this.mList = mList;
		this.context = context;
		this.navigate = navigate;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so no stable id is derived from the users.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// A new row is built only when the list has no recycled view to hand in; otherwise the
		// cached holder is taken from the tag.
		if (convertView == null)
		{
			RelativeLayout rl = new RelativeLayout(context);
			ImageView iv1 = new ImageView(context);
			// These ids let the RelativeLayout rules below refer to siblings: the text sits right
			// of id 1 (icon) and left of id 3 (delete button).
			iv1.setId(1);
			TextView tv1 = new TextView(context);
			tv1.setId(2);
			ImageButton ib1 = new ImageButton(context);
			ib1.setId(3);

			// Row height is 30dp converted to pixels; AbsListView.LayoutParams is used because the
			// row is added directly to the list.
			AbsListView.LayoutParams rl_params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
					XinydUtils.dip2px(context, 30));

			rl.setLayoutParams(rl_params);
			rl.setGravity(Gravity.CENTER);
			// Blocking descendant focus keeps the ImageButton from taking focus, so the row itself
			// still receives list item clicks.
			rl.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			rl.setBackgroundColor(Color.WHITE);

			RelativeLayout.LayoutParams iv_params = new RelativeLayout.LayoutParams(XinydUtils.dip2px(context, 25),
					XinydUtils.dip2px(context, 25));
			// These 8-pixel margins are raw pixels, not converted from dp like the sizes.
			iv_params.setMargins(8, 0, 0, 0);
			iv_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iv_params.addRule(RelativeLayout.CENTER_VERTICAL);

			iv1.setLayoutParams(iv_params);
			iv1.setScaleType(ScaleType.FIT_XY);

			iv1.setImageDrawable(context.getResources().getDrawable(
					context.getResources().getIdentifier("facebook", "drawable", Constant.resPackageName)));

			RelativeLayout.LayoutParams tv_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			tv_params.addRule(RelativeLayout.CENTER_VERTICAL);
			tv_params.addRule(RelativeLayout.LEFT_OF, 3);
			tv_params.addRule(RelativeLayout.RIGHT_OF, 1);

			tv1.setGravity(Gravity.CENTER);
			tv1.setSingleLine(true);
			tv1.setTextSize(15f);
			tv1.setTextColor(Color.BLACK);
			tv1.setLayoutParams(tv_params);

			RelativeLayout.LayoutParams ib_params = new RelativeLayout.LayoutParams(XinydUtils.dip2px(context, 20),
					XinydUtils.dip2px(context, 20));
			ib_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ib_params.addRule(RelativeLayout.CENTER_VERTICAL);
			ib_params.setMargins(0, 0, 8, 0);

			ib1.setLayoutParams(ib_params);
			ib1.setScaleType(ScaleType.FIT_XY);
			ib1.setBackgroundColor(Color.TRANSPARENT);

			// This background drawable replaces the transparent color set on the line above, so
			// the delete image is drawn as the button background.
			ib1.setBackgroundDrawable(context.getResources().getDrawable(
					context.getResources().getIdentifier("delete", "drawable", Constant.resPackageName)));

			rl.addView(iv1);
			rl.addView(tv1);
			rl.addView(ib1);

			convertView = rl;
			viewHolder = new ViewHolder();
			viewHolder.layout = rl;
			viewHolder.textView = tv1;
			viewHolder.imageView = iv1;
			viewHolder.delete_account = ib1;

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Type 0 and 3 show "anony", 1 shows "facebook" and 2 shows "google". Any other value
		// leaves whatever icon the reused row already had.
		int tp_type = mList.get(position).getUserType();
		if (tp_type == 0)
		{
			viewHolder.imageView.setImageDrawable(context.getResources().getDrawable(
					context.getResources().getIdentifier("anony", "drawable", Constant.resPackageName)));
		}
		else if (tp_type == 1)
		{
			viewHolder.imageView.setImageDrawable(context.getResources().getDrawable(
					context.getResources().getIdentifier("facebook", "drawable", Constant.resPackageName)));
		}
		else if (tp_type == 2)
		{
			viewHolder.imageView.setImageDrawable(context.getResources().getDrawable(
					context.getResources().getIdentifier("google", "drawable", Constant.resPackageName)));
		}
		else if (tp_type == 3)
		{
			viewHolder.imageView.setImageDrawable(context.getResources().getDrawable(
					context.getResources().getIdentifier("anony", "drawable", Constant.resPackageName)));
			
			// The game icon loads asynchronously; when the callback brings a non-null drawable, it
			// replaces the placeholder set just above on this ImageView.
			final ImageView iv = viewHolder.imageView;
			XinydUtils.getGameIcon(new OnLoadImageListener() 
			{
				
				@Override
				public void onLoadImage(Drawable drawable, String path) 
				{
					if(drawable != null && iv != null)
					{
						XinydDebug.log(TAG, "设置头像图片icon", 1);
						iv.setImageDrawable(drawable);
					}
				}
			});
		}

		// The guest id is not stored, so a type-0 user without an email gets a fresh random id
		// each time this row is bound.
		String email = mList.get(position).getEmail();
		if (mList.get(position).getUserType() == 0)
		{
			if (email == null || "".equals(email))
				email = Navigate.randomGuestId(7);
		}
		viewHolder.textView.setText(email);

		// A new listener is set on every bind, so it captures the position from this call.
		viewHolder.delete_account.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new AlertDialog.Builder(context).setTitle(XinydUtils.getWords("title"))
						.setMessage(XinydUtils.getWords("message"))
						.setPositiveButton(XinydUtils.getWords("ok"), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// When the deleted user is the current one, another account must
								// become current. If none remain, the session is cleared and
								// CURRENT_USER is reset. Otherwise the account now at the same
								// index is chosen, or the previous one if the last row was
								// removed.
								if (mList.get(position).getUserId().equals(Constant.CURRENT_USER.getUserId()))
								{
									XinydDebug.log(TAG, "第一种删除", 1);
									UserDBManager.deleteUser(context, mList.get(position).getUserId());
									mList.remove(position);
									if(mList.isEmpty())
									{
										Constant.CURRENT_USER.getSession().clearSession();
										Constant.CURRENT_USER = new XinydUser();
										XinydDebug.log(TAG, "强制重绘navigate", 1);
										navigate.clearSelectedUser();
										navigate.clearWindow();
										navigate.showWindow(true);
									} 
									else
									{
										// Example: with 3 accounts, deleting position 2 leaves
										// size 2, which equals position, so index 1 becomes
										// current.
										if (position == mList.size())
										{
											XinydUser user = mList.get(position - 1);
											XinydDebug.log(TAG, "删除email:" + user.getEmail(), 1);
											navigate.delete_current_account(user);
										}
										else
										{
											XinydUser user = mList.get(position);
											XinydDebug.log(TAG, "删除email:" + user.getEmail(), 1);
											navigate.delete_current_account(user);
										}
										navigate.invalidateAccountLayout();
									}
								}
								else
								{
									// Deleting a non-current account needs no switch, only a
									// redraw, or a window rebuild when the list is now empty.
									XinydDebug.log(TAG, "第二种删除", 1);

									UserDBManager.deleteUser(context, mList.get(position).getUserId());
									mList.remove(position);
									if(mList.isEmpty())
									{
										XinydDebug.log(TAG, "强制重绘navigate", 1);
										navigate.clearWindow();
										navigate.showWindow(true);
									}
									else
									{
										navigate.invalidateAccountLayout();
									}
								}
									
								// Runs after either branch has changed the list, so the ListView
								// binds its rows again.
								notifyDataSetChanged();
								dialog.dismiss();
							}
						}).setNegativeButton(XinydUtils.getWords("cancel"), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						}).setCancelable(false).show();
			}
		});

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return super.getDropDownView(position, convertView, parent);
	}

	public void refresh(List<XinydUser> l)
	{
		// Clears and refills the same list object, so the caller that passed the list in sees the
		// new contents too.
		mList.clear();
		mList.addAll(l);
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views so reused rows skip building them again.
	 */
	protected class ViewHolder
	{
		RelativeLayout layout;
		TextView textView;
		ImageView imageView;
		ImageButton delete_account;
	}

}
