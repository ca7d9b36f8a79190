/*
 * Shows the settings screen: a version label and a RecyclerView of four fixed entries with ids 7
 * to 10. buildMenuItems builds these entries once, and refreshItems copies them into
 * userCenterItems. initAdapter creates the adapter and its click routing on the first call and
 * only refreshes it afterwards. Entries 9 and 10 open the same confirm dialog, whose OK button
 * calls requestLogout; that sends a GET to the logout endpoint and runs ApiRequest.logout whether
 * the request succeeds or fails. Five taps on the version label within one second append a build
 * tag to it.
 */
package com.bridatro.guarda.ui.UserCenter;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;
import com.bridatro.guarda.model.UserCenter;
import com.bridatro.guarda.util.ApiRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsHelper;
import unnamed.ConfirmDialog;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import unnamed.LoadingDialog;
import unnamed.RequestCallback;
import unnamed.UserCenterAdapter;

public class SettingsActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public UserCenterAdapter adapter;
    /**
     * Holds the uptimes of the last five taps on the version label, oldest first. It starts as all
     * zeros.
     */
    public long[] clickTimes = new long[5];//定义一个长度为5的数组，用于存放5次点击事件的时间。

    public List<UserCenter> userCenterItems = new ArrayList<>();
    /**
     * Built lazily and cached, so every buildMenuItems call returns this same list.
     */
    public List<UserCenter> menuItems = null;

    /**
     * 创建Menu列表的所有项
     */
    public final List<UserCenter> buildMenuItems() {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
            menuItems.add(new UserCenter(7, false, R.drawable.mine_service, R.string.tab_duty));
            menuItems.add(new UserCenter(8, false, R.drawable.mine_data, R.string.privacy_agreement));
            menuItems.add(new UserCenter(9, false, R.drawable.mine_quick_out, R.string.exit_login));
            menuItems.add(new UserCenter(10, false, R.drawable.mine_out, R.string.logoff));
        }
        return menuItems;
    }

    public final void initAdapter(final Context context) {
        try {
            if (adapter == null) {
                // The adapter is bound to the userCenterItems list itself, so later calls only
                // need notifyDataSetChanged after refreshItems has refilled that list.
                adapter = new UserCenterAdapter(context, R.layout.listitem_user_center, userCenterItems);

                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        UserCenter item = (UserCenter) adapter.getItem(position);
                        // Actions are chosen by item id, not by position, so reordering the menu
                        // keeps each action. Ids without a case do nothing.
                        switch (item.getItemId()) {
                            case 7: // 用户服务协议
                                openWebPage(context, "https://service.example/html/user_agreement.html", getString(R.string.tab_duty), 180);
                                break;
                            case 8: // 隐私协议
                                openWebPage(context, "https://service.example/html/privacy_agreement.html", getString(R.string.privacy_agreement), 180);
                                break;
                            case 9: // 退出登录
                                MobclickAgent.onEventObject(context,
                                        "ad_settings_logoff",
                                        AnalyticsHelper.buildParams("ad_settings_logoff")
                                );
                                showLogoutDialog(context);
                                break;
                            case 10: // 注销账号
                                // Asks first, then sends the same server request as the logout
                                // item before logging out locally.
                                showLogoutDialog(context);
                                break;
                            default:
                        }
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

    public final void refreshItems(final Context context) {
        // Clearing before adding keeps repeated calls from duplicating entries.
        userCenterItems.clear();
        userCenterItems.addAll(buildMenuItems());
        //初始化
        initAdapter(context);
    }

    /**
     * The local ApiRequest.logout runs in both callbacks, so the user is logged out locally even
     * when the server request fails. No query parameters are sent.
     */
    public final void requestLogout(final Context context) {
        Map<String, String> params = new HashMap<>();
        loadingDialog = LoadingDialog.show(context, context.getString(R.string.loading));
        RequestCallback callback = new RequestCallback() {

            @Override
            public void onSuccess(int code, String data) {
                LoadingDialog.dismiss(loadingDialog);
                Log.d("~~~:", "" + data);
                ApiRequest.logout(context);
            }

            @Override
            public void onFailure(int err, String cause, String data) {
                LoadingDialog.dismiss(loadingDialog);
                Log.e("~~~:", "" + err);
                ApiRequest.logout(context);
            }
        };
        ApiRequest.getWithParams(context, "https://service.example/api/v2/center/logout", params, callback);
    }

    public final void showLogoutDialog(final Context context) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(getString(R.string.exit_login));
        dialog.setMessage(getString(R.string.logout_check));
        // Cancel only closes the dialog; logging out happens only through the OK button.
        dialog.setCancelButton(getString(R.string.no), new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel(ConfirmDialog dialog) {
            }
        });
        dialog.setOkButton(getString(R.string.yes), new ConfirmDialog.OkListener() {
            @Override
            public void onOk(ConfirmDialog dialog) {
                // 调用注销账号
                requestLogout(context);
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ImageButton backButton = findViewById(R.id.imageButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回主页面
                finish();
            }
        });
        recyclerView = findViewById(R.id.recyclerview_settings);
        //We need to know current version.
        TextView versionTextView = findViewById(R.id.textview_version);
        final String version = String.format(getString(R.string.version), AnalyticsHelper.getVersionName(this));
        versionTextView.setText(version);
        versionTextView.setOnClickListener(new View.OnClickListener() {//监听版本号的点击事件
            @Override
            public void onClick(View view) {
                // Example: taps at uptimes 5000, 5200, 5400, 5600 and 5800 leave the array as
                // [5000..5800]. The difference 800 ≤ 1000 triggers the tag. Resetting to zeros
                // means the next trigger needs five fresh taps, since a zero entry makes the
                // difference the whole uptime.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);//将数组中的元素从位置1复制到位置0，复制的长度是length-1,目的是把第一个元素抛弃，其他元素向前移动一位，最后一个位置空出来
                clickTimes[clickTimes.length-1] = SystemClock.uptimeMillis();//记录一个时间，uptimeMillis()返回的是开机到当前的毫秒数（不包括深度睡眠时间），赋值给数组的最后一个元素
                Log.e("mHits", "onClick: "+clickTimes[0]);
                if (clickTimes[clickTimes.length-1] - clickTimes[0] <= 1000) {//满足条件，5击的时间小于阈值
                    clickTimes = new long[5];//重新初始化数组，方便下次重新计算
                    versionTextView.setText(version + "_android06_0(2021/08/03 17:13:43)");
                    Log.e("mHits", versionTextView.getText()+"");
                }
            }
        });
        // Builds the menu list and creates the adapter; buildMenuItems afterwards returns the same
        // cached list.
        refreshItems(this);
        buildMenuItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy: ", "SettingsActivity销毁了");
    }
}
