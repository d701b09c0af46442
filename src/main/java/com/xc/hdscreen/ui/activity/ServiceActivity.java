/*
 * Shows one device's cloud-storage service page (image, name, VIP badge, expiry date) and the
 * plans the server offers for one channel, and lets the user claim a gift plan or pay through
 * WeChat or PayPal. onCreate reads the device from the intent, sets up the views and the payment
 * popup, then requests the order types. Every server reply comes back through action(), chosen by
 * broadcast action and result code. The order-types reply builds the list adapter and its pay
 * listeners, so plans can only be chosen after it arrives. The chosen row, pfcId and couldTypeBean
 * are kept in fields and feed the later payment requests; channelID, fixed in showContent, goes
 * with every request.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.CouldTypeBean;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.OrderItem;
import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.ui.adapter.OrderListAdapter;
import com.xc.hdscreen.ui.dialog.BottomPayPopWindow;
import com.xc.hdscreen.ui.dialog.ChooseDetailCouldTypePop;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.utils.facebook.JPay;
import com.xc.hdscreen.utils.facebook.PayPalHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "ServiceActivity";
    private Context context;
    private EqupInfo equpInfo;
    private UserInfo userInfo;
    private TextView serviceTxt;
    private TextView deviceName, expirationTime;
    private ImageView deviceImg, imgVip;
    private LinearLayout deviceInfo;
    /**
     * Plans from the order-types reply; stays null until that reply arrives, and the pay listener
     * and both getPay...CouldTypeBean lookups index into it.
     */
    private List<OrderItem> orderItems;
    private ListView listView;
    private OrderListAdapter adapter;

    private TitleView serviceTitle;
    private ChooseDetailCouldTypePop chooseDetailCouldTypePop;

    private BottomPayPopWindow payPopupWindow;
    private String endTime;
    /**
     * Comes from the same reply; "0" together with a plan whose getCanBeGift() is "1" sends a gift
     * request instead of opening the payment popup.
     */
    private String isActive;
    /**
     * Sent with every request; showContent overwrites the passed value before any request is made.
     */
    private int channelID;
    /**
     * Language code of the default locale; "zh" selects the CNY lists, any other code selects the
     * USD lists.
     */
    private String language;
    /**
     * The exact list handed to the current plan popup, so the index it reports can be looked up
     * here.
     */
    private List<CouldTypeBean> showCouldType;
    /**
     * The plan the next payment or PayPal confirmation will use; it is replaced whenever the pay
     * method switches.
     */
    private CouldTypeBean couldTypeBean;
    /**
     * Index of the order row whose pay button was pressed last.
     */
    private int orderNumber;
    /**
     * Id of the chosen plan, used to find the matching plan in the other currency's list.
     */
    private String pfcId;
    private PayPalHelper palHelper;
    private String moneyType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_service);
        Intent intent = getIntent();
        // channel_id is only read when equpInfo is present; otherwise the activity closes before
        // any view is set up.
        if (null != intent && intent.hasExtra("equpInfo")) {
            equpInfo = (EqupInfo) intent.getSerializableExtra("equpInfo");
            channelID = intent.getIntExtra("channel_id", 0);
        }
        if (null == equpInfo) {
            finish();
        } else {
            userInfo = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
            // Order matters: views must exist before showContent fills them, language must be set
            // by initData before the order reply picks a currency, and payPopupWindow must exist
            // before a plan is chosen.
            initView();
            showContent();
            initData();
            initMenuDialog();
            lodaingOrderlist();
        }
    }

    private void initView() {
        serviceTitle = findViewById(R.id.service_title);
        serviceTitle.setTitle(R.string.service);
        serviceTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceActivity.this.finish();
            }
        });
        deviceImg = findViewById(R.id.device_img);
        deviceName = findViewById(R.id.device_name);
        deviceInfo = findViewById(R.id.device_info);
        serviceTxt = findViewById(R.id.service_txt);
        expirationTime = findViewById(R.id.expiration_time);
        imgVip = findViewById(R.id.img_vip);
        listView = findViewById(R.id.order_list);
        // Underlines the label's entire current text (span from 0 to its length) so it looks like
        // a link; a tap opens the web page through onClick.
        String content = String.valueOf(serviceTxt.getText());
        SpannableString spannableString = new SpannableString(content);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableString.setSpan(underlineSpan, 0, content.length(), 0);
        serviceTxt.setText(spannableString);
        serviceTxt.setOnClickListener(this);
    }

    private void initData() {
        // Starts the PayPal service that onActivityResult later relies on; onDestroy stops it.
        palHelper = PayPalHelper.getInstance();
        palHelper.startPayPalService(this);
        language = Locale.getDefault().getLanguage();


    }

    private void showContent() {
        String deviceType = equpInfo.getEquoModleStr();
        System.out.println("deviceType = " + deviceType);
        if (null != deviceType) {
            // Any model string containing "IPC" is treated as a single-channel camera, so
            // channelID is forced to 1 whatever the intent passed.
            if (deviceType.contains("IPC")) {
                String des = equpInfo.getDeviceDetatilType();
                if ("IPC_5".equals(des)) {
                    deviceImg.setImageResource(R.drawable.fish_detail);
                } else {
                    deviceImg.setImageResource(R.drawable.ipc_detail);
                }
                channelID = 1;
                deviceName.setText(equpInfo.getEqupId());
            } else {
                // The passed channel id is incremented before it is shown and before every request
                // below uses it: channel_id 0 becomes channel 1. If the type is null, neither
                // branch runs and channelID stays as passed.
                ++channelID;
                deviceImg.setImageResource(R.drawable.nvr_detail);
                deviceName.setText(equpInfo.getEqupId() + " " + getString(R.string.dev_channel) + channelID);
            }
        }
        String isVip = equpInfo.getUseCloudStorage();
        // The badge is shown only for the exact string "1"; any other value keeps it invisible but
        // still holding its space.
        imgVip.setVisibility(isVip.equals("1") ? View.VISIBLE : View.INVISIBLE);
    }

    private void lodaingOrderlist() {
        // The dialog is dismissed in action() once a reply with result 200, 401 or 601 arrives; a
        // reply without a result key leaves it showing.
        showProgressDialog();
        LogUtil.e(TAG, "lodaingOrderlist");
        AccountManager.getInstance().getOrderType(equpInfo.getEqupId(), channelID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.service_txt:
                Action.startWebActivity(this);
                break;
            default:
                break;
        }
    }

    private void initListener() {
        // Called right after the adapter is built from the order reply; before that there is no
        // adapter, so nothing is wired.
        if (adapter != null) {
            adapter.setOnItemPayClickListener(new OrderListAdapter.OnItemPayClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onItemPayClick(View view, final int position) {
                    orderNumber = position;
                    // Choose the currency list for the popup and keep the same list in
                    // showCouldType, so chooseItem indexes the list that was shown.
                    if (language.equals("zh")) {
                        chooseDetailCouldTypePop = new ChooseDetailCouldTypePop(context, orderItems.get(position).getCouldTypeCNYList());
                        chooseDetailCouldTypePop.showAtLocation(serviceTitle, Gravity.CENTER, 0, 0);
                        showCouldType = orderItems.get(position).getCouldTypeCNYList();
                    } else if (!language.equals("zh")) {
                        chooseDetailCouldTypePop = new ChooseDetailCouldTypePop(context, orderItems.get(position).getCouldTypeUSDList());
                        chooseDetailCouldTypePop.showAtLocation(serviceTitle, Gravity.CENTER, 0, 0);
                        showCouldType = orderItems.get(position).getCouldTypeUSDList();
                    }
                    chooseDetailCouldTypePop.setChooseTypeListener(new ChooseDetailCouldTypePop.ChooseTypeListener() {
                        @Override
                        public void isCouldTypeChoose(int chooseItem) {
                            LogUtil.e("CouldTypeChoose==", showCouldType.get(chooseItem).toString());
                            couldTypeBean = showCouldType.get(chooseItem);
                            pfcId = couldTypeBean.getPfcId();
                            chooseDetailCouldTypePop.dismiss();
                            // Gift path: with an inactive service and a giftable plan, claim it
                            // directly and skip payment; the reply comes back as
                            // actionTheGiftForDeviceFromUs.
                            if (isActive.equals("0") && couldTypeBean.getCanBeGift().equals("1")){
                                showProgressDialog();
                                AccountManager.getInstance().usingTheGiftForDeviceFromUs(couldTypeBean.getPfeId(),
                                        equpInfo.getEqupId(),channelID);
                            }else if (payPopupWindow != null) {
                                payPopupWindow.showAtLocation((View) findViewById(R.id.activity_service),
                                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                // The popup keeps its last pay method, so the plan is re-resolved
                                // in that method's currency by pfcId, and the adapter switches its
                                // displayed currency to match.
                                if (payPopupWindow.isWeChatPay()) {
                                    adapter.mIsZH = true;
                                    adapter.notifyDataSetChanged();
                                    couldTypeBean = getPayCNYCouldTypeBean();
                                } else {
                                    adapter.mIsZH = false;
                                    adapter.notifyDataSetChanged();
                                    couldTypeBean = getPayUSDCouldTypeBean();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private void initMenuDialog() {
        payPopupWindow = new BottomPayPopWindow(this);
        // Switching pay method swaps couldTypeBean for the same plan (same pfcId) in the other
        // currency and redraws the list in that currency.
        payPopupWindow.setWechatListener(new BottomPayPopWindow.IChoosePayListener() {
            @Override
            public void isWeChatChoose() {
                adapter.mIsZH = true;
                adapter.notifyDataSetChanged();
                couldTypeBean = getPayCNYCouldTypeBean();
            }

            @Override
            public void isPaypalChoose() {
                adapter.mIsZH = false;
                adapter.notifyDataSetChanged();
                couldTypeBean = getPayUSDCouldTypeBean();
            }
        });
        payPopupWindow.setPayNowTextOnClickLicener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat asks the server for an order using the plan's pfeId; the reply arrives as
                // wechatpayaction and is handed to JPay in action().
                if (payPopupWindow.isWeChatPay()) {
                    showProgressDialog();
                    LogUtil.e("couldTypeBean=WeChat=", couldTypeBean.toString());
                    AccountManager.getInstance().weChatPay(couldTypeBean.getPfeId(),
                            equpInfo.getEqupId(), channelID);
                    payPopupWindow.dismiss();
                } else {
                    // PayPal always charges in USD, so couldTypeBean must hold the USD plan here,
                    // which isPaypalChoose or the plan listener has ensured.
                    moneyType = "USD";
                    LogUtil.e(TAG, String.valueOf(userInfo));
                    // Without a logged-in user nothing is sent and the popup stays open.
                    if (userInfo != null) {
                        LogUtil.e("couldTypeBean=PayPal=", couldTypeBean.toString());
                        palHelper.doPayPalPay(context, new BigDecimal(couldTypeBean.getPrice()),
                                moneyType, userInfo.getUserId(),
                                equpInfo.getEqupId(), channelID);
                        payPopupWindow.dismiss();
                    }
                }
            }
        });

    }

    private CouldTypeBean getPayCNYCouldTypeBean() {
        // Scans the whole CNY list of the current row without stopping, so if two entries share
        // pfcId the later one is returned; null if none matches.
        CouldTypeBean couldCNYTypeBean = null;
        List<CouldTypeBean> couldCNYTypeBeans = orderItems.get(orderNumber).getCouldTypeCNYList();
        for (CouldTypeBean mCouldTypeBean : couldCNYTypeBeans) {
            if (mCouldTypeBean.getPfcId().equals(pfcId)) {
                couldCNYTypeBean = mCouldTypeBean;
            }
        }
        return couldCNYTypeBean;
    }

    private CouldTypeBean getPayUSDCouldTypeBean() {
        // Stops at the first USD entry whose pfcId matches; returns null if the row has no such
        // entry.
        CouldTypeBean couldUSDTypeBean = null;
        List<CouldTypeBean> couldUSDTypeBeans = orderItems.get(orderNumber).getCouldTypeUSDList();
        for (CouldTypeBean mCouldTypeBean : couldUSDTypeBeans) {
            if (mCouldTypeBean.getPfcId().equals(pfcId)) {
                couldUSDTypeBean = mCouldTypeBean;
                break;
            }
        }
        return couldUSDTypeBean;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the PayPal helper, which reports the outcome through the callbacks
        // below.
        palHelper.confirmPayResult(this, requestCode, resultCode, data, new PayPalHelper.DoResult() {
            @Override
            public void confirmSuccess(String id) {
                // The server check uses couldTypeBean as it stood when payment started, so it must
                // not have changed while PayPal was open.
                LogUtil.e(TAG, "confirmSuccesscouldTypeBean==" + couldTypeBean.toString());
                AccountManager.getInstance().checkPaypalOrder(id, couldTypeBean.getPfeId(),
                        equpInfo.getEqupId(), channelID);
            }

            @Override
            public void confirmNetWorkError() {
                LogUtil.e(TAG, "网络异常");
                ToastUtils.ToastMessage(context, getString(R.string.system_error));
            }

            @Override
            public void customerCanceled() {
                LogUtil.e(TAG, "取消支付");
                ToastUtils.ToastMessage(context, getString(R.string.payment_cancle));
            }

            @Override
            public void confirmFuturePayment() {
                LogUtil.e(TAG, "确认未来支付");
            }

            @Override
            public void invalidPaymentConfiguration() {
                LogUtil.e(TAG, "无效的支付配置");
                ToastUtils.ToastMessage(context, getString(R.string.pay_failure));
            }
        });
    }

    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<String>();
        list.add("com.pellarel.freeip.wechatpayaction");
        list.add("com.pellarel.freeip.getordertypeaction");
        list.add("com.pellarel.freeip.checkwechatorder");
        list.add("com.pellarel.freeip.checkPayPalOrder");
        list.add("com.pellarel.freeip.actionTheGiftForDeviceFromUs");
        return list;
    }

    @Override
    public void action(String action, final Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        // Servers' outcome code: 200 success, 401 failure with an optional message, 601 system
        // error; a missing key gives -1 and falls to default, which does nothing.
        int resultKey = intent.getIntExtra("com.pellarel.freeipresultKey", -1);
        switch (resultKey) {
            case 200:
                dismissProgressDialog();
                if ("com.pellarel.freeip.wechatpayaction".equals(action)) {
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (null != bundle) {
                        // The reply is the payment order as a string; it is passed to JPay
                        // unchanged and parsed again for order_id after payment.
                        final String item = (String) bundle.getSerializable("responseDatakey");
                        LogUtil.e(TAG, "item" + item);
                        JPay.getIntance(ServiceActivity.this).toPay(item, new JPay.JPayListener() {
                            @Override
                            public void onPaySuccess() {
                                showProgressDialog();
                                String oId = null;
                                try {
                                    // optString gives "" when order_id is absent; if the string is
                                    // not valid JSON, oId stays null and is still sent to the
                                    // order check.
                                    JSONObject object = new JSONObject(item);
                                    oId = object.optString("order_id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                LogUtil.e(TAG, "orderItem" + oId);
                                AccountManager.getInstance().checkWeChatOrder(oId,
                                        equpInfo.getEqupId(),channelID);
                            }

                            @Override
                            public void onPayError(int error_code, String message) {
                                ToastUtils.ToastMessage(context, message);
                            }

                            @Override
                            public void onPayCancel() {
                                ToastUtils.ToastMessage(context, getString(R.string.payment_cancle));
                            }
                        });
                    }
                } else if ("com.pellarel.freeip.getordertypeaction".equals(action)) {
                    final Bundle bundle = intent.getBundleExtra("responseDatakey");
                    // The bundle holds the plan list under responseDatakey, the end time under
                    // responseDatakey2 and the active flag under responseDatakey3.
                    if (null != bundle) {
                        orderItems = (List<OrderItem>) bundle.getSerializable("responseDatakey");
                        endTime = (String) bundle.getSerializable("responseDatakey2");
                        isActive = (String) bundle.getSerializable("responseDatakey3");
                        LogUtil.e(TAG, "endTime" + endTime);
                        LogUtil.e(TAG, "usdOrderItem" + orderItems);
                        if (orderItems != null) {
                            // A new adapter replaces the old one on every reply, so initListener
                            // must run again to attach pay listeners to it.
                            if (language.equals("zh")) {
                                adapter = new OrderListAdapter(context,
                                        orderItems, true, isActive);
                                listView.setAdapter(adapter);
                            } else if (!language.equals("zh")) {
                                adapter = new OrderListAdapter(context,
                                        orderItems, false, isActive);
                                listView.setAdapter(adapter);
                            }
                            initListener();
                            if (endTime != null) {
                                // An end time of "0" hides the expiry line; its text is still
                                // formatted and set either way.
                                expirationTime.setVisibility(endTime.equals("0")
                                        ? View.GONE : View.VISIBLE);
                                expirationTime.setText(String.format(getString(R.string.valid_date),
                                        FileUtil.timedate(endTime)));
                            }
                        }
                    }
                } else if ("com.pellarel.freeip.checkwechatorder".equals(action)) {
                    final Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (null != bundle) {
                        String useCloud = (String) bundle.getSerializable("useCloud");
                        String timeEnd = (String) bundle.getSerializable("endTime");
                        // After a confirmed WeChat payment the expiry line is shown even if it was
                        // hidden for "0", and the badge follows the returned useCloud value.
                        expirationTime.setVisibility(View.VISIBLE);
                        expirationTime.setText(String.format(getString(R.string.valid_date),
                                FileUtil.timedate(timeEnd)));
                        assert useCloud != null;
                        imgVip.setVisibility(useCloud.equals("1")
                                ? View.VISIBLE : View.INVISIBLE);
                        ToastUtils.ToastMessage(this, getString(R.string.pay_success));
                    }
                } else if ("com.pellarel.freeip.checkPayPalOrder".equals(action)) {
                    final Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (null != bundle) {
                        String useCloud = (String) bundle.getSerializable("useCloud");
                        String timeEnd = (String) bundle.getSerializable("endTime");
                        expirationTime.setVisibility(View.VISIBLE);
                        expirationTime.setText(String.format(getString(R.string.valid_date),
                                FileUtil.timedate(timeEnd)));
                        assert useCloud != null;
                        imgVip.setVisibility(useCloud.equals("1")
                                ? View.VISIBLE : View.INVISIBLE);
                        ToastUtils.ToastMessage(this, getString(R.string.pay_success));
                    }
                }else if ("com.pellarel.freeip.actionTheGiftForDeviceFromUs".equals(action)) {
                    final Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (null != bundle) {
                        String useCloud = (String) bundle.getSerializable("useCloud");
                        String timeEnd = (String) bundle.getSerializable("endTime");
                        // Unlike the payment replies, this branch does not make the expiry line
                        // visible; the reload request that follows refreshes the list and
                        // isActive.
                        expirationTime.setText(String.format(getString(R.string.valid_date),
                                FileUtil.timedate(timeEnd)));
                        assert useCloud != null;
                        imgVip.setVisibility(useCloud.equals("1")
                                ? View.VISIBLE : View.INVISIBLE);
                        ToastUtils.ToastMessage(this, getString(R.string.get_the_success));
                        // Reloads the plans without a progress dialog, and the reply rebuilds the
                        // adapter through the order-types branch.
                        AccountManager.getInstance().getOrderType(equpInfo.getEqupId(), channelID);
                    }
                }
                break;
            case 401:
                dismissProgressDialog();
                // For these actions the server's message is shown when one is sent, otherwise a
                // generic error.
                if ("com.pellarel.freeip.checkPayPalOrder".equals(action) ||
                        "com.pellarel.freeip.getordertypeaction".equals(action) ||
                        "com.pellarel.freeip.checkwechatorder".equals(action)) {
                    final Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (null != bundle) {
                        String tip = (String) bundle.getSerializable("responseDatakey");
                        if (null == tip) {
                            ToastUtils.ToastMessage(this, getString(R.string.system_error));
                        } else {
                            ToastUtils.ToastMessage(this, tip);
                        }
                    }
                }else if ("com.pellarel.freeip.actionTheGiftForDeviceFromUs".equals(action)) {
                    final Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (null != bundle) {
                        String tip = (String) bundle.getSerializable("responseDatakey");
                        if (null == tip) {
                            ToastUtils.ToastMessage(this, getString(R.string.system_error));
                        } else {
                            ToastUtils.ToastMessage(this, tip);
                        }
                    }
                    // A failed gift claim still reloads the plans, this time behind a progress
                    // dialog.
                    showProgressDialog();
                    AccountManager.getInstance().getOrderType(equpInfo.getEqupId(), channelID);
                } else {
                    // Any other action that fails, such as wechatpayaction, gets only the generic
                    // error.
                    ToastUtils.ToastMessage(this, getString(R.string.system_error));
                }
                break;
            case 601:
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.system_error));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the PayPal service started in initData before the activity is torn down.
        palHelper.stopPayPalService(this);
        super.onDestroy();

    }


}
