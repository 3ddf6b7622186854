/*
 * Builds a full-screen purchase screen entirely in code: a top bar with a close button and a
 * scrolling strip of product-class tabs, a left list of payment methods, and a right frame that
 * hosts a purchase fragment. onCreate lays out the views and starts getPurchaseInfo, which fetches
 * gift bag prices from the platform server and merges them with token goods into
 * Constant.goodsList. When that finishes, the task builds one tab per product class and simulates
 * clicks on the first list row and first tab to show the first fragment. The chosen payment method
 * and product class are held in currentPaymentMethod and currentGoodType and jointly pick the
 * fragment, while onActivityResult routes Google Play billing results to the helper registered for
 * the matching order id.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bravalio.platform.android.google.IabHelper;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.Order;
import com.bravalio.platform.android.model.PaymentMethod;
import com.bravalio.platform.android.purchase.BankPurchaseFragment;
import com.bravalio.platform.android.purchase.CardPaymethedFragment;
import com.bravalio.platform.android.purchase.GooglePlayPurchaseFragment;
import com.bravalio.platform.android.purchase.MimopayPurchaseFragment;
import com.bravalio.platform.android.purchase.NGABankFragment;
import com.bravalio.platform.android.purchase.NeedUpdateHintFragment;
import com.bravalio.platform.android.purchase.OneCodeOnlyPurchaseFragment;
import com.bravalio.platform.android.purchase.PaymentBaseFragment;
import com.bravalio.platform.android.purchase.VirtualBankPurchaseFragment;
import com.bravalio.platform.android.purchase.WebPurchaseFragment;
import com.bravalio.platform.android.utility.OrderDBManager;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares state with the rest of the SDK through static Constant fields (payment methods, goods,
 * helpers, the activity itself), so most of this class reads and writes global data rather than
 * its own fields.
 */
