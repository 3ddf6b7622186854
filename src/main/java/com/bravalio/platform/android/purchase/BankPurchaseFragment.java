/*
 * Supplies the bank-transfer payment option of the purchase screen. Choosing a goods item does not
 * create an order here; it swaps in a hand-built form that shows the receiving account details and
 * collects the payer's transfer details. handleOrder replaces the current fragment in the
 * activity's parent layout with BankInfoFragment and passes it the item, email and FBName. That
 * inner fragment builds its whole view tree in code and fills a shared Calendar through chained
 * date and time dialogs. Its buy button sends every entry to the platform on a background thread,
 * then shows a success dialog and stores the returned order_sn when error_code is 0. All views use
 * the static Constant.purchaseActivity as their context, so that activity must be set before
 * either fragment runs.
 */
package com.bravalio.platform.android.purchase;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.PurchaseActivity;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 银行转账
 */
public final class BankPurchaseFragment extends PaymentBaseFragment {

	/**
	 * Passed unchanged to BankInfoFragment, which puts them into its intro text and its success
	 * message; both stay empty when the no-argument constructor is used.
	 */
	private String email = "";
	private String FBName = "";
	
	/**
	 * Public no-argument form that the fragment framework uses to re-create the fragment; it
	 * leaves email and FBName empty.
	 */
	public BankPurchaseFragment() {
		
	}
	
	/**
	 * goodsList and tips go to the base class; email and FBName are kept only to be handed to the
	 * transfer form.
	 */
	public BankPurchaseFragment(ArrayList<Goods> goodsList, String tips,String email,String FBName) {
		super(goodsList, tips);
		this.email = email;
		this.FBName = FBName;
	}
	
	@Override
	public String createOrder(Goods good) throws IOException {
		return "";
	}

	@Override
	public void handleOrder(String jsonStr, final Goods good) {
		Constant.purchaseActivity.runOnUiThread(new Runnable(){
			public void run(){
				FragmentManager fm = Constant.purchaseActivity.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				Fragment bankInfoFragment = new BankInfoFragment(good, email, FBName);
				ft.replace(PurchaseActivity.ID_FRAGMENT_PARENT_LAYOUT, bankInfoFragment, "Purchase");
				ft.commit();
				BankPurchaseFragment.this.isInnerListViewShowing = false;
			}
		});
	}
	
	/*
	 * 银行转账信息
	 */
	public static final class BankInfoFragment extends Fragment {
		
		/**
		 * Holds the transfer time the payer picks; the picker listeners write into it and the buy
		 * button sends its millisecond value as pay_time. It starts at construction time, so that
		 * moment is sent if no picker is touched.
		 */
		private Calendar calendar = null;
		/**
		 * Created anew in each onCreateView and read by the buy button's worker thread, so they
		 * always refer to the most recently built view.
		 */
		private EditText etCardNo = null;
		private EditText etDate = null;
		private EditText etName = null;
		private EditText etBank = null;
		/**
		 * Stays null when the no-argument constructor is used. The buy button reads it without a
		 * check, so only the three-argument constructor gives a working form; that form is kept
		 * (retained) when the activity is rebuilt, so the goods item stays with it.
		 */
		private Goods good = null;
		private String email = "";
		private String FBName = "";
		
		/**
		 * Sets calendar to the current moment; the other constructor chains here, so calendar is
		 * never null.
		 */
		public BankInfoFragment(){
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
		}
		
