/*
 * Parses one product's JSON into fields and records in isInitSuccess whether it is usable.
 * Required keys are read with getString, getInt or getDouble, so a missing one throws to the outer
 * catch and leaves isInitSuccess false. Optional keys (extra, total_pay, double_info,
 * product_tips) each sit in their own try block and keep their defaults when absent. After
 * parsing, the sentinel values are checked again, and products with payment_id 1 must also carry
 * extra.
 */
package com.bravalio.platform.android.model;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Goods
{
	private String product_class = "";// 商品类型 ： "VIP" ; 金币 : "GOLD"
	private String product_name = "";// 显示产品名字
	private String goods_event_name = "";// 事件统计全称
	/**
	 * -1 marks an unset value; the validity check compares against it, so a real amount of -1 is
	 * treated as missing.
	 */
	private double pay_amount = -1;// 支付金额
	private String display_price = "";// Google play界面显示的金额
	private int payment_id = -1;// 该商品所用的支付id
	private String currency_name = "";// 支付所用的货币: 例如美元 ,台币
	private int product_id = -1;// 产品ID
	private String extra = "";// 一些自定义参数（给google使用）
	private boolean isInitSuccess = false;// 表示信息是否加载完整
	/**
	 * Empty by default, so getProductTips never returns null when the key is missing.
	 */
	private int product_tips[] = new int[0];
	private double totalPay = -1;
	
	/**
	 * Stays 0 unless double_info is present and Constant.first_double_on is true.
	 */
	private int chargeID;// 充值点 ，
	
	
	public Goods(String json)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			product_class = jsonObject.getString("product_class");
			product_name = jsonObject.getString("product_name");
			// The regex matches a literal backslash followed by n, so the text "A\nB" becomes two
			// lines A and B.
			product_name = product_name.replaceAll("\\\\n", "\n");
			pay_amount = jsonObject.getDouble("pay_amount");
			display_price = jsonObject.getString("display_price");
			payment_id = jsonObject.getInt("payment_id");
			currency_name = jsonObject.getString("currency_name");
			product_id = jsonObject.getInt("product_id");
			
			//可选参数
			try
			{
				extra = jsonObject.getString("extra");
			}
			catch (JSONException e)
			{}
			
			try
			{
				totalPay = jsonObject.getDouble("total_pay");
				
			} catch (JSONException e)
			{
			}
			
			
			try
			{
				// double_info arrives as a string holding its own JSON object and is parsed a
				// second time.
				JSONObject jsonDoubleInfo = new JSONObject(jsonObject.getString("double_info"));
				if (Constant.first_double_on)
				{
					chargeID = jsonDoubleInfo.getInt("charge_id");
					goods_event_name = jsonDoubleInfo.getString("name");
				}
			}
			catch (JSONException e)
			{
				
			}
		
			try
			{
				JSONArray jsonProductTips = new JSONArray(jsonObject.getString("product_tips"));
				int amount = jsonProductTips.length();
				// The array is sized before the loop, so if an element fails to parse, the
				// remaining slots stay 0 and keep the full length.
				product_tips = new int[amount];
				for(int i = 0; i < amount; i++)
				{
					product_tips[i] = jsonProductTips.getInt(i);
				}

			}
			catch (JSONException e)
			{
				
			}
			
			// 必填参数缺失就出错；Google play商品（payment_id为1）还必须有extra
			if (TextUtils.isEmpty(product_class) || TextUtils.isEmpty(product_name) || TextUtils.isEmpty(display_price)
					|| TextUtils.isEmpty(currency_name) || product_id == -1
					|| pay_amount == -1 || payment_id == -1)
			{
				XinydUtils.logE("param missing : " + toString());
				isInitSuccess = false;
			}
			else
			{
				// Reached only when every required field passed its check.
				if (payment_id == 1 && TextUtils.isEmpty(extra))
				{
					XinydUtils.logE("google play product with no extra. " + product_id);
					isInitSuccess = false;
				}
				else
				{
					isInitSuccess = true;
				}
			}

		}
		catch (JSONException e)
		{
			XinydUtils.logE(e.getMessage());
			isInitSuccess = false;
		}

	}

	public void setTotalPay(double totalPay)
	{
		this.totalPay = totalPay;
	}
	
	public String toString()
	{
		return "Goods [product_class=" + product_class + ", product_name=" + product_name
				+ ", goods_event_name=" + goods_event_name 
				+ ", pay_amount=" + pay_amount 
				+ ", display_price=" + display_price 
				+ ", payment_id=" + payment_id 
				+ ", currency_name=" + currency_name
				+ ", product_id=" + product_id + ", extra=" + extra + ", isInitSuccess="
				+ isInitSuccess + ", chargeID=" + chargeID 
				+ ", product_tips="+ Arrays.toString(product_tips) 
				+ ", total_pay=" + totalPay + "]";
	}

	
	public String getProduct_class()
	{
		return product_class;
	}

	public String getProduct_name()
	{
		return product_name;
	}

	public String getGoods_event_name()
	{
		return goods_event_name;
	}

	public double getPay_amount()
	{
		return pay_amount;
	}

	public String getDisplay_price()
	{
		return display_price;
	}

	public int getPayment_id()
	{
		return payment_id;
	}

	public String getCurrency_name()
	{
		return currency_name;
	}

	public int getProduct_id()
	{
		return product_id;
	}

	public String getExtra()
	{
		return extra;
	}

	public int getChargeID()
	{
		return chargeID;
	}

	public boolean isInitSuccess()
	{
		return isInitSuccess;
	}
	
	public int[] getProductTips()
	{
		return product_tips;
	}
	
	public double getTotalPay()
	{
		return totalPay;
	}

}
