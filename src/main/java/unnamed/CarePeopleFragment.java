/*
 * Shows the care-people list, with the signed-in user's own row first, followed by an unlock row
 * for non-VIP users or the people fetched from the server. loadData refreshes the user profile,
 * then loadCarePeople rebuilds allPeople and, for VIP users, hands the request to
 * CarePeopleCallback. refreshAdapter filters allPeople into filteredPeople by the search text,
 * then creates the adapter or notifies it of the change. Taps open TraceActivity through openTrace
 * and openTraceRange; for a logged-in user the person's last position is fetched first.
 * refreshAdapter reads searchInput and recyclerView, so it needs onViewCreated to have run.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;
import com.bridatro.guarda.model.MessageEvent;
import com.bridatro.guarda.model.UserManager;
import com.bridatro.guarda.model.response.ResMyCarePeople;
import com.bridatro.guarda.model.response.ResTrackPosition;
import com.bridatro.guarda.model.response.ResUser;
import com.bridatro.guarda.server.LocationService;
import com.bridatro.guarda.ui.Login.LoginActivity;
import com.bridatro.guarda.ui.Map.TraceActivity;
import com.bridatro.guarda.ui.MyCarePeople.AddMyCarePeopleActivity;
import com.bridatro.guarda.ui.SearchActivity;
import com.bridatro.guarda.ui.UserCenter.UnlockActivity;
import com.bridatro.guarda.util.ApiRequest;
import com.bridatro.guarda.widget.EditText_Clear;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarePeopleFragment extends Fragment {
    /**
     * loadCarePeople clears and rebuilds this master list with the own row at index 0, and
     * CarePeopleCallback appends server entries after it.
     */
    public List<ResMyCarePeople> allPeople = new ArrayList<>();
    /**
     * The adapter is built over this exact list, so it is cleared and refilled in place, never
     * replaced.
     */
    public List<ResMyCarePeople> filteredPeople = new ArrayList<>();

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public EditText_Clear searchInput;

    /**
     * Built lazily by the first refreshAdapter call after a view exists. Null tells refreshAdapter
     * to wire the listeners and attach the adapter again.
     */
    public CarePeopleAdapter adapter;
    public Context appContext;
    /**
     * Search mode returned by SearchActivity. Zero means an exact phone match; any other value
     * means a substring match on the phone or the nickname.
     */
    public int fuzzySearch = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_care_people, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here; openTraceRange uses it to build the loading dialog and its text.
        appContext = getContext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the one the search box uses to open SearchActivity. On RESULT_OK, data
        // and its extras are read without null checks, so SearchActivity must return both.
        if(requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String searchStr = bundle.getString("searchStr");
            fuzzySearch = bundle.getInt("fuzzySearch");
            // Placing the text in the box also makes it the filter, because refreshAdapter reads
            // the box text directly.
            searchInput.setText(searchStr);
            searchInput.clearFocus();
            searchInput.setClearIconVisible(true);
            Log.e("返回", fuzzySearch+"，"+searchStr);
            refreshAdapter(getContext());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration happens at the end of onViewCreated, so it is undone per view here rather
        // than in onDestroy.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        // The adapter belongs to the destroyed RecyclerView; a new view builds and wires its own.
        adapter = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.care_people));
        recyclerView = view.findViewById(R.id.recyclerView);
        // Click handlers and the first load use the host activity as their context.
        Context context = getActivity();

        Button addCarePeople = view.findViewById(R.id.btn_add);
        addCarePeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UserManager.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }

                // The analytics event is logged before the add screen opens.
                MobclickAgent.onEventObject(context, "ad_AddMyCarePeople", AnalyticsHelper.buildParams("ad_AddMyCarePeople"));
                if (UserManager.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), AddMyCarePeopleActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        searchInput = view.findViewById(R.id.searchInput);
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    // The custom EditText sets clearPressed when its clear icon is tapped. In that
                    // case focus is dropped and the list is refiltered instead of opening the
                    // search screen.
                    if(searchInput.clearPressed) {
                        searchInput.clearFocus();
                        refreshAdapter(getContext());
                        Log.e("onFocusChange: ", "点击了ClickClearIcon");
                    }else{
                        // Any other focus gain opens SearchActivity with typeid "1", and its
                        // result comes back to onActivityResult with request code 0.
                        Intent intent = new Intent(getActivity(), SearchActivity.class);
                        Bundle bundle = new Bundle();
                        int type = 1;
                        bundle.putString("typeid", type+"");
                        intent.putExtra("bundle", bundle);
                        startActivityForResult(intent, 0);

                    }
                }
            }
        });

        // The first load shows progress and refreshes the profile before the list.
        loadData(context, true);

        // Registration comes after the first load. Because the subscriber is sticky, an
        // "eb_load_user_info" event posted earlier is delivered at once and triggers a silent
        // reload.
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only this message text reloads. loadData posts "eb_user_info", a different text, so its
        // own post does not loop back here.
        if (TextUtils.equals(event.getMessage(), "eb_load_user_info")) {
            loadData(getActivity(), false);
        }
    }

    public final void openTrace(ResMyCarePeople people, int type) {
        // A range of 0 to 0 means no custom window, because times are forwarded only when type is
        // 10.
        openTraceRange(people, type, 0, 0);
    }

    public void openTraceRange(final ResMyCarePeople people, final int type, final long startDateTime, final long endDateTime) {
        // A logged-in user gets the person's latest server position. Otherwise the trace opens at
        // the device's own last coordinates from LocationHelper.
        if (UserManager.getInstance().isLogin()) {
            //请求目标位置
            BaseActivity.loadingDialog = LoadingDialog.show(appContext, appContext.getString(R.string.loading));

            Map<String, String> params = new HashMap<String, String>();
            params.put("frid", people.getCid());
            // The position is requested by the person's cid, sent under the key "frid".
            ApiRequest.fetchPosition(getActivity(), params, new RequestCallback() {
                @Override
                public void onSuccess(int code, String response) {
                    BaseActivity.handler.sendEmptyMessageDelayed(1, 500);

                    Log.d("~~~:", code + "");

                    List<ResTrackPosition> list = JSON.parseArray(response, ResTrackPosition.class);
                    // Only the first position in the reply is used. An empty list shows a
                    // no-location toast instead of opening the trace.
                    if (list.size() > 0) {
                        ResTrackPosition position = list.get(0);

                        //跳转至轨迹
                        Intent intent = new Intent(getActivity(), TraceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("cid", people.getCid());
                        bundle.putString("phone", people.getPhone());
                        bundle.putString("nickname", people.getNickname());
                        bundle.putBoolean("isMe", people.getIsUser());
                        bundle.putDouble("lng", position.getLng());
                        bundle.putDouble("lat", position.getLat());
                        bundle.putInt("type", type);
                        // Type 10 is the custom-range case. Types 0 to 4 come from the row tap and
                        // from the 12h, 24h, 48h and 7d buttons.
                        if(type == 10){
                            bundle.putLong("startDateTime", startDateTime);
                            bundle.putLong("endDateTime", endDateTime);
                        }
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.device_no_location), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, String errmsg, String response) {
                    BaseActivity.handler.sendEmptyMessageDelayed(1, 500);

                    Log.e("~~~:", statusCode + "");
                    Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // The bundle keys match the logged-in branch, so TraceActivity reads the same layout
            // either way.
            Intent intent = new Intent(getActivity(), TraceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cid", people.getCid());
            bundle.putString("phone", people.getPhone());
            bundle.putString("nickname", people.getNickname());
            bundle.putBoolean("isMe", people.getIsUser());
            bundle.putDouble("lng", LocationHelper.longitude);
            bundle.putDouble("lat", LocationHelper.latitude);
            bundle.putInt("type", type);
            if(type == 10){
                bundle.putLong("startDateTime", startDateTime);
                bundle.putLong("endDateTime", endDateTime);
            }
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
    }

    public final void setSpecialCare(final Context context, ResMyCarePeople people) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("frid", people.getCid());
        // The flag toggles: a person already marked special sends "0", and any other person sends
        // "1".
        params.put("special", people.getSpecial() ? "0" : "1");
        ApiRequest.postForm(context, "https://api.example/api/v2/center/spec_care", params, new RequestCallback() {
            @Override
            public void onSuccess(int code, String response) {
                Toast.makeText(context, getString(R.string.setting_suc), Toast.LENGTH_SHORT).show();
                // The silent reload shows the new mark only after the server accepts it.
                CarePeopleFragment.this.loadData(context, false);
            }
            @Override
            public void onFailure(int statusCode, String errmsg, String response) {
                Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void loadCarePeople(final Context context, final boolean isShowProgress) {
        try {
            // Clearing first keeps repeated loads from stacking entries, and the own row is always
            // re-added at index 0.
            allPeople.clear();

            //添加自己
            ResMyCarePeople myInfo = new ResMyCarePeople();
            myInfo.setIsUser(true);
            myInfo.setNickname(UserManager.getInstance().getNickname());
            myInfo.setHeadicon(UserManager.getInstance().getHeadicon());
            // The own row comes from local device state, not the server: battery, network type and
            // the last known location.
            myInfo.setBattery(DeviceUtil.getBattery(context));
            myInfo.setNetwork(DeviceUtil.getNetwork(context));
            myInfo.setLat(LocationHelper.latitude);
            myInfo.setLng(LocationHelper.longitude);
            allPeople.add(myInfo);

            // The local store is wiped so CarePeopleCallback can rewrite the non-user entries from
            // the fresh reply.
            SqliteUtil.getInstance(context).clear();

            // On the non-VIP path the list is fixed to the own row plus an unlock row of item type
            // 2. No server request is made and the method returns early.
            if(!UserManager.getInstance().isIsvip()) {
                //普通用户
                //加解锁按钮
                allPeople.add(new ResMyCarePeople(2));

                //加载自己和解锁按钮
                refreshAdapter(context);

                // Only the own row gets an address here. It is written to index 0, which is that
                // row.
                LocationHelper.regeocode(context, LocationHelper.lastLocation, "", new LocationHelper.RegeocodeListener() {
                    @Override
                    public void onResult(int code, String error, String response) {
                        allPeople.get(0).setPosition(response);
                        refreshAdapter(context);
                    }
                });
                return;
            }

            if (UserManager.getInstance().isLogin()) {
                if(isShowProgress){
                    // A dialog is opened only if none is showing, such as the one loadData opened.
                    // BaseActivity.loadingDialog must already be non-null at this point.
                    if (!BaseActivity.loadingDialog.isShowing()) {
                        BaseActivity.loadingDialog = LoadingDialog.show(context, context.getString(R.string.loading));
                        refreshLayout.setRefreshing(true);
                    }
                }

                // When the reply arrives, the callback appends to allPeople and redraws the list.
                ApiRequest.fetchCarePeople(context, new CarePeopleCallback(this, context));
            }else{
                // Without a login no request is sent, so only the spinner is stopped.
                refreshLayout.setRefreshing(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, getString(R.string.error_exception), Toast.LENGTH_SHORT).show();
        }
    }

    public final void refreshAdapter(Context context){
        // refreshAdapter reads the live box text, so a SearchActivity result filters only after it
        // is placed in searchInput.
        String searchStr = searchInput.getText().toString();

        filteredPeople.clear();
        // Non-VIP users are never filtered, which keeps their unlock row visible.
        if(TextUtils.isEmpty(searchStr) || !UserManager.getInstance().isIsvip()) {
            //不搜索
            filteredPeople.addAll(allPeople);
        }else{
            //搜索
            for (ResMyCarePeople people : allPeople) {
                // The user's own row passes every filter.
                if(people.getIsUser()){
                    filteredPeople.add(people);
                }else{
                    // In exact mode, a search for 5551234 keeps only a person whose phone is
                    // exactly 5551234. Fuzzy mode would also keep 15551234, or a person whose
                    // nickname contains the text.
                    if(fuzzySearch == 0){
                        //精确
                        if(searchStr.equals(people.getPhone()))filteredPeople.add(people);
                    }else{
                        if(people.getPhone().contains(searchStr)) {
                            filteredPeople.add(people);
                        }else {
                            // The nickname check lowercases both sides, while the phone check is a
                            // case-sensitive substring match.
                            if(people.getNickname().toLowerCase().contains(searchStr.toLowerCase())) {
                                filteredPeople.add(people);
                            }
                        }
                    }
                }
            }
        }

        // The first call after a view is created builds the adapter over filteredPeople and wires
        // its listeners; later calls only notify it.
        if (adapter == null) {
            adapter = new CarePeopleAdapter(context, R.layout.item_care_people, filteredPeople);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if(!UserManager.getInstance().isLogin()) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        return;
                    }

                    // The position is checked against filteredPeople, the list being shown, so a
                    // stale tap past its end is ignored.
                    if (filteredPeople.size() > position) {
                        ResMyCarePeople people = filteredPeople.get(position);
                        //类型1为成员，其他为解锁项
                        if (people.getItemType() == 1) {
                            openTrace(people, 0);
                        } else {
                            //点击解锁
                            context.startActivity(new Intent(context, UnlockActivity.class));
                        }
                    }
                }
            });
            // Only these child ids reach the child-click listener below.
            adapter.addChildClickViewIds(R.id.track_12h, R.id.track_24h, R.id.track_48h, R.id.track_7d, R.id.phone, R.id.mark);
            adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(final BaseQuickAdapter adapter, View view, int position) {
                    if(!UserManager.getInstance().isLogin()) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        return;
                    }

                    // Every child button requires VIP; a non-VIP tap opens the unlock screen
                    // instead.
                    if(!UserManager.getInstance().isIsvip()) {
                        //点击解锁
                        startActivity(new Intent(getActivity(), UnlockActivity.class));
                        return;
                    }

                    if (filteredPeople.size() > position) {
                        ResMyCarePeople people = filteredPeople.get(position);
                        switch (view.getId()) {
                            case R.id.phone:
                                try {
                                    //拨打电话
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+people.getPhone()));
                                    // Any exception from starting the dialer is only printed.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Trace types 1 to 4 map to the 12h, 24h, 48h and 7d buttons, and each
                            // logs an analytics event first.
                            case R.id.track_12h:
                                MobclickAgent.onEventObject(getActivity(), "ad_12h", AnalyticsHelper.buildParams("ad_12h"));
                                openTrace(people, 1);
                                break;
                            case R.id.track_24h:
                                MobclickAgent.onEventObject(getActivity(), "ad_24h", AnalyticsHelper.buildParams("ad_24h"));
                                openTrace(people, 2);
                                break;
                            case R.id.track_48h:
                                MobclickAgent.onEventObject(getActivity(), "ad_48h", AnalyticsHelper.buildParams("ad_48h"));
                                openTrace(people, 3);
                                break;
                            case R.id.track_7d:
                                MobclickAgent.onEventObject(getActivity(), "ad_7d", AnalyticsHelper.buildParams("ad_7d"));
                                openTrace(people, 4);
                                break;
                            case R.id.mark:
                                setSpecialCare(context, people);
                                break;
                        }
                    }
                }
            });

            // The pull-to-refresh listener is installed each time the adapter is created, which is
            // once per view.
            setupRefresh(context);

            // The layout manager and the adapter are attached only on creation; later calls reuse
            // them.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
        } else {
            //刷新
            adapter.notifyDataSetChanged();
        }
    }

    public final void setupRefresh(final Context context) {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads with progress shown.
                loadData(context, true);
            }
        });
    }

    public void loadData(final Context context, final boolean isShowProgress) {
        Log.e("MyCarePeopleFragment: ", LocationService.latitude+","+LocationService.longitude);
        Log.e("MyCarePeopleFragment: ", "请求我关心的人");

        // A latitude of exactly 0 is taken to mean there is no fix yet, so location updates are
        // started.
        if(LocationHelper.latitude==0) {
            LocationHelper.startLocation(true);
        }

        // When logged out, the profile fetch is skipped and loadCarePeople builds the local rows
        // directly.
        if(!UserManager.getInstance().isLogin()){
            refreshLayout.setRefreshing(false);

            loadCarePeople(context, isShowProgress);
            return;
        }

        // No dialog is shown while the fragment is hidden, even when progress was requested.
        if(!isHidden() && isShowProgress){
            BaseActivity.loadingDialog = LoadingDialog.show(context, context.getString(R.string.loading));
        }

        ApiRequest.fetchUser(context, new ApiRequest.ResultCallback() {
            @Override
            public void onResult(int errcode, String errmsg, String response) {
                // The dialog is dismissed before parsing; loadCarePeople may open a new one for
                // the list request.
                LoadingDialog.dismiss(BaseActivity.loadingDialog);
                refreshLayout.setRefreshing(false);

                if (errcode != 0) {
                    Log.e("MyCarePeopleFragment:", "loadData.getUserInfo" + getString(R.string.error_exception) + errmsg + "," + response);
                    Toast.makeText(context, getString(R.string.error_exception) + "," + errmsg, Toast.LENGTH_SHORT).show();
                } else {
                    ResUser user = JSON.parseObject(response, ResUser.class);

                    // The profile must be stored before loadCarePeople runs, because it reads the
                    // login state, VIP flag, nickname and avatar from UserManager.
                    UserManager.getInstance().setUserManagerFromResUser(user);

                    loadCarePeople(context, isShowProgress);
                    // The event is posted after the list load has started, telling other
                    // subscribers the profile changed.
                    EventBus.getDefault().post(new MessageEvent("eb_user_info"));
                }
            }
        });

    }
}
