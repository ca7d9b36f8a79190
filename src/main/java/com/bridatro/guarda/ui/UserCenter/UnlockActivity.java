/*
 * Presents purchasable payment options and runs the chosen purchase through Alipay or WeChat Pay.
 * onCreate registers the WeChat API and sets up the close button, a clickable agreement link and
 * the unlock button. loadPayments then fetches the options into payments and marks one as selected
 * through its recommend flag and selectedIndex. Tapping a row moves both the flag and the index.
 * Tapping unlock sends a logged-out user to login; otherwise it offers a pay-method chooser whose
 * choice drives createOrder. The server's order data goes either to the Alipay SDK on a worker
 * thread, with the result handled back on the UI thread, or into a WeChat PayReq.
 */
package com.bridatro.guarda.ui.UserCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;
import com.bridatro.guarda.model.MessageEvent;
import com.bridatro.guarda.model.UserManager;
import com.bridatro.guarda.model.response.ResPayResult;
import com.bridatro.guarda.model.response.ResPayment;
import com.bridatro.guarda.ui.Login.LoginActivity;
import com.bridatro.guarda.util.ApiRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsHelper;
import unnamed.AppConfig;
import unnamed.DialogHelper;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import unnamed.PaymentAdapter;
import unnamed.RequestCallback;

public class UnlockActivity extends BaseActivity {
    public RecyclerView recyclerView;
    /**
     * Replaced by a new list on each successful load; initAdapter hands the list to the adapter
     * only when it first creates it.
     */
    public List<ResPayment> payments = new ArrayList<>();
    public PaymentAdapter adapter;
    public IWXAPI wxApi;
    /**
     * -1 means nothing is selected; otherwise it indexes payments, and after a row tap it matches
     * the one entry whose recommend flag is true.
     */
    public int selectedIndex = -1;

