/*
 * Shows the user's care friends and lets the user toggle a friend's hide flag, delete a friend
 * after confirming, or open a nickname screen for one. loadFriends fetches the list into friends,
 * and setupAdapter builds the adapter once and afterwards only notifies it. Successful changes
 * reload the list without a loading dialog, and an EventBus message "eb_user_info" triggers the
 * same reload. The activity registers with EventBus at the end of onCreate and unregisters in
 * onDestroy.
 */
package com.bridatro.guarda.ui.UserCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;
import com.bridatro.guarda.model.MessageEvent;
import com.bridatro.guarda.model.response.ResCareList;
import com.bridatro.guarda.util.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ConfirmDialog;
import unnamed.FriendActionListener;
import unnamed.FriendListAdapter;
import unnamed.LoadingDialog;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import unnamed.RequestCallback;

public class FriendsPermissionActivity extends BaseActivity
        implements View.OnClickListener, FriendActionListener {

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public FriendListAdapter adapter;
    /**
     * Cleared and refilled on each successful load; the item-child click listener indexes into it
     * by adapter position.
     */
    public List<ResCareList> friends = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_permission);
        ImageButton btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);

        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe and first load pass true, so the loading dialog is shown for them.
                loadFriends(true);
            }
        });

        recyclerView = findViewById(R.id.rv_friend_list);
        loadFriends(true);
        // Registered after the first load starts; because the subscriber is sticky, a sticky
        // MessageEvent posted earlier is delivered on registration and, if its message matches,
        // starts a second load without a dialog.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when the activity is currently registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * With false no dialog is shown, but both callbacks still call dismiss on whatever
     * loadingDialog currently holds.
     */
    public final void loadFriends(boolean withProgress) {
        if (withProgress) {
            loadingDialog = LoadingDialog.show(this, getString(R.string.loading));
        }

        String url = "https://api.service.example/api/v2/center/care_list";

        ApiRequest.getWithParams(this, url, null,
                new RequestCallback() {
                    @Override
                    public void onSuccess(int code, String body) {
                        LoadingDialog.dismiss(loadingDialog);
                        // Clears the swipe spinner for any load, not only swipe-started ones.
                        swipeRefresh.setRefreshing(false);
                        // The success body is parsed as a JSON array of care-list records.
                        List<ResCareList> items = JSON.parseArray(body, ResCareList.class);
                        friends.clear();
                        friends.addAll(items);
                        setupAdapter();
                    }

                    @Override
                    public void onFailure(int code, String errorMsg, String body) {
                        LoadingDialog.dismiss(loadingDialog);
                        swipeRefresh.setRefreshing(false);
                    }
                }
        );
    }

    public final void setupAdapter() {
        if (adapter == null) {
            adapter = new FriendListAdapter(friends);
            adapter.setActionListener(this);
            adapter.setItemClickListener(this);
            // The empty view is identified by a layout id.
            adapter.setEmptyViewId(R.id.content);
            adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // position is used directly as an index into friends, so friends must match
                    // the rows the adapter shows.
                    ResCareList item = friends.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("cid", item.getCid());
                    bundle.putString("iconUrl", item.getHeadicon());
                    bundle.putString("nickName", item.getNickname());
                    Intent intent = new Intent(FriendsPermissionActivity.this, NickNameActivity.class);
                    intent.putExtras(bundle);
                    // The bundle is set as extras and is also passed as the second argument, which
                    // startActivity takes as launch options.
                    startActivity(intent, bundle);
                }
            });

            LinearLayoutManager layoutManager =
                    new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancel does nothing beyond the dialog itself; OK calls deleteFriend for the captured friend.
     */
    public final void showDeleteDialog(Context context, final ResCareList friend) {
        ConfirmDialog deleteConfirmDialog = new ConfirmDialog(context);
        deleteConfirmDialog.setTitle(getString(R.string.delete_friend_title));
        deleteConfirmDialog.setMessage(getString(R.string.delete_friend_notice));
        deleteConfirmDialog.setCancelButton(getString(R.string.button_cancel),
                new ConfirmDialog.CancelListener() {
                    @Override
                    public void onCancel(final ConfirmDialog confirmDialog) {

                    }
                });
        deleteConfirmDialog.setOkButton(getString(R.string.button_delete),
                new ConfirmDialog.OkListener() {
                    @Override
                    public void onOk(final ConfirmDialog confirmDialog) {
                        deleteFriend(friend);
                    }
                });
        deleteConfirmDialog.show();
    }


    public final void deleteFriend(ResCareList friend) {
        loadingDialog = LoadingDialog.show(this, getString(R.string.loading));

        String url = "https://api.service.example/api/v2/center/friend_del";

        Map<String, String> params = new HashMap<>();
        // frid carries the friend's cid; "" + turns it into a string.
        params.put("frid", "" + friend.getCid());

        ApiRequest.postForm(this, url, params, new RequestCallback() {
            @Override
            public void onSuccess(int code, String body) {
                LoadingDialog.dismiss(loadingDialog);
                // The dialog was just dismissed, so the reload runs without showing another.
                loadFriends(false);
            }

            @Override
            public void onFailure(int code, String errorMsg, String body) {
                LoadingDialog.dismiss(loadingDialog);
                Toast.makeText(FriendsPermissionActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onHideToggle(ResCareList friend) {
        // No loading dialog is shown for this request.
        Log.e("onHideBtnPressed: ", "请求切换好友权限");

        String url = "https://api.service.example/api/v2/center/friends";

        // Flips the flag: a current hide of 0 sends 1, and 1 sends 0.
        int new_perm = 1 - friend.getHide();

        Map<String, String> params = new HashMap<>();
        // Here the cid is put in directly, with no "" + conversion.
        params.put("frid", friend.getCid());
        params.put("hide", "" + new_perm);

        ApiRequest.postForm(this, url, params, new RequestCallback() {
            @Override
            public void onSuccess(final int code, final String body) {
                // 操作成功,提示用户
                Toast.makeText(FriendsPermissionActivity.this, getString(R.string.task_success),
                        Toast.LENGTH_SHORT).show();
                // 重获取好友列表
                loadFriends(false);
            }

            @Override
            public void onFailure(int code, String errorMsg, String body) {
                // 请求失败,提示用户
                Toast.makeText(FriendsPermissionActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDeleteClick(ResCareList friend) {
        showDeleteDialog(this, friend);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(MessageEvent me) {
        // TextUtils.equals handles null, so an event with a null message does nothing.
        if (TextUtils.equals(me.getMessage(), "eb_user_info")) {
            loadFriends(false);
        }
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