		/**
		 * setRetainInstance(true) keeps this instance, with good and calendar, across activity
		 * re-creation; onCreateView then runs again and builds fresh views.
		 */
		public BankInfoFragment(Goods good, String email, String FBName){
			this();
			this.good = good;
			this.email = email;
			this.FBName = FBName;
			setRetainInstance(true);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, 
				@Nullable Bundle savedInstanceState){
			ScrollView sv = new ScrollView(Constant.purchaseActivity);
				sv.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
				sv.setBackgroundColor(Color.WHITE);
				
				LinearLayout linearLayout = new LinearLayout(Constant.purchaseActivity);
					linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					linearLayout.setGravity(Gravity.CENTER);	
				
					TextView tv;
					tv = new TextView(Constant.purchaseActivity);
						tv.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
						tv.setTypeface(Typeface.SANS_SERIF);
						tv.setTextColor(Color.BLACK);
						tv.setTextSize(15.0f);
						// Joins the bankinfo1part1 tip, email, the bankinfo1part2 tip and FBName;
						// the trailing newline leaves a blank gap before the rows.
						tv.setText(XinydUtils.getBankTips("bankinfo1part1") + email + XinydUtils.getBankTips("bankinfo1part2") + FBName + '\n');
					linearLayout.addView(tv);
					
					// Four read-only label/value rows follow: each label is black, and each value,
					// taken from the matching "...value" tip key, is red.
					LinearLayout nameLayout = new LinearLayout(Constant.purchaseActivity);
						nameLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
						
						TextView nama;
						nama = new TextView(Constant.purchaseActivity);
							nama.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
							nama.setTypeface(Typeface.SANS_SERIF);
							nama.setTextColor(Color.BLACK);
							nama.setTextSize(20.0f);
							nama.setText(XinydUtils.getBankTips("bankinfoparam1"));
						nameLayout.addView(nama);
						
						TextView sunqin;
						sunqin = new TextView(Constant.purchaseActivity);
						sunqin.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
						sunqin.setTypeface(Typeface.SANS_SERIF);
						sunqin.setTextColor(Color.RED);
						sunqin.setTextSize(20.0f);
						sunqin.setText(XinydUtils.getBankTips("bankinfoparam1value"));
					nameLayout.addView(sunqin);
					linearLayout.addView(nameLayout);
					
					LinearLayout nomorLayout = new LinearLayout(Constant.purchaseActivity);
						nomorLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
						
						TextView nomor;
						nomor = new TextView(Constant.purchaseActivity);
							nomor.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
							nomor.setTypeface(Typeface.SANS_SERIF);
							nomor.setTextColor(Color.BLACK);
							nomor.setTextSize(20.0f);
							nomor.setText(XinydUtils.getBankTips("bankinfoparam2"));
						nomorLayout.addView(nomor);
						
						TextView akun;
						akun = new TextView(Constant.purchaseActivity);
						akun.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
						akun.setTypeface(Typeface.SANS_SERIF);
						akun.setTextColor(Color.RED);
						akun.setTextSize(20.0f);
						akun.setText(XinydUtils.getBankTips("bankinfoparam2value"));
						nomorLayout.addView(akun);
						
					linearLayout.addView(nomorLayout);
					
					LinearLayout bankLayout = new LinearLayout(Constant.purchaseActivity);
						bankLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
						
						TextView banktv;
						banktv = new TextView(Constant.purchaseActivity);
							banktv.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
							banktv.setTypeface(Typeface.SANS_SERIF);
							banktv.setTextColor(Color.BLACK);
							banktv.setTextSize(20.0f);
							banktv.setText(XinydUtils.getBankTips("bankinfoparam3"));
						bankLayout.addView(banktv);
						
						TextView bankName;
						bankName = new TextView(Constant.purchaseActivity);
						bankName.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
						bankName.setTypeface(Typeface.SANS_SERIF);
						bankName.setTextColor(Color.RED);
						bankName.setTextSize(20.0f);
						bankName.setText(XinydUtils.getBankTips("bankinfoparam3value"));
						bankLayout.addView(bankName);
						
					linearLayout.addView(bankLayout);
					
					LinearLayout cabangLayout = new LinearLayout(Constant.purchaseActivity);
						cabangLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
						
						TextView cabang;
						cabang = new TextView(Constant.purchaseActivity);
							cabang.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
							cabang.setTypeface(Typeface.SANS_SERIF);
							cabang.setTextColor(Color.BLACK);
							cabang.setTextSize(20.0f);
							cabang.setText(XinydUtils.getBankTips("bankinfoparam4"));
						cabangLayout.addView(cabang);
						
						TextView cabangName;
						cabangName = new TextView(Constant.purchaseActivity);
						cabangName.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
						cabangName.setTypeface(Typeface.SANS_SERIF);
						cabangName.setTextColor(Color.RED);
						cabangName.setTextSize(20.0f);
						cabangName.setText(XinydUtils.getBankTips("bankinfoparam4value"));
						cabangLayout.addView(cabangName);
						
					linearLayout.addView(cabangLayout);
					
					TextView tv3;
					tv3 = new TextView(Constant.purchaseActivity);
						tv3.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
						tv3.setTypeface(Typeface.SANS_SERIF);
						tv3.setTextColor(Color.BLACK);
						tv3.setTextSize(15.0f);
						tv3.setText(XinydUtils.getBankTips("bankinfo2"));
					linearLayout.addView(tv3);
					
					LinearLayout cardNo = new LinearLayout(Constant.purchaseActivity);
						cardNo.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
						
						TextView tvCardNo;
						tvCardNo = new TextView(Constant.purchaseActivity);
							tvCardNo.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
							tvCardNo.setTypeface(Typeface.SANS_SERIF);
							tvCardNo.setTextColor(Color.BLACK);
							tvCardNo.setTextSize(15.0f);
							tvCardNo.setText(XinydUtils.getBankTips("bankinput1"));
							// Each label in the four entry rows has a minimum width of 11 ems, so
							// shorter labels still leave the input fields lined up in one column.
							tvCardNo.setMinEms(11);
						cardNo.addView(tvCardNo);
						
						etCardNo = new EditText(Constant.purchaseActivity);
						ViewGroup.MarginLayoutParams etCardNoLayoutParams = new ViewGroup.MarginLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
							etCardNoLayoutParams.setMargins(XinydUtils.dip2px(Constant.purchaseActivity, 5.0f), 0, 0, 0);
							etCardNo.setLayoutParams(etCardNoLayoutParams);
							etCardNo.setSingleLine();
							etCardNo.setHint(XinydUtils.getBankTips("bankinputhint1"));
							etCardNo.setTextSize(15.0f);
							etCardNo.setTextColor(Color.BLACK);
							etCardNo.setTypeface(Typeface.SANS_SERIF);
							// Caps the card number field at five characters; LengthFilter cuts
							// longer pasted text down to the first five.
							etCardNo.setFilters(new InputFilter[]{new LengthFilter(5)});
							etCardNo.setMinEms(11);
						cardNo.addView(etCardNo);
					linearLayout.addView(cardNo);
					
					LinearLayout date = new LinearLayout(Constant.purchaseActivity);
						date.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
						
						TextView tvDate;
						tvDate = new TextView(Constant.purchaseActivity);
							tvDate.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
							tvDate.setTypeface(Typeface.SANS_SERIF);
							tvDate.setTextColor(Color.BLACK);
							tvDate.setTextSize(15.0f);
							tvDate.setText(XinydUtils.getBankTips("bankinput2"));
							tvDate.setMinEms(11);
						date.addView(tvDate);
						
						etDate = new EditText(Constant.purchaseActivity);
						    ViewGroup.MarginLayoutParams etDateLayoutParams = new ViewGroup.MarginLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
						    etDateLayoutParams.setMargins(XinydUtils.dip2px(Constant.purchaseActivity, 5.0f), 0, 0, 0);
						    etDate.setLayoutParams(etDateLayoutParams);
						    etDate.setSingleLine();
							etDate.setHint(XinydUtils.getBankTips("bankinputhint2"));
							// Disabled and not focusable, so the keyboard cannot edit it; only the
							// time dialog's OK writes its text.
							etDate.setEnabled(false);
							etDate.setFocusable(false);
							etDate.setTextSize(15.0f);
							etDate.setTextColor(Color.BLACK);
							etDate.setTypeface(Typeface.SANS_SERIF);
							etDate.setMinEms(11);
						date.addView(etDate);
						
						Button chooseDate = new Button(Constant.purchaseActivity);
						    ViewGroup.MarginLayoutParams chooseDateLayoutParams = new ViewGroup.MarginLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
						    chooseDateLayoutParams.setMargins(XinydUtils.dip2px(Constant.purchaseActivity, 5.0f), 0, 0, 0);
							chooseDate.setLayoutParams(chooseDateLayoutParams);
							chooseDate.setText("\u25BD");
							// Opens a date dialog whose OK opens a time dialog; only the time
							// dialog's OK writes etDate. The date picker starts at today rather
							// than at calendar, so its starting value can differ from an earlier
							// choice.
							OnClickListener dateOnclickListener = new OnClickListener(){
								@Override
								public void onClick(View v) {
									DatePicker datePicker = new DatePicker(Constant.purchaseActivity);
									Calendar cal = Calendar.getInstance();
									cal.setTimeInMillis(System.currentTimeMillis());
									datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
											new OnDateChangedListener(){
										@Override
										public void onDateChanged(DatePicker view, int year,
												int monthOfYear, int dayOfMonth) {
											// Runs on every change, before any OK, so a date
											// scrolled to and then dismissed with Back still
											// changes calendar and pay_time while etDate keeps its
											// old text. set(year, month, day) leaves hour, minute,
											// second and millisecond untouched, and monthOfYear is
											// zero-based like Calendar.MONTH. Pressing OK without
											// moving the picker fires no change, so calendar keeps
											// its earlier date.
											calendar.set(year, monthOfYear, dayOfMonth);
										}
									});
									
									AlertDialog.Builder builder = new Builder(Constant.purchaseActivity);
									builder.setView(datePicker)
										.setTitle(XinydUtils.getBankTips("bankselectdate"))
										.setPositiveButton(XinydUtils.getWords("ok"), new DialogInterface.OnClickListener(){
										
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												Calendar cal = Calendar.getInstance();
												cal.setTimeInMillis(System.currentTimeMillis());
												TimePicker timePicker = new TimePicker(Constant.purchaseActivity);
												timePicker.setIs24HourView(true);
												// These values are set before the listener is
												// attached, so they fire no onTimeChanged;
												// calendar's hour and minute change only when the
												// user moves the picker.
												timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
												timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
												timePicker.setOnTimeChangedListener(new OnTimeChangedListener(){

													@Override
													public void onTimeChanged(
															TimePicker view,
															int hourOfDay, int minute) {
														// Seconds and milliseconds keep their
														// construction-time values. For example, if the form
														// was built at 10:15:42 and the user picks 14:30,
														// calendar holds 14:30:42 plus milliseconds, while
														// etDate shows only 14:30.
														calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
														calendar.set(Calendar.MINUTE, minute);
													}
													
												});
												
												AlertDialog.Builder tbuilder = new Builder(Constant.purchaseActivity);
												tbuilder.setView(timePicker)
													.setTitle(XinydUtils.getBankTips("bankselecttime"))
													.setPositiveButton(XinydUtils.getWords("ok"), new DialogInterface.OnClickListener(){
													
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// HH gives a 24-hour clock to match the picker. The
															// text is for display only; the request reads
															// calendar directly.
															SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
															etDate.setText(df.format(calendar.getTime()));
														}
													
												}).show();
											}
											
									}).show();
								}
							};
						chooseDate.setOnClickListener(dateOnclickListener);
						date.addView(chooseDate);
					linearLayout.addView(date);
					
					LinearLayout name = new LinearLayout(Constant.purchaseActivity);
						name.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
					
						TextView tvName;
						tvName = new TextView(Constant.purchaseActivity);
							tvName.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
							tvName.setTypeface(Typeface.SANS_SERIF);
							tvName.setTextColor(Color.BLACK);
							tvName.setTextSize(15.0f);
							tvName.setText(XinydUtils.getBankTips("bankinput3"));
							tvName.setMinEms(11);
						name.addView(tvName);
						
						etName = new EditText(Constant.purchaseActivity);
						ViewGroup.MarginLayoutParams etNameLayoutParams = new ViewGroup.MarginLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
							etNameLayoutParams.setMargins(XinydUtils.dip2px(Constant.purchaseActivity, 5.0f), 0, 0, 0);
							etName.setLayoutParams(etNameLayoutParams);
							etName.setSingleLine();
							etName.setHint(XinydUtils.getBankTips("bankinputhint3"));
							etName.setTextSize(15.0f);
							etName.setTextColor(Color.BLACK);
							etName.setTypeface(Typeface.SANS_SERIF);
							etName.setMinEms(11);
						name.addView(etName);
						
					linearLayout.addView(name);
					
					LinearLayout bank = new LinearLayout(Constant.purchaseActivity);
						bank.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
						
						TextView tvBank;
						tvBank = new TextView(Constant.purchaseActivity);
							tvBank.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
							tvBank.setTypeface(Typeface.SANS_SERIF);
							tvBank.setTextColor(Color.BLACK);
							tvBank.setTextSize(15.0f);
							tvBank.setText(XinydUtils.getBankTips("bankinput4"));
							tvBank.setMinEms(11);
						bank.addView(tvBank);
						
						etBank = new EditText(Constant.purchaseActivity);
						ViewGroup.MarginLayoutParams etBankLayoutParams = new ViewGroup.MarginLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
							etBankLayoutParams.setMargins(XinydUtils.dip2px(Constant.purchaseActivity, 5.0f), 0, 0, 0);
							etBank.setLayoutParams(etBankLayoutParams);
							etBank.setSingleLine();
							etBank.setHint(XinydUtils.getBankTips("bankinputhint4"));
							etBank.setTextSize(15.0f);
							etBank.setTextColor(Color.BLACK);
							etBank.setTypeface(Typeface.SANS_SERIF);
							etBank.setMinEms(11);
						bank.addView(etBank);
					
					linearLayout.addView(bank);
					
					TextView tv2;
					tv2 = new TextView(Constant.purchaseActivity);
						tv2.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
						tv2.setTypeface(Typeface.SANS_SERIF);
						tv2.setTextColor(Color.BLACK);
						tv2.setTextSize(15.0f);
						tv2.setText(XinydUtils.getBankTips("bankinfo3"));
					linearLayout.addView(tv2);
					
					Button buy;
					buy = new Button(Constant.purchaseActivity);
						buy.setLayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
						buy.setGravity(Gravity.CENTER);
						buy.setText(XinydUtils.getBankTips("buy"));
						StateListDrawable drawable = new StateListDrawable();
						// Pressed must be added before enabled: StateListDrawable uses the first
						// state that matches, and a pressed button is also enabled, so the other
						// order would never show the selected image. Both images are looked up by
						// name in Constant.resPackageName; a missing name yields id 0, and
						// getDrawable then throws Resources.NotFoundException.
						drawable.addState(new int[]{android.R.attr.state_pressed}, Constant.purchaseActivity.getResources().getDrawable(Constant.purchaseActivity.getResources().getIdentifier("purchase_buy_selected", "drawable", Constant.resPackageName)));
						drawable.addState(new int[]{android.R.attr.state_enabled},  Constant.purchaseActivity.getResources().getDrawable(Constant.purchaseActivity.getResources().getIdentifier("purchase_buy", "drawable", Constant.resPackageName)));
						buy.setBackgroundDrawable(drawable);
						buy.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								// Shown on the UI thread before the worker starts; the worker
								// dismisses it at the end of its run.
								final Dialog waitingDialog = XinydUtils.createLoadingDialog(Constant.purchaseActivity, XinydUtils.getWords("loading"));
																	waitingDialog.show();
		
								new Thread(new Runnable() {
								@Override
								public void run() {
								try{				
									// Every value is a string; the numeric fields of good go
									// through String.valueOf. good must be non-null here, as the
									// field's comment explains.
									Map<String, String> params = new HashMap<String, String>();
									params.put("server_id",String.valueOf(Constant.CURRENT_SERVER));
									params.put("uid", Constant.CURRENT_USER.getUserId());
									params.put("pay_amount",String.valueOf(good.getPay_amount()));
									params.put("payment_id",String.valueOf(good.getPayment_id()));
									params.put("product_id",String.valueOf(good.getProduct_id()));
									params.put("currency_name",good.getCurrency_name());
									
									// game_data carries sdk_id, plus extra only when purchaseExtra
									// is non-empty. A JSONException here is only printed, and the
									// request still goes out with whatever was added.
									JSONObject game_data = new JSONObject();
									try {
										game_data.put("sdk_id",String.valueOf(Constant.channelID));
										if(!TextUtils.isEmpty(Constant.purchaseExtra)){
											game_data.put("extra", Constant.purchaseExtra);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}	
									params.put("game_data", game_data.toString());
									
									JSONObject extra_data = new JSONObject();
									try {
										extra_data.put("channel",Constant.channel);
									} catch (JSONException e) {
										e.printStackTrace();
									}		
									params.put("extra_data",extra_data.toString());
									
									// Sends the raw field texts, including an empty card number,
									// name or bank, because nothing checks them first; pay_time is
									// calendar's epoch milliseconds. A JSONException from these
									// puts skips the request and leads to the initial_order_failed
									// toast.
									JSONObject json = new JSONObject();
									json.put("bank_account",etCardNo.getText().toString());
									json.put("pay_time", calendar.getTimeInMillis());
									json.put("name",etName.getText());
									json.put("bank_name",etBank.getText().toString());
									
									params.put("pay_method_data",json.toString());
									// The request runs on this thread, off the UI thread; the
									// success dialog is shown on the UI thread.
									String response = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("create_order_for_web"));
									// A response that is not JSON, or that lacks error_code,
									// throws JSONException, which the catch below turns into the
									// initial_order_failed toast.
									JSONObject orderObject = new JSONObject(response);
									XinydUtils.logE(response);
									int error_code = orderObject.getInt("error_code");
									if (error_code == 0) {
										Constant.purchaseActivity.runOnUiThread(new Runnable(){
										public void run(){
										AlertDialog.Builder builder = new AlertDialog.Builder(Constant.purchaseActivity);
										builder.setMessage(XinydUtils.getBankTips("bankordersuccesspart1") + email + XinydUtils.getBankTips("bankordersuccesspart2") + FBName).setPositiveButton(XinydUtils.getWords("ok"), null).show();
										}
										});
										
										// order_sn is saved locally only after the success dialog
										// has been posted. If order_sn is missing, the exception is
										// caught below and a failure toast appears on top of the
										// success dialog.
										ExtraOrderDBManager.insertExtraOrder(orderObject.getString("order_sn"));
									}else{
										// Any nonzero error_code shows this toast; no dialog
										// appears and nothing is stored.
										XinydToastUtil.showMessage(Constant.purchaseActivity,XinydUtils.getWords("initial_order_failed"));
									}		
								}
								catch (IOException e) {
									// Reached when makeRequest throws IOException; neither the
									// success dialog nor the local order record is produced.
									XinydToastUtil.showMessage(Constant.purchaseActivity,XinydUtils.getWords("networkError"));
								} catch (JSONException e) {
									XinydToastUtil.showMessage(Constant.purchaseActivity,XinydUtils.getWords("initial_order_failed"));
								}
								// Placed after the try and both catches, so the loading dialog
								// closes on success, on a nonzero error code and after either
								// caught exception.
								waitingDialog.dismiss();
								}
								}).start();
							}
							
						});
					linearLayout.addView(buy);

				sv.addView(linearLayout);
				
			// The container argument is not used; the fragment manager attaches the returned
			// ScrollView to the parent layout.
			return sv;
		}
	}
	
}