    /**
     * A status equal to "9000" is the only one treated as completed: it toasts, posts
     * eb_load_user_info on the EventBus and closes the screen. Any other status is only logged and
     * leaves the screen open.
     */
    private void handleAlipayResult(Map map) {
        ResPayResult result = new ResPayResult(map);
        result.getResult();
        String resultStatus = result.getResultStatus();
        if (TextUtils.equals(resultStatus, "9000")) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
            finish();
            return;
        }
        Log.e("payResult", resultStatus);
    }

    /**
     * payV2 blocks until the Alipay flow ends, so this runs on a worker thread and returns to the
     * UI thread with runOnUiThread before it touches views.
     */
    private void payAlipay(String data) {
        PayTask alipay = new PayTask(this);
        Map<String, String> result = alipay.payV2(data, true);
        runOnUiThread(() -> handleAlipayResult(result));
    }

    public final void payAlipayAsync(String data) {
        new Thread(() -> payAlipay(data)).start();
    }

    /**
     * The body is read as JSON whose partnerid, prepayid, package, noncestr, timestamp and sign
     * fields fill the request; sendReq only hands it to WeChat, and no result is processed in this
     * class.
     */
    public final void payWechat(String data) {
        JSONObject jsonObject = JSON.parseObject(data);
        PayReq payRequest = new PayReq();
        payRequest.appId = "YOUR_WECHAT_APP_ID";//微信支付平台应用id
        payRequest.partnerId = jsonObject.getString("partnerid");//微信支付商户号
        payRequest.prepayId = jsonObject.getString("prepayid");//预付款 id，后台下单返回数据中取得
        payRequest.packageValue = jsonObject.getString("package");//用于签名的 package
        payRequest.nonceStr = jsonObject.getString("noncestr");//随机字符串
        payRequest.timeStamp = jsonObject.getString("timestamp");//时间戳
        payRequest.sign = jsonObject.getString("sign");//签名
        wxApi.sendReq(payRequest);
    }

    /**
     * type 0 uses the Alipay trade endpoint and pay path; any other value uses the WeChat
     * endpoint, though only 1 then calls payWechat.
     */
    public final void createOrder(final String proId, final int type) {
        Map<String, String> map = new HashMap<>();
        map.put("pid", proId);
        String url = type == 0 ? "https://app.example/api/v2/alipay/create_trade" : "https://app.example/api/v2/wxpay/create_trade";
        ApiRequest.postForm(this, url, map, new RequestCallback() {
            @Override
            public void onSuccess(int code, String res) {
                Log.i("getOrderInfoSuccess:", res);
                if (type == 0) {
                    payAlipayAsync(res);
                } else if (type == 1) {
                    payWechat(res);
                }
            }

            @Override
            public void onFailure(int code, String msg, String exception) {
                Log.i("getOrderInfoError:", exception);
                Toast.makeText(UnlockActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates the adapter, layout manager and row click listener once; later calls only notify the
     * adapter, which is how row taps redraw the selection. Any exception is logged and swallowed.
     */
    public final void initAdapter(final Context context) {
        try {
            if (adapter == null) {
                adapter = new PaymentAdapter(context, R.layout.item_payment, payments);
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Each tap flags only the tapped row and clears the rest; e.g. tapping
                        // position 2 of 4 leaves only entry 2 flagged and selectedIndex at 2.
                        int len = payments.size();
                        for (int i = 0; i < len; i++) {
                            if (position == i) {
                                selectedIndex = i;
                            }
                            payments.get(i).setRecommend(position == i);
                        }
                        // Re-enters initAdapter, which now takes the notify branch.
                        initAdapter(context);
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("initAdapter异常了", "initAdapter异常了");
            e.printStackTrace();
        }

    }

    public final void loadPayments(final Context context) {
        ApiRequest.getWithParams(context, "https://app.example/api/v2/payment", new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(int code, String json) {
                Log.e("~~~:", "" + json);
                try {
                    // selectedIndex is not reset before this loop, so it keeps any earlier value
                    // unless a flagged entry overrides it.
                    payments = JSON.parseArray(json, ResPayment.class);
                    int len = payments.size();
                    // Keeps the index of the last entry the server flagged; e.g. flags false,
                    // true, true give selectedIndex 2, and both flagged rows stay flagged.
                    for (int i = 0; i < len; i++) {
                        if (payments.get(i).getRecommend()) {
                            selectedIndex = i;
                        } else {
                            payments.get(i).setRecommend(false);
                        }
                    }
                    // With no flagged entry, the first option is selected and flagged; an empty
                    // list leaves selectedIndex untouched.
                    if (len > 0 && selectedIndex == -1) {
                        selectedIndex = 0;
                        payments.get(0).setRecommend(true);
                    }
                } catch (Exception e) {
                    Log.e("请求用户信息异常了", "请求用户信息异常了");
                    e.printStackTrace();
                }
                // Runs even after a parse failure, so the list shows whatever payments holds at
                // that point.
                initAdapter(context);
            }

            @Override
            public void onFailure(int code, String msg, String exception) {
                Log.e("~~~:", "" + code);
            }
        });
    }

    /**
     * Choices 0 and 1 map directly onto createOrder's type codes and other indices are ignored, so
     * the order of R.array.pay_methods must match: Alipay first, WeChat second.
     */
    public final void showPayChooser(final String proId) {
        String title = getString(R.string.purchase_method);
        String[] items = getResources().getStringArray(R.array.pay_methods);
        DialogHelper.ChoiceListener listener = new DialogHelper.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                switch (which) {
                    case 0:
                        createOrder(proId, 0);
                        break;
                    case 1:
                        createOrder(proId, 1);
                        break;
                }
            }
        };
        DialogHelper.show(this, title, items, null, listener, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once at creation; payWechat sends its request through this instance.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        setContentView(R.layout.activity_unlock);
        ImageButton closeBtn = findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvPaymentAgreement = findViewById(R.id.tv_payment_agreement);
        String agreeText = getString(R.string.payment_agreement);
        SpannableString spannable = new SpannableString(agreeText);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                String url = "https://app.example/html/payment_agreement.html";
                String title = getString(R.string.cell_title_service_agreement);
                openWebPage(v.getContext(), url, title, 180);
            }
        };
        // Spanning from 0 to the text's length makes the whole agreement text one link.
        spannable.setSpan(clickSpan, 0, agreeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPaymentAgreement.setText(spannable);//注意虽然也是设置到TextView上，但比普通字符串多了一个setMovementMethod方法，很关键
        tvPaymentAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        Button btnUnlock = findViewById(R.id.btn_unlock);
        btnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent on every tap, before the login check.
                MobclickAgent.onEventObject(UnlockActivity.this, "ad_unlock", AnalyticsHelper.buildParams("ad_unlock"));
                if (!UserManager.getInstance().isLogin()) {
                    Intent intent = new Intent(UnlockActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // Does nothing until options have loaded; after a non-empty list is loaded,
                // selectedIndex is at least 0.
                if (payments.size() > 0) {
                    String proId = payments.get(selectedIndex).getPro_id();
                    showPayChooser(proId);
                }
            }
        });
        recyclerView = findViewById(R.id.recycle_list);
        // With the feature flag off, the description is removed from the layout entirely rather
        // than just hidden.
        if (!AppConfig.featureEnabled) {
            findViewById(R.id.tv_desc).setVisibility(View.GONE);
        }
        loadPayments(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy: ", "UnlockActivity销毁了");
    }
}