public final class PurchaseActivity extends FragmentActivity{
    /**
     * Public id of the FrameLayout that holds the purchase fragment; both click handlers replace
     * fragments into this container.
     */
    public static final int ID_FRAGMENT_PARENT_LAYOUT = 0x2001;
    /**
     * Hand-assigned view ids that let RelativeLayout rules in the top bar position views relative
     * to each other.
     */
    private final int ID_IMAGEBUTTON_CLOSE = 0x1001;
    private final int ID_TEXTVIEW_PURCHASE_TYPE = 0x1002;
    private final int ID_IMAGEVIEW_ARROW = 0x1003;
    /**
     * Also compared against in onActivityResult to recognise a cancelled billing flow.
     */
    public static final int RC_REQUEST = 10001;     // 请求码
    private ListView listView                        = null;
    private HorizontalScrollView horizontalScrollView= null;
    private LinearLayout innerLinearLayout             = null;
    /**
     * The list row currently selected; it is kept disabled so it stays highlighted, and re-enabled
     * when another row is chosen.
     */
    private View currentButton                         = null;
    /**
     * Payment method half of the fragment key; set by setButton and defaulted to the first method
     * if still null when a click arrives.
     */
    private PaymentMethod currentPaymentMethod         = null;
    /**
     * The product-class tab currently selected, handled the same way as currentButton.
     */
    private View currentButtonH                        = null;
    /**
     * Product class half of the fragment key; empty until a tab is clicked or a default is taken
     * from the first goods entry.
     */
    private String currentGoodType                     = "";
    /**
     * Index of the selected list row; getView re-selects the row at this index each time it
     * renders it.
     */
    private int currentPosition                        = 0;
    private PaymentBaseFragment currentFragment        = null;
    /**
     * Loading dialog shown while prices are fetched; dismissed after the fetch or when a billing
     * flow is cancelled.
     */
    private Dialog waitingDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before any other work so the background thread started in onPostExecute can
        // use it as a Context.
        Constant.purchaseActivity = this;
        Intent intent = getIntent();
        // The two arrays are passed to getPurchaseInfo as params[1] (gift bag ids) and params[0]
        // (token ids), with null values normalised further down.
        int[] package_id = intent.getIntArrayExtra("package_id");
        int[] token = intent.getIntArrayExtra("token");
        boolean isNeedToken = intent.getBooleanExtra("isNeedToken", true);
        // requestWindowFeature must run before setContentView, which is why the window is
        // configured before any views are built.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The weight sum is set on the root, but neither child sets a weight, so the top bar keeps
        // its fixed 50dp height and the center area takes the rest.
        LinearLayout mainLayout = new LinearLayout(this);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setWeightSum(6);
        mainLayout.setOrientation(LinearLayout.VERTICAL);                
        RelativeLayout topLayout = new RelativeLayout(this);
        LayoutParams topLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, XinydUtils.dip2px(this, 50));
        topLayout.setLayoutParams(topLayoutParams);
        topLayout.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("purchase_top_bak", "drawable", Constant.resPackageName)));

        // 创建并设置 关闭按钮
        ImageButton imageButtonClose = new ImageButton(this);
        RelativeLayout.LayoutParams imgbtnCloseParams = new RelativeLayout.LayoutParams(
                XinydUtils.dip2px(this, 40), XinydUtils.dip2px(this, 41));
        
        imgbtnCloseParams.setMargins(0, 0, 
                XinydUtils.dip2px(this, 5), 0);
        imgbtnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgbtnCloseParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageButtonClose.setLayoutParams(imgbtnCloseParams);
        imageButtonClose.setPadding(0, 0, 0, 0);
        imageButtonClose.setScaleType(ImageView.ScaleType.FIT_XY);
          
        // Drawables are looked up by name through getIdentifier against Constant.resPackageName
        // rather than through generated R ids.
        imageButtonClose.setBackgroundDrawable(this.getResources().getDrawable(this.getResources().getIdentifier("purchase_close", "drawable", Constant.resPackageName)));
        imageButtonClose.setId(ID_IMAGEBUTTON_CLOSE);        
        // Closing releases the buy-button lock and clears the Google Play lock counter before
        // finishing, so purchase buttons elsewhere are usable again.
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                XinydUtils.unlockBuyButtons();
                Constant.googlePlayPurchaseLockCount = 0;
                PurchaseActivity.this.finish();                  
            }
        });
        
        // 创建并设置 箭头按钮
        ImageView imageViewArrow = new ImageView(this);
        RelativeLayout.LayoutParams imgbtnArrowParams = new RelativeLayout.LayoutParams(
                XinydUtils.dip2px(this, 30), XinydUtils.dip2px(this, 30));
        imgbtnArrowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The arrow is pinned to the bottom edge of the close button, so the close button id must
        // be set before this rule takes effect at layout time.
        imgbtnArrowParams.addRule(RelativeLayout.ALIGN_BOTTOM, ID_IMAGEBUTTON_CLOSE);
        imgbtnArrowParams.setMargins(XinydUtils.dip2px(this, 8), 0, 0, 0);
        imageViewArrow.setLayoutParams(imgbtnArrowParams);
        imageViewArrow.setBackgroundDrawable(this.getResources().getDrawable(this.getResources().getIdentifier("purchase_arrow", "drawable", Constant.resPackageName)));
        imageViewArrow.setId(ID_IMAGEVIEW_ARROW);

        // 创建并设置 购买方式 文本
        TextView purchaseTypeTextView = new TextView(this);
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.RIGHT_OF, ID_IMAGEVIEW_ARROW);
        textViewParams.addRule(RelativeLayout.ALIGN_TOP , ID_IMAGEVIEW_ARROW);
        textViewParams.setMargins(XinydUtils.dip2px(this, 3), 0, 0, 0);
        purchaseTypeTextView.setLayoutParams(textViewParams);                
        purchaseTypeTextView.setTypeface(Typeface.SANS_SERIF);
        purchaseTypeTextView.setTextSize(20);
        purchaseTypeTextView.setTextColor(Color.WHITE);
        purchaseTypeTextView.setText(XinydUtils.getWords("billingType"));
        purchaseTypeTextView.setId(ID_TEXTVIEW_PURCHASE_TYPE);
               
        //创建并设置 水平
        horizontalScrollView  = new HorizontalScrollView(this);
        // The tab strip sits between the label and the close button, pinned to the bottom of the
        // bar; tabs are added to innerLinearLayout only after prices load.
        RelativeLayout.LayoutParams horizontalScrollViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        horizontalScrollViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        horizontalScrollViewParams.addRule(RelativeLayout.RIGHT_OF, ID_TEXTVIEW_PURCHASE_TYPE);
        horizontalScrollViewParams.addRule(RelativeLayout.LEFT_OF, ID_IMAGEBUTTON_CLOSE);
        horizontalScrollViewParams.setMargins(XinydUtils.dip2px(this, 50), 0, 0, 0);
        horizontalScrollView.setLayoutParams(horizontalScrollViewParams);
        
        // Horizontal container for the product-class tabs; it starts empty and onPostExecute fills
        // it with one TextView per class.
        innerLinearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams innerLinearLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        innerLinearLayout.setLayoutParams(innerLinearLayoutParams);
        innerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        innerLinearLayout.setGravity(Gravity.BOTTOM);
        
        horizontalScrollView.addView(innerLinearLayout);        
        
        topLayout.addView(imageViewArrow);
        topLayout.addView(purchaseTypeTextView);
        topLayout.addView(horizontalScrollView);
        topLayout.addView(imageButtonClose);
        
        LinearLayout centerLayout = new LinearLayout(this);
        LayoutParams centerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        centerLayout.setLayoutParams(centerLayoutParams);
        centerLayout.setBaselineAligned(false);

        // Fixed 150dp left column holding the payment method list; the right column takes the
        // remaining width.
        LinearLayout linearLayoutL = new LinearLayout(this);
        LinearLayout.LayoutParams linearLayoutLParams = new LinearLayout.LayoutParams(
                XinydUtils.dip2px(this, 150), LayoutParams.MATCH_PARENT);
        linearLayoutL.setLayoutParams(linearLayoutLParams);
        linearLayoutL.setBackgroundColor(Color.rgb(241, 241, 241));
        linearLayoutL.setOrientation(LinearLayout.VERTICAL);
                
        listView = new ListView(this);
        LayoutParams listViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(listViewParams);
        listView.setCacheColorHint(Color.TRANSPARENT);
        // With no payment methods the screen cannot pick any fragment, so it exits before
        // setContentView and before the price fetch is started.
        if(Constant.paymentMethodsList == null || Constant.paymentMethodsList.size() == 0){
            XinydToastUtil.showMessage(this, XinydUtils.getWords("getpackagefailed"));
            finish();
            return;
        }

        // Each method becomes a map key, so methods that are equal as keys collapse into one row.
        HashMap<PaymentMethod, Drawable> drawableMap = new HashMap<PaymentMethod, Drawable>();
        for(int i = 0; i < Constant.paymentMethodsList.size(); i++) {
        	drawableMap.put(Constant.paymentMethodsList.get(i), 
        			XinydUtils.getDrawableWithPaymentMethod(Constant.paymentMethodsList.get(i)));
        }
           
        listView.setAdapter(new PaymentAdapter(drawableMap));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Selecting a row records the method, falls back to defaults for any missing half of the
        // key, and swaps in the fragment for that method and product class.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            currentPosition = position;
            // setButton disables the clicked row and stores its PaymentMethod in
            // currentPaymentMethod, which the fragment lookup below reads.
            setButton(view, ((PaymentAdapter)listView.getAdapter()).getItem(position));
            FragmentTransaction fragmentTransaction = PurchaseActivity.this.getSupportFragmentManager().beginTransaction();
            if(currentPaymentMethod == null) {
                currentPaymentMethod = Constant.paymentMethodsList.get(0);
            }
            // Before the price fetch finishes the goods list can be empty; then currentGoodType
            // stays empty and the lookup finds no goods for this class.
            if(TextUtils.isEmpty(currentGoodType) && Constant.goodsList.size() > 0) {
                currentGoodType = Constant.goodsList.get(0).getProduct_class();
            }
            currentFragment = getFragmentWithPaymethodAndGoodType(currentPaymentMethod, currentGoodType);
            
            // getFragmentWithPaymethodAndGoodType builds a fragment in every branch, so this check
            // always passes for its results.
            if(currentFragment != null) {
                fragmentTransaction.replace(PurchaseActivity.ID_FRAGMENT_PARENT_LAYOUT, currentFragment, "Purchase");
                fragmentTransaction.commit();
            }          
          }
        });
        linearLayoutL.addView(listView);

        LinearLayout linearLayoutR = new LinearLayout(this);
        LinearLayout.LayoutParams linearLayoutRParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        linearLayoutR.setLayoutParams(linearLayoutRParams);
        linearLayoutR.setOrientation(LinearLayout.VERTICAL);        
        
        FrameLayout fragmentLayout = new FrameLayout(this);
        LayoutParams fragmentLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fragmentLayout.setLayoutParams(fragmentLayoutParams);
        // This id is what the fragment transactions target, so it must match
        // ID_FRAGMENT_PARENT_LAYOUT.
        fragmentLayout.setId(ID_FRAGMENT_PARENT_LAYOUT);
        
        linearLayoutR.addView(fragmentLayout);   
        
        centerLayout.addView(linearLayoutL);
        centerLayout.addView(linearLayoutR);
        mainLayout.addView(topLayout);
        mainLayout.addView(centerLayout);
        setContentView(mainLayout);

        // Above Gingerbread the thread policy is set to permit everything, so disk or network work
        // on this thread is not flagged by StrictMode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
          StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                  .permitAll().build();
          StrictMode.setThreadPolicy(policy);
        }

        // Reset again here, as on close, so each opening of the screen starts with no Google Play
        // purchase counted as in progress.
        Constant.googlePlayPurchaseLockCount = 0;
        // An empty array makes doInBackground skip the gift bag request entirely, leaving only
        // tokens.
        if(package_id == null){
            // Default value when package_id is null
            package_id = new int[0];
        }

        // An empty token array means all tokens; when tokens are not needed the single value -1
        // tells doInBackground to use gift bags only, for example token = {-1} with package_id =
        // {12, 15} yields just those two gift bags.
        if (isNeedToken) {
            if (token == null) {
                token = new int[0];
            }
        }else {
            token = new int[1]; //Default value is -1,changed token list further.
            token[0] = -1;
        }

        // A non-empty first charge id turns on the first-charge flag and loads its id list and
        // resource tip before the goods are fetched.
        if (!TextUtils.isEmpty(Constant.firstChargeId)) {
            XinydUtils.logE("First charge double is on");
            Constant.first_double_on = true;
            XinydUtils.getFirstChargeIdList();
            XinydUtils.GetResourceTip();
        }

        // Below Honeycomb execute is used; above it, a new cached pool runs the task, since from
        // Honeycomb on execute runs tasks one at a time on a shared serial executor.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new getPurchaseInfo().execute(token, package_id);
        }else {
            new getPurchaseInfo().executeOnExecutor(Executors.newCachedThreadPool(), token, package_id);
        }
        
       
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches the superclass first; the Google Play helper below gets a further
        // chance to handle it.
        super.onActivityResult(requestCode, resultCode, data);
        XinydUtils.logE("purchase activity on activity result.result code = " + resultCode + ",requestCode:" + requestCode);
        IabHelper mHelper = null;
        // Request code 401 with RESULT_OK only shows a success toast; the code below still runs
        // for it.
        if(requestCode == 401 && resultCode == Activity.RESULT_OK) {
            XinydToastUtil.showMessage(this, XinydUtils.getWords("offerSuccess"));
        }
        // A cancelled billing flow shows a failure toast and closes the loading dialog if it is
        // still open.
        if (requestCode == RC_REQUEST && resultCode == Activity.RESULT_CANCELED) {
            XinydToastUtil.showMessage(this, XinydUtils.getWords("purchaseFailed"));
            if(waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        }
        // developerPayload carries this SDK's own order id, which is the key used to find the
        // helper that started the purchase.
        String orderId = "";
        try {
            // With no data intent or no purchase extra, the failure is caught by the generic catch
            // and orderId stays empty, so no helper is consulted.
            JSONObject jo = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
            orderId = jo.optString("developerPayload");
            XinydUtils.logE("orderID:" + orderId + ",google orderID:" + jo.optString("orderId"));
        } catch(JSONException ex) {
            XinydUtils.logE(ex.getMessage());
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(orderId)) {

            XinydUtils.logE("helper size : " + Constant.GooglePlayPurchaseHelpers.size());
            // Scans every registered helper; if several share the order id, the last match wins.
            for(int i = 0; i < Constant.GooglePlayPurchaseHelpers.size(); i++){
                XinydUtils.logE(Constant.GooglePlayPurchaseHelpers.get(i).toString());
                XinydUtils.logE("orderId:" + orderId + ",helperorderid:" + Constant.GooglePlayPurchaseHelpers.get(i).getOrderId());
                if(orderId.equals(Constant.GooglePlayPurchaseHelpers.get(i).getOrderId())){
                    mHelper = Constant.GooglePlayPurchaseHelpers.get(i).getmHelper();
                    XinydUtils.logE("get helper success, helper == null" + (mHelper == null));
                }
            }
            // No matching helper means nobody owns this purchase result, so it is dropped here.
            if(mHelper == null) {
                return;
            }
            // handleActivityResult returns false when the helper does not recognise the request,
            // in which case the result is passed up again.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the in-app billing helper, pass it on
                super.onActivityResult(requestCode, resultCode, data);
            }
            else {
                Log.d("", "onActivityResult handled by IABUtil.");
            }
        }
    }
    
    /**
     * Returns the fragment for a payment method and product class, built with only the goods whose
     * payment_id matches the method and whose product class equals goodType; a good with
     * payment_id 3 and class "gem" appears only for method 3 on the "gem" tab.
     */
    public PaymentBaseFragment getFragmentWithPaymethodAndGoodType(PaymentMethod paymentMethod, String goodType) {
        PaymentBaseFragment fragment;        
        ArrayList<Goods> goodsList = new ArrayList<Goods>();
        for(Goods good : Constant.goodsList) {
            if(good.getPayment_id() == paymentMethod.getPayment_id() && good.getProduct_class().equals(goodType)) {
                goodsList.add(good);
            }
        }
        XinydUtils.logE("goodsList size:" + goodsList.size() + ",total:" + Constant.goodsList.size() + ",tips:" + paymentMethod.getTips());
        // The payment type number selects the fragment class; any type without a case gets
        // NeedUpdateHintFragment.
        switch(paymentMethod.getPayment_type()) {
        case 4 :
            fragment = new WebPurchaseFragment(goodsList, paymentMethod.getTips());
            break;
        case 5 :
            // For type 5 the method's extra is JSON holding email and FBName; malformed JSON is
            // logged and both stay empty, and a missing key gives an empty string through
            // optString.
            String extra = paymentMethod.getExtra();
            String email = "";
            String FBName = "";
            try {
                JSONObject jsonObject = new JSONObject(extra);
                email = jsonObject.optString("email");
                FBName = jsonObject.optString("FBName");
            } catch (JSONException e) {
                e.printStackTrace();
            }            
            fragment = new BankPurchaseFragment(goodsList, paymentMethod.getTips(),email, FBName);
            break;
        case 6 :
            fragment = new VirtualBankPurchaseFragment(goodsList, paymentMethod.getTips());
            break;
        case 1:
            fragment = new GooglePlayPurchaseFragment(goodsList, paymentMethod.getTips());
            break;
        case 7:
            fragment = new OneCodeOnlyPurchaseFragment(goodsList, paymentMethod.getTips());
            break;
        case 3:
            // This constructor can throw ClassNotFoundException, and then the update hint is shown
            // in place of the Mimopay screen.
            try {
                fragment = new MimopayPurchaseFragment(goodsList, paymentMethod.getTips());
            } catch (ClassNotFoundException e) {
                fragment = new NeedUpdateHintFragment();
            }
            break;
        case 8:
            fragment = new NGABankFragment(goodsList, paymentMethod.getTips(),paymentMethod);
            break;
        case 2:
            fragment = new CardPaymethedFragment(goodsList, paymentMethod.getTips());
            break;
        default:
            fragment = new NeedUpdateHintFragment();
            break;
        }
        // Every branch assigns a new fragment, so the result is never null.
        return fragment;
    }
    
    /**
     * Marks the list row v as selected by disabling it, re-enables the previous one, and records
     * the method; only one row is selected at a time.
     */
    private void setButton(View v, PaymentMethod paymentMethod) {
        if(currentButton != null) {
            currentButton.setPressed(false);
            currentButton.setEnabled(true);
        }
        v.setEnabled(false);
        currentButton = v;
        currentPaymentMethod = paymentMethod;
    }
    
    /**
     * Same selection logic for the product-class tabs; the tab text itself becomes
     * currentGoodType, so tab labels must equal product class strings.
     */
    private void setButtonH(View v, String goodType) {
        if(currentButtonH != null) {
            currentButtonH.setPressed(false);
            currentButtonH.setEnabled(true);
        }
        v.setEnabled(false);
        currentButtonH = v;
        currentGoodType = goodType;
    }
    
    /**
     * Shows payment methods sorted, from a map of method to icon; it reads Constant.is_on and
     * Constant.tp_on on every count so the visible rows follow those flags.
     */
    private class PaymentAdapter extends BaseAdapter {
        private HashMap<PaymentMethod,Drawable> paymentMethods = null;
        /**
         * Sorted list of map keys that gives each position a stable PaymentMethod, since HashMap
         * iteration order is not defined.
         */
        private ArrayList<PaymentMethod> keys  = null;
        public PaymentAdapter(HashMap<PaymentMethod,Drawable> paymentMethods) {
            this.paymentMethods = paymentMethods;
            keys = new ArrayList<PaymentMethod>();
            Object[] objs = paymentMethods.keySet().toArray();
            // Sorts by PaymentMethod's natural ordering; Arrays.sort on an Object array requires
            // the elements to be mutually Comparable, or it throws ClassCastException.
            Arrays.sort(objs);
            for (Object obj : objs) {
                if (obj instanceof PaymentMethod) {
                    keys.add(((PaymentMethod)obj));
                    XinydUtils.logE(((PaymentMethod)obj).getMethod_name() + " " +((PaymentMethod)obj).getMethod_order());
                }else {
                    XinydUtils.logE("unknown object in payment methods : " + obj.getClass().getName());
                }
            }
        }
        
        @Override
        public int getCount() {
            // Both flags must be true to list every method; otherwise the list has exactly one
            // row, the Google Play method.
            return Constant.is_on && Constant.tp_on ? paymentMethods.size() : 1;
            
        }

        @Override
        public PaymentMethod getItem(int position) {
            // Maps a position straight into the sorted keys, regardless of which single method the
            // one-row mode draws.
            return keys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used by this list, so every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is built on every call and convertView is never reused; rows are 80dp
            // high with an icon above the method name.
            if(getCount() > 1) {
                RelativeLayout layout = new RelativeLayout(PurchaseActivity.this);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        LayoutParams.MATCH_PARENT, XinydUtils.dip2px(PurchaseActivity.this, 80));        
                layout.setLayoutParams(params);
                layout.setBackgroundDrawable(PurchaseActivity.this.getResources().getDrawable(
                        PurchaseActivity.this.getResources().getIdentifier("payment_selector", 
                        "drawable", Constant.resPackageName)));
                layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                ImageView imageView = new ImageView(PurchaseActivity.this);
                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                        XinydUtils.dip2px(PurchaseActivity.this, 120), XinydUtils.dip2px(PurchaseActivity.this, 40));
                imgParams.setMargins(0, XinydUtils.dip2px(PurchaseActivity.this, 10), 0, 0); 
                imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageView.setLayoutParams(imgParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageDrawable(paymentMethods.get(keys.get(position)));
                // The icon gets a per-position id so the label can be placed below it with a BELOW
                // rule.
                imageView.setId(0x8888+position);

                TextView textView = new TextView(PurchaseActivity.this);
                RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                textViewParams.addRule(RelativeLayout.BELOW, 0x8888+position);
                textView.setLayoutParams(textViewParams);
                textView.setTextColor(Color.BLACK);
                textView.setText(keys.get(position).getMethod_name());

                layout.addView(imageView);
                layout.addView(textView);
                convertView = layout;
            }else if(getCount() == 1) {
                // set only google play
                PaymentMethod payment = null;
                // In one-row mode the row shows the method with payment type 1; if several have
                // that type, the last in sorted order is used.
                for(PaymentMethod p : keys) {
                    if(p.getPayment_type() == 1) {
                        payment = p;
                    }
                }
                // Without a type 1 method there is nothing to show in one-row mode, so the
                // activity closes and no view is returned.
                if(payment == null) {
                    PurchaseActivity.this.finish();
                    return null;
                }

                RelativeLayout layout = new RelativeLayout(PurchaseActivity.this);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        LayoutParams.MATCH_PARENT, XinydUtils.dip2px(PurchaseActivity.this, 80));        
                layout.setLayoutParams(params);
                layout.setBackgroundDrawable(PurchaseActivity.this.getResources().getDrawable(
                        PurchaseActivity.this.getResources().getIdentifier("payment_selector", 
                        "drawable", Constant.resPackageName)));
                layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                ImageView imageView = new ImageView(PurchaseActivity.this);
                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                        XinydUtils.dip2px(PurchaseActivity.this, 120), XinydUtils.dip2px(PurchaseActivity.this, 40));
                imgParams.setMargins(0, XinydUtils.dip2px(PurchaseActivity.this, 10), 0, 0); 
                imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageView.setLayoutParams(imgParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageDrawable(paymentMethods.get(payment));
                imageView.setId(0x8888+position);

                TextView textView = new TextView(PurchaseActivity.this);
                RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                textViewParams.addRule(RelativeLayout.BELOW, 0x8888+position);
                textView.setLayoutParams(textViewParams);
                textView.setTextColor(Color.BLACK);
                textView.setText(payment.getMethod_name());

                layout.addView(imageView);
                layout.addView(textView);
                convertView = layout;
                
            }
            // Rendering the row at currentPosition calls setButton, which also sets
            // currentPaymentMethod; other rows are un-pressed so only one looks selected.
            if (currentPosition == position) {
                setButton(convertView, getItem(position));
            } else {
                convertView.setPressed(false);
            }
            return convertView;
        }
        
    }

    /**
     * Fetches prices and builds Constant.goodsList off the main thread, then builds the tabs and
     * the first fragment on the main thread; params[0] is the token array and params[1] the gift
     * bag id array.
     */
    private class getPurchaseInfo extends AsyncTask<int[], Void, Void> {
        
        @Override
        protected void onPreExecute() {
            
            // The dialog is created and shown on the main thread before the background work
            // starts.
            waitingDialog = XinydUtils.createLoadingDialog(PurchaseActivity.this, XinydUtils.getWords("loading"));
            if (waitingDialog != null && !waitingDialog.isShowing()) {
                waitingDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(int[]... params) {
            ArrayList<Goods> giftbagList = new ArrayList<Goods>();
            // The global goods list is replaced at the start, so anything left from a previous
            // opening is dropped.
            Constant.goodsList = new ArrayList<Goods>();
            JSONObject json;
            String postUrl = Constant.platformURL;
            // Request fields identify the app, user and server; the gift bag ids are added below
            // as JSON.
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("package_name", Constant.packageName);
            parameters.put("uid", Constant.CURRENT_USER.getUserId());
            parameters.put("os_type", "android");
            parameters.put("server_id", Constant.CURRENT_SERVER);
            try {
                JSONArray giftbagtemp = new JSONArray();
                JSONObject object = new JSONObject();
                // No gift bag ids means there is nothing to request, so an exception skips
                // straight to the token handling with an empty gift bag list.
                if (params[1].length == 0) {
                    throw new JSONException("There is no product to load.");
                }
                // The ids are sent as {"giftbag":[...]} in the product parameter; package_id {12,
                // 15} becomes {"giftbag":[12,15]}.
                for (int i : params[1]) {
                    giftbagtemp.put(i);
                }
                object.put("giftbag", giftbagtemp);

                parameters.put("product", object.toString());
                String result = XinydUtils.makeRequest(postUrl, parameters, XinydMid.mid("get_product_price_info"));
                json = new JSONObject(result);

                XinydUtils.logE("giftbag : " + (result==null?"null":result));
                // Only error_code 0 is read further; any other code leaves the gift bag list empty
                // without an error.
                if (json.getInt("error_code") == 0) {
                    JSONArray products = json.getJSONArray("product_price_info");
                    // An empty product array is treated like a parse failure and ends the gift bag
                    // step with no goods.
                    if (products.length() == 0) {
                        throw new JSONException("");
                    }
                    for(int i = 0; i < products.length(); i++) {
                        Goods temp = new Goods(products.getJSONObject(i).toString());
                        // Entries that fail to parse into Goods are skipped, so one bad product
                        // does not drop the rest.
                        if (temp.isInitSuccess())
                            giftbagList.add(temp);
                    }
                }
            } catch (JSONException ex) {
                XinydUtils.logE(ex.getMessage());
            } catch (IOException e) {
                XinydUtils.logE("getPurchaseInfo IOException");
            }

            if (params.length == 0) {
                return null;
            }

            // The {-1} sentinel from onCreate means tokens are not wanted, and the goods list is
            // just the gift bags.
            if (params[0].length == 1 && params[0][0] == -1) { // product id is not required.
                Constant.goodsList = giftbagList;
            }else {
                // An empty token array means every token from setTokenList, followed by all gift
                // bags.
                if (params[0].length == 0) { //need all tokens.
                    XinydUtils.setTokenList();
                    if (Constant.tokenList != null && Constant.tokenList.size() != 0) {
                        Constant.goodsList.addAll(Constant.tokenList);
                    }
                    if (giftbagList != null && giftbagList.size() != 0) {
                        Constant.goodsList.addAll(giftbagList);
                    }
                }else {//need to some tokens in param 0
                    XinydUtils.setTokenList();
                    // Picks tokens in the order the ids were requested, so token {5, 2} adds the
                    // goods with product_id 5 and then those with product_id 2, then the gift
                    // bags; unknown ids add nothing.
                    for (int i : params[0]) {
                        for (Goods good : Constant.tokenList) {
                            if (good.getProduct_id() == i) {
                                Constant.goodsList.add(good);
                            }
                        }
                    }
                    if (giftbagList != null && giftbagList.size() != 0) {
                        Constant.goodsList.addAll(giftbagList);
                    }
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // With no goods or no payment methods there is nothing to sell, so a failure toast is
            // shown and the screen closes.
            if(Constant.goodsList == null || Constant.goodsList.size() == 0 || 
                    (Constant.paymentMethodsList == null || Constant.paymentMethodsList.size() == 0)){
                XinydToastUtil.showMessage(PurchaseActivity.this, XinydUtils.getWords("getpackagefailed"));
                PurchaseActivity.this.finish();
            }else {                
                // Groups goods by product class; only the key set is used below, to make one tab
                // per distinct class.
                HashMap<String, ArrayList<Goods>> map = new HashMap<String, ArrayList<Goods>>();
                for (Goods good : Constant.goodsList) {
                    if (map.containsKey(good.getProduct_class())) {
                        map.get(good.getProduct_class()).add(good);
                    } else {
                        map.put(good.getProduct_class(),new ArrayList<Goods>());
                        map.get(good.getProduct_class()).add(good);
                    }                   
                }
                ArrayList<String> product_class = new ArrayList<String>();
                for (Object obj : map.keySet().toArray()){
                    if (obj instanceof String) {
                        product_class.add((String)obj);
                    }
                }
                // Tab order follows HashMap key order and is not defined, so the first tab is not
                // necessarily the first goods entry's class.
                for (int i = 0; i< map.size(); i++) {
                    
                    TextView textView = new TextView(PurchaseActivity.this);
                    textView.setTypeface(Typeface.SANS_SERIF);
                    LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(textViewParams);
                    textView.setBackgroundDrawable(PurchaseActivity.this.getResources().getDrawable(
                            PurchaseActivity.this.getResources().getIdentifier("pay_item_selector", 
                            "drawable", Constant.resPackageName)));
                    textView.setText(product_class.get(i));
                    textView.setTextColor(Color.BLACK);
                    textView.setTextSize(20);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tab clicks set the product class from the tab text, apply the same
                            // defaults as list clicks and swap the fragment.
                            setButtonH(v, ((TextView)v).getText().toString());
                            FragmentTransaction fragmentTransaction = PurchaseActivity.this.getSupportFragmentManager().beginTransaction();
                            if(currentPaymentMethod == null) {
                                currentPaymentMethod = Constant.paymentMethodsList.get(0);
                            }
                            if(TextUtils.isEmpty(currentGoodType)) {
                                currentGoodType = Constant.goodsList.get(0).getProduct_class();
                            }
                            currentFragment = getFragmentWithPaymethodAndGoodType(currentPaymentMethod, currentGoodType);
                            
                            if (currentFragment != null) {
                                fragmentTransaction.replace(PurchaseActivity.ID_FRAGMENT_PARENT_LAYOUT, currentFragment, "Purchase");
                                fragmentTransaction.commit();
                            }                          
                        }
                    });
                    innerLinearLayout.addView(textView);
                }

                // Simulates selecting the first payment row and then the first tab so a fragment
                // is shown without user input; IllegalStateException from either is ignored, and
                // the list is then refreshed so getView re-highlights the row at currentPosition.
                try {
                    // getView is called directly only to get a view for the click; it is not
                    // attached to the list.
                    listView.performItemClick(listView.getAdapter().getView(0,
                        null, null), 0, 0);
                    innerLinearLayout.getChildAt(0).performClick();
                } catch (IllegalStateException ex) {
                }
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
            }
            // The dialog is dismissed after either outcome, including the path that finishes the
            // activity.
            if(waitingDialog != null && waitingDialog.isShowing()){
                waitingDialog.dismiss();
            }                
            // Resumes unfinished Google Play orders on a separate thread, since both the Play
            // Services check and the order database read run here.
            new Thread(){
                public void run() {
                    int GoogleAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Constant.purchaseActivity);
        			// An update-required result is accepted along with success, so stored orders
        			// are still resumed on outdated Play Services.
        			if(GoogleAvailable == ConnectionResult.SUCCESS || GoogleAvailable == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED){
                        ArrayList<Order> list = OrderDBManager.getAllOrders(Constant.purchaseActivity);
                        XinydUtils.logE("google orders size:" + list.size());
                        for(Order order : list) {
                            // Orders from STATUS_CREATED up to but not including STATUS_DELIVERED
                            // are still pending, and each is handed back to initGooglePlay with
                            // its trade sequence, order number and user id.
                            if(order.getOrderStatus() >= Order.STATUS_CREATED && order.getOrderStatus() < Order.STATUS_DELIVERED) {
                                XinydUtils.initGooglePlay(Constant.purchaseActivity, order.getTradeseq(), order.getOrderSn(), null, order.getUserId());
                            }
                        } 
                    }
                }
            }.start();
            super.onPostExecute(result);
        }
    }

}
