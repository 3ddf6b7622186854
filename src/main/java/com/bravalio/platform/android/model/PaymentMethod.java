/*
 * Parses one payment method from JSON. Every key is required, so a missing key or wrong type falls
 * to the catch and leaves isInitSuccess false. Otherwise validity is checked against the -1 and
 * empty defaults. compareTo orders methods by method_order, so sorting a list puts lower orders
 * first.
 */
package com.bravalio.platform.android.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethod implements Comparable<PaymentMethod>
{
	/**
	 * payment_type is parsed as an int in this class and is never compared with these strings
	 * here.
	 */
	public static final String PAYTYPE_GOOGLE = "google";
	public static final String PAYTYPE_WEB = "web"; 
	public static final String PAYTYPE_SDK = "sdk";
	public static final String PAYTYPE_BANK = "bank";
	
	
	private int payment_id = -1;// id
	private String currency_name = ""; // 货币类型名字 : TWD, USD ....
	private String method_name = "";// 支付方式名字(google, fb pay, alipay)
	private String img_source = "";// 显示的图标代码名字
	private String tips = "";// 交易提示语
	private String extra = "";// 一些自定义参数
	private int method_order = -1;// 方式排序
	
	private int payment_type = -1;
	private boolean isInitSuccess = false;// 判断是否初始化成功

	public PaymentMethod(String json)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			payment_id = jsonObject.getInt("payment_id");
			payment_type = jsonObject.getInt("payment_type");
			currency_name = jsonObject.getString("currency_name");
			method_name = jsonObject.getString("method_name");
			img_source = jsonObject.getString("img_source");
			tips = jsonObject.getString("tips");
			method_order = jsonObject.getInt("method_order");
			extra = jsonObject.getString("extra");
			
			// tips and extra may be empty strings; only the other fields are checked.
			if (payment_id == -1 || TextUtils.isEmpty(currency_name) || TextUtils.isEmpty(method_name)
					|| TextUtils.isEmpty(img_source)
					|| method_order == -1
					|| payment_type == -1 )
			{
				isInitSuccess = false;
			}
			else
			{
				isInitSuccess = true;
			}
		}
		catch (JSONException e)
		{
			isInitSuccess = false;
		}
	}

	public String getCurrency_name()
	{
		return currency_name;
	}

	public int getPayment_id()
	{
		return payment_id;
	}

	public String getMethod_name()
	{
		return method_name;
	}

	public String getImg_source()
	{
		return img_source;
	}

	public String getTips()
	{
		return tips;
	}

	public String getExtra()
	{
		return extra;
	}

	public boolean isInitSuccess()
	{
		return isInitSuccess;
	}

	public int getMethod_order()
	{
		return method_order;
	}
	
	public int getPayment_type()
	{
		return payment_type;
	}
	
	@Override
	public int compareTo(PaymentMethod another)
	{
		// Compares instead of subtracting, so extreme values cannot overflow. Example: orders 2
		// and 5 give -1, and equal orders give 0.
		if (method_order == another.method_order)
		{
			return 0;
		}
		return method_order > another.method_order ? 1 : -1;
	}

}
