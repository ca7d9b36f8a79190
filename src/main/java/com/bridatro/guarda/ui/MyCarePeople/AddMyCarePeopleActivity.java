/*
 * Lists the user's care applications and lets the user invite a phone number or delete an
 * application. loadApplyList fetches the list, rebuilds applyItems with one leading fixed item,
 * and setupAdapter either builds the RecyclerView adapter on the first load or notifies it on
 * later loads. Invite, delete and the SMS fallback share the inherited loadingDialog field, and
 * each success path ends by calling loadApplyList so the screen shows the server's current list.
 * The phone number from the launching intent is handed to the adapter on every setupAdapter call.
 */
package com.bridatro.guarda.ui.MyCarePeople;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;
import com.bridatro.guarda.model.response.ResApplyItem;
import com.bridatro.guarda.model.response.ResCheckver;
import com.bridatro.guarda.util.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApplyItemAdapter;
import unnamed.ApplyItemListener;
import unnamed.LoadingDialog;
import unnamed.RequestCallback;

public class AddMyCarePeopleActivity extends BaseActivity
        implements View.OnClickListener, ApplyItemListener {

    /**
     * Pull-to-refresh reruns loadApplyList; both load callbacks turn the spinner off again.
     */
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;

    public ApplyItemAdapter adapter;
    /**
     * Cleared and refilled on each successful load, then handed to the adapter by setupAdapter.
     */
    public List<ResApplyItem> applyItems = new ArrayList<>();

    /**
     * Read from the intent's "phone" extra, so it is null when the extra is absent; setupAdapter
     * passes it to the adapter on creation and on every refresh.
     */
    public String phone;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_care_add);
        phone = getIntent().getStringExtra("phone");
        ImageButton btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);

        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadApplyList();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        // Initial load; the refresh listener registered above repeats the same request on each
        // swipe.
        loadApplyList();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void loadApplyList() {
        // The dialog reference goes into the inherited field, which each later request overwrites;
        // every callback dismisses whatever dialog the field holds at that moment.
        loadingDialog = LoadingDialog.show(this, getString(R.string.loading));

        String url = "https://api.service.example/api/v2/center/my_apply";

        // GET with no query parameters; the success body is parsed as a JSON array of application
        // records.
        ApiRequest.getWithParams(this, url, null,
                new RequestCallback() {
                    @Override
                    public void onSuccess(int code, String body) {
                        LoadingDialog.dismiss(loadingDialog);
                        // Stops the swipe spinner whether or not the load was started by a swipe.
                        swipeRefresh.setRefreshing(false);
                        List<ResApplyItem> items = JSON.parseArray(body, ResApplyItem.class);

                        applyItems.clear();
                        // The fixed item built with 1 goes first, so a server list of 3 records
                        // yields 4 entries, with the server records at positions 1 to 3.
                        applyItems.add(new ResApplyItem(1));
                        applyItems.addAll(items);

                        setupAdapter();
                    }

                    @Override
                    public void onFailure(int code, String errorMsg, String body) {
                        // A failed load leaves the previous list as it was and shows no message.
                        LoadingDialog.dismiss(loadingDialog);
                        swipeRefresh.setRefreshing(false);
                    }
                }
        );
    }

    /**
     * The adapter is created on the first successful load only; later loads reuse it, update its
     * phone and call notifyDataSetChanged, so its listeners stay registered.
     */
    public final void setupAdapter() {
        if (adapter == null) {
            adapter = new ApplyItemAdapter(applyItems);
            adapter.setListener(this);
            // The activity serves as both listener and callback, since it implements
            // ApplyItemListener.
            adapter.setCallback(this);
            // 设置新号码
            adapter.setPhone(phone);
            LinearLayoutManager layoutManager =
                    new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setPhone(phone);
            adapter.notifyDataSetChanged();
        }
    }

    // 1006错误--》发送短信
    public void sendInviteSms(String phone) {
        // The version-check response supplies the invite text: its SMS message and share URL are
        // joined and prefilled into the SMS app for the given number, then the list is reloaded.
        ApiRequest.checkVersion(this, new RequestCallback() {
            @Override
            public void onSuccess(int code, String body) {
                // Dismisses the dialog opened by invitePhone, which stays open on the code 1006
                // path so it spans both requests.
                LoadingDialog.dismiss(loadingDialog);
                try {
                    ResCheckver check = JSON.parseObject(body, ResCheckver.class);
                    String msg = check.getSms_msg();
                    String msg_url = check.getShare_url();
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                    // The two strings are joined with no separator, e.g. "Join me " and a URL
                    // become one message.
                    intent.putExtra("sms_body", msg + msg_url);
                    startActivity(intent);
                    // 手动刷新一次申请列表
                    loadApplyList();

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("getcheckver:", e.getMessage());
                    Toast.makeText(AddMyCarePeopleActivity.this, getString(R.string.error_exception), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg, String body) {
                // 请求失败,提示用户
                LoadingDialog.dismiss(loadingDialog);
                Toast.makeText(AddMyCarePeopleActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

            }
        });
    }


    @Override
    public void onInviteClick(ResApplyItem item) {
        // Delegates to invitePhone with the item's own number.
        invitePhone(item.getPhone());
    }

    @Override
    public void onDeleteClick(ResApplyItem item) {
        loadingDialog = LoadingDialog.show(this, getString(R.string.loading));

        String url = "https://api.service.example/api/v2/center/apply_del";

        Map<String, String> params = new HashMap<>();
        // "" + turns the record id into the form parameter string.
        params.put("recid", "" + item.getRecid());

        ApiRequest.postForm(this, url, params, new RequestCallback() {
            @Override
            public void onSuccess(int code, String body) {
                LoadingDialog.dismiss(loadingDialog);
                // 重新加载申请列表
                loadApplyList();
            }

            @Override
            public void onFailure(int code, String errorMsg, String body) {
                LoadingDialog.dismiss(loadingDialog);
                Toast.makeText(AddMyCarePeopleActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void invitePhone(String phone) {
        loadingDialog = LoadingDialog.show(this, getString(R.string.loading));

        String url = "https://api.service.example/api/v2/center/invite";

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);

        ApiRequest.postForm(this, url, params, new RequestCallback() {
            @Override
            public void onSuccess(int code, String body) {
                LoadingDialog.dismiss(loadingDialog);
                Toast.makeText(AddMyCarePeopleActivity.this, getString(R.string.task_success),
                        Toast.LENGTH_SHORT).show();
                // 重新加载申请列表
                loadApplyList();
            }

            // On code 1006 the loading dialog is left open because sendInviteSms dismisses it
            // after its own request; any other code dismisses it here.
            @Override
            public void onFailure(int code, String errorMsg, String body) {
                if (code == 1006) {
                    // 发短信
                    sendInviteSms(phone);
                } else {
                    LoadingDialog.dismiss(loadingDialog);
                    Toast.makeText(AddMyCarePeopleActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    @Override
    public void onClick(View view) {
        // Only the close button is routed here; other ids do nothing.
        switch (view.getId()) {
            case R.id.btn_close:
                finish();
                break;
        }
    }
}
