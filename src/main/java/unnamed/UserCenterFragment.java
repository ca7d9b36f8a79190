/*
 * Builds the user center screen: a header with phone, nickname and avatar, and a list that starts
 * with an unlock row followed by fixed menu entries. onViewCreated finds the views and calls
 * loadUserInfo. When logged in, that fetches the user from the server, stores the result in
 * UserManager, redraws through updateUserView and then calls initAdapter. initAdapter wires the
 * list once and afterwards only notifies it. Pull-to-refresh and EventBus messages rerun the same
 * path. A tap first checks login, then records an analytics event and opens the screen chosen by
 * the row's item id.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bridatro.guarda.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.bridatro.guarda.base.BaseActivity;
import com.bridatro.guarda.model.MessageEvent;
import com.bridatro.guarda.model.UserCenter;
import com.bridatro.guarda.model.UserManager;
import com.bridatro.guarda.model.response.ResCheckver;
import com.bridatro.guarda.model.response.ResUser;
import com.bridatro.guarda.ui.Login.LoginActivity;
import com.bridatro.guarda.ui.UserCenter.Contacts.ContactsActivity;
import com.bridatro.guarda.ui.UserCenter.FriendsPermissionActivity;
import com.bridatro.guarda.ui.UserCenter.LocationSettingActivity;
import com.bridatro.guarda.ui.UserCenter.MyRemindCoordinate.RemindCoordinateListActivity;
import com.bridatro.guarda.ui.UserCenter.NickNameActivity;
import com.bridatro.guarda.ui.UserCenter.SettingsActivity;
import com.bridatro.guarda.ui.UserCenter.UnlockActivity;
import com.bridatro.guarda.util.ApiRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterFragment extends Fragment {
    /**
     * Passed to the adapter's constructor; updateUserView clears and refills this same list object
     * instead of replacing it.
     */
    public List<UserCenter> userCenterItems = new ArrayList<>();
    /**
     * Null means the list is not wired yet; initAdapter uses this to choose between full setup and
     * a plain notify.
     */
    public UserCenterAdapter adapter;
    /**
     * Built lazily once and reused on every rebuild, so its rows are never recreated.
     */
    public List<UserCenter> itemsCache = null;
    public ImageView avatarView;
    public TextView phoneText, nicknameText;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public UserCenterFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user_center, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups must run before loadUserInfo, whose logged-out branch uses refreshLayout
        // and the header views at once.
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        final Context context = getActivity();

        avatarView = view.findViewById(R.id.imgAvatar);
        phoneText = view.findViewById(R.id.tvPhoneNo);
        nicknameText = view.findViewById(R.id.tvNickname);

        // true shows the loading dialog during this first fetch.
        loadUserInfo(context,true);
        ImageButton imgbtnEdit = view.findViewById(R.id.imgbtnEdit);

        imgbtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里增加一个校验
                if (!UserManager.getInstance().isLogin()) {
                    // 跳转去登录
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Passes the current avatar URL and nickname, with cid "-1", so the editing
                    // screen can show them.
                    String iconUrl = UserManager.getInstance().getHeadicon();
                    String nickName = UserManager.getInstance().getNickname();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("cid", "-1");
                    mBundle.putString("iconUrl", iconUrl);
                    mBundle.putString("nickName", nickName);

                    Intent intentInfo = new Intent(getActivity(), NickNameActivity.class);
                    intentInfo.putExtras(mBundle);
                    startActivity(intentInfo, mBundle);
                }
            }
        });
        // Registered only after the views exist, because the subscription is sticky: EventBus can
        // deliver an already-posted sticky event during register, and that handler touches the
        // views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, and the guard skips unregistering a
        // subscriber that is not registered.
        if(EventBus.getDefault().isRegistered(this)) {
            Log.e("UserCenterFragment: ","onDestroyView:EventBus_unregister");
            EventBus.getDefault().unregister(this);
        }
        // The adapter belongs to the destroyed RecyclerView; a new view builds and wires its own.
        adapter = null;
    }

    /**
     * Delivered on the main thread because it touches views. "eb_user_info" redraws the header
     * and the list from the values already in UserManager, with no request. "eb_load_user_info"
     * refetches without the loading dialog. Any other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(MessageEvent messageEvent) {

        // TextUtils.equals accepts null, so a message with no text matches neither branch and is
        // ignored.
        if (TextUtils.equals(messageEvent.getMessage(), "eb_user_info")) {
            updateUserView();
            initAdapter(getActivity());
        } else if(TextUtils.equals(messageEvent.getMessage(), "eb_load_user_info")) {
            loadUserInfo(getActivity(),false);
        }
    }

    /**
     * Sets the order of the rows under the unlock row; each first constructor argument is the item
     * id that the click switch in initAdapter tests.
     */
    public final List<UserCenter> getUserCenterItems() {
        if (itemsCache == null) {
            //采用缓存模式,可以减少消耗
            itemsCache = new ArrayList<>();
            itemsCache.add(new UserCenter(2, false, R.drawable.ic_notification, R.string.remind));
            itemsCache.add(new UserCenter(12, false, R.drawable.ic_friends, R.string.friends_permission));
            itemsCache.add(new UserCenter(3, false, R.drawable.ic_contacts, R.string.my_emergency_contacts));
            itemsCache.add(new UserCenter(4, false, R.drawable.ic_tips, R.string.how_to_use));

            itemsCache.add(new UserCenter(5, false,  R.drawable.ic_share, R.string.share_app));
            itemsCache.add(new UserCenter(6, false,  R.drawable.ic_service, R.string.service));

            itemsCache.add(new UserCenter(7, false, R.drawable.ic_settings, R.string.settings));
            itemsCache.add(new UserCenter(11, false, R.drawable.ic_location, R.string.location_settings));
        }
        return itemsCache;
    }

    public final void initAdapter(final Context context) {
        try {
            // The first call creates the adapter over userCenterItems, sets the refresh listener
            // and the layout manager, and attaches everything. Later calls only notify. Because
            // onDestroyView clears the adapter, a recreated view gets a full setup again.
            if (adapter == null) {
                adapter = new UserCenterAdapter(context,R.layout.item_user_center,userCenterItems);
                // Set only when the adapter is first built, so each view gets the listener once.
                initRefreshLayout(context);
                LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(manager);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        //这里增加一个校验
                        if (!UserManager.getInstance().isLogin()) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        } else {
                            // The item id picks the destination; for example, tapping the first
                            // row returns the unlock item with id 1 and opens UnlockActivity.
                            UserCenter mine = (UserCenter) adapter.getItem(position);
                            switch (mine.getItemId()) {
                                case 2:
                                    MobclickAgent.onEventObject(getActivity(),"ad_usercenter_remind",AnalyticsHelper.buildParams("ad_usercenter_remind"));
                                    // Id 2 needs VIP: a non-VIP user gets a toast and the unlock
                                    // screen, and a VIP user gets the reminder list.
                                    if (!UserManager.getInstance().isIsvip()) {
                                        Toast.makeText(context, context.getString(R.string.open_vip_tips), Toast.LENGTH_SHORT).show();
                                        startActivity(new Intent(getActivity(), UnlockActivity.class));
                                        return;
                                    } else {
                                        startActivity(new Intent(getActivity(), RemindCoordinateListActivity.class));
                                        return;
                                    }
                                case 12: //好友权限
                                    MobclickAgent.onEventObject(getActivity(), "ad_usercenter_friends_permission",AnalyticsHelper.buildParams("ad_usercenter_friends_permission"));
                                    if (!UserManager.getInstance().isLogin()) {
                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                        startActivity(intent);
                                    } else {
                                        startActivity(new Intent(getActivity(), FriendsPermissionActivity.class));
                                    }
                                    break;
                                case 11: //定位设置
                                    MobclickAgent.onEventObject(getActivity(),"ad_usercenter_location",AnalyticsHelper.buildParams("ad_usercenter_location"));


                                    startActivity(new Intent(getActivity(), LocationSettingActivity.class));
                                    break;
                                case 4:
                                    MobclickAgent.onEventObject(getActivity(),"ad_usercenter_guide", AnalyticsHelper.buildParams("ad_usercenter_guide"));

                                    // Opens the guide page with the how-to-use title; the final
                                    // argument is passed to openWebPage unchanged.
                                    BaseActivity.openWebPage(getActivity(), "https://app.example/html/user_guide.html", getString(R.string.how_to_use), 100);
                                    break;
                                case 1:
                                    MobclickAgent.onEventObject(getActivity(), "ad_usercenter_unlock",AnalyticsHelper.buildParams( "ad_usercenter_unlock"));
                                    startActivity(new Intent(getActivity(), UnlockActivity.class));
                                    break;
                                case 3:
                                    MobclickAgent.onEventObject(getActivity(),"ad_usercenter_jinji",AnalyticsHelper.buildParams("ad_usercenter_jinji"));
                                    startActivity(new Intent(getActivity(), ContactsActivity.class));
                                    break;
                                case 6:
                                    MobclickAgent.onEventObject(getActivity(), "ad_usercenter_service",AnalyticsHelper.buildParams("ad_usercenter_service"));

                                    BaseActivity.openWebPage(getActivity(), "https://app.example/html/user_service.html", getString(R.string.service), 180);
                                    break;
                                case 5:
                                    MobclickAgent.onEventObject(getActivity(),"ad_usercenter_share",AnalyticsHelper.buildParams("ad_usercenter_share"));
                                    shareApp(getActivity());
                                    break;
                                case 7:
                                    MobclickAgent.onEventObject(getActivity(),"ad_usercenter_settings",AnalyticsHelper.buildParams("ad_usercenter_settings"));
                                    if (!UserManager.getInstance().isLogin()) {
                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                        startActivity(intent);
                                    } else {
                                        startActivity(new Intent(getActivity(), SettingsActivity.class));
                                    }
                                    break;
                            }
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

    public final void initRefreshLayout(final Context context) {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e("onRefresh: ","initRefreshLayout刷新了");
                // A pull reloads with the loading dialog shown, the same as the first load.
                loadUserInfo(context,true);
            }
        });
    }

    /**
     * isShow only controls the loading dialog. When logged out, no request is made: the spinner
     * stops, the header and list are redrawn from UserManager's current values, and the adapter is
     * made to exist.
     */
    public final void loadUserInfo(final Context context, boolean isShow) {
        if (!UserManager.getInstance().isLogin()) {
            refreshLayout.setRefreshing(false);
            updateUserView();
            initAdapter(context);
            return;
        }
        if (isShow) {
            // The dialog is kept in the static BaseActivity.loadingDialog, and the callback
            // dismisses it from there.
            BaseActivity.loadingDialog = LoadingDialog.show(context, context.getString(R.string.loading));
        }
        ApiRequest.fetchUser(context, new ApiRequest.ResultCallback() {
            @Override
            public void onResult(int res, String remark, String response) {
                // The dialog is dismissed and the spinner stopped before the result is checked, so
                // both are cleared on success and on error.
                LoadingDialog.dismiss(BaseActivity.loadingDialog);
                refreshLayout.setRefreshing(false);
                try {
                    // A nonzero res is a server error: remark is shown as a toast, and the return
                    // skips the redraw, so the list keeps its previous content. initAdapter still
                    // runs, so the list and pull-to-refresh exist for a retry.
                    if (res != 0) {
                        Log.e("请求用户信息,服务器报错:", "res=" + res + ",remark=" + remark + ",response=" + response);
                        Toast.makeText(context, remark, Toast.LENGTH_SHORT).show();
                        initAdapter(context);
                        return;
                    }
                    //成功返回
                    ResUser resUser = JSON.parseObject(response, ResUser.class);
                    UserManager.getInstance().setUserManagerFromResUser(resUser);
                    updateUserView();

                } catch (Exception e) {
                    Log.e("请求用户信息异常了", "请求用户信息异常了");
                    e.printStackTrace();
                }
                //重载数据
                initAdapter(context);
            }
        });
    }

    /**
     * Reads every value from UserManager. An empty or null nickname shows the default name. The
     * avatar loads only when its URL is non-empty; otherwise the image view keeps whatever it last
     * showed.
     */
    public final void updateUserView() {
        phoneText.setText(UserManager.getInstance().getPhone());
        String nickName = UserManager.getInstance().getNickname();
        if (TextUtils.isEmpty(nickName)) {
            nickName = getString(R.string.default_nick_name);
        }

        nicknameText.setText(nickName);

        String headicon = UserManager.getInstance().getHeadicon();
        if (!TextUtils.isEmpty(headicon)) {
            Glide.with(getActivity()).load(headicon).into(avatarView);
        }

        // The list is rebuilt from scratch each time: one unlock row plus the eight cached entries
        // gives nine rows.
        userCenterItems.clear();
        // 本地模拟一条解锁数据
        UserCenter unlock = new UserCenter();
        unlock.setItemId(1);
        unlock.setImgJiesou(R.drawable.ic_islocking);
        unlock.setJiesuo_name(R.string.unlock);
        // The unlock row carries the VIP flag and the expiry time, so it reflects the latest user
        // data on each redraw.
        unlock.setIsvip(UserManager.getInstance().isIsvip());
        // The expiry is multiplied by 1000L to turn seconds into milliseconds. The long literal
        // keeps the product out of int range; for example, 1700000000 * 1000 would overflow an
        // int.
        unlock.setVip_expired_at(DateUtils.format(UserManager.getInstance().getVip_expired_at() * 1000L, "yyyy-MM-dd HH:mm:ss"));
        userCenterItems.add(unlock);

        userCenterItems.addAll(getUserCenterItems());
    }

    /**
     * Shows the loading dialog and requests version info, which carries the share text. On success
     * a plain-text send chooser opens; on failure the server's remark is shown as a toast.
     */
    public final void shareApp(Context context) {
        BaseActivity.loadingDialog = LoadingDialog.show(context, context.getString(R.string.loading));
        ApiRequest.checkVersion(context, new RequestCallback() {
            @Override
            public void onSuccess(int res, String response) {
                LoadingDialog.dismiss(BaseActivity.loadingDialog);
                Log.e("postFormDataAvatar:", response);

                ResCheckver resCheckver = JSON.parseObject(response, ResCheckver.class);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The message and the link are joined with no separator, so any spacing must
                // already be part of the server text.
                shareIntent.putExtra(Intent.EXTRA_TEXT, resCheckver.getSms_msg() + resCheckver.getShare_url());
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.title_share_app)));
            }

            @Override
            public void onFailure(int res, String remark, String response) {
                LoadingDialog.dismiss(BaseActivity.loadingDialog);
                Log.e("postFormDataAvatar:", response);
                Toast.makeText(context, remark, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
