package com.bridatro.guarda.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.LatLonPoint;
import com.fanjun.keeplive.KeepLive;
import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.ForegroundNotificationClickListener;
import com.fanjun.keeplive.config.KeepLiveService;
import com.bridatro.guarda.CheckPermissionsActivity;
import com.bridatro.guarda.MainApplication;
import com.bridatro.guarda.R;
import com.bridatro.guarda.model.UserManager;
import com.bridatro.guarda.model.response.ResCheckver;
import com.bridatro.guarda.model.response.ResRedPoint;
import com.bridatro.guarda.server.LocationService;
import com.bridatro.guarda.util.ApiRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import unnamed.AnalyticsHelper;
import unnamed.CarePeopleFragment;
import unnamed.CarePeopleMapFragment;
import unnamed.LocationHelper;
import unnamed.MessageFragment;
import unnamed.PreferenceStore;
import unnamed.RequestCallback;
import unnamed.SecondTabFragment;
import unnamed.UserCenterFragment;

import update.UpdateAppUtils;

/**
 * Hosts five bottom tabs that share one fragment container. tabIndex is the tab saved across
 * recreation. subIndex is a one-shot sub-tab request for the message tab, and is reset to -1 once
 * it has been used.
 */
public class FindMainActivity extends CheckPermissionsActivity implements View.OnClickListener {
    public Timer timer;
    public LinearLayout tabLayout0, tabLayout1, tabLayout2, tabLayout3, tabLayout4;
    public ImageView tabIcon0, tabIcon1, tabIcon2, tabIcon3, tabIcon4;
    public CarePeopleFragment tabFragment0;
    public SecondTabFragment tabFragment1;
    public MessageFragment tabFragment3;
    public int tabIndex = 0;
    public int currentTab;
    public int subIndex = -1;
    public UserCenterFragment tabFragment4;
    public CarePeopleMapFragment mapFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_main);
        initViews();
        Intent intent = getIntent();
        // Without an "index" extra the activity opens on tab 2, the map tab. subIndex defaults to
        // 0, not -1, so a plain launch still asks the message tab to select its first sub tab the
        // first time it is shown.
        int showTabIndex = intent.getIntExtra("index", 2);
        subIndex = intent.getIntExtra("subIndex", 0);
        // A saved state wins over the launching intent, so recreation keeps the tab the user was
        // on.
        if (savedInstanceState != null) {
            tabIndex = savedInstanceState.getInt("showTabIndex");
        } else {
            tabIndex = showTabIndex;
        }
        switchTab(tabIndex);
        //注册广播，监听定位信息变化
        IntentFilter filter = new IntentFilter();
        filter.addAction("my_location_change_action");
        // This must stay paired with unregisterReceiver in onDestroy. Unregistering a receiver
        // that was never registered throws IllegalArgumentException. Not exported: only this
        // app's own LocationService may send the location.
        this.registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        UpdateAppUtils.init(this);
        startKeepLive();
    }

    /**
     * 保持后台不被系统kill掉
     */
    public final void startKeepLive() {
        ForegroundNotification foregroundNotification = new ForegroundNotification("正在保护你的安全", "关闭会导致位置丢失，请谨慎操作", getApplicationInfo().icon, new ForegroundNotificationClickListener() {
            @Override
            public void foregroundNotificationClick(Context context, Intent intent) {
                // The incoming intent is reused and retargeted at this activity.
                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from outside any
                // activity task.
                intent.setClass(MainApplication.getAppContext(), FindMainActivity.class);//用于点击后点到你要展示的页面
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        KeepLive.startWork(MainApplication.getInstance(), KeepLive.RunMode.ENERGY, foregroundNotification, new KeepLiveService() {
            @Override
            public void onWorking() {
                Log.d("keeplive", "KeepLive=======onWorking======");
                // Each onWorking callback calls startService again. For a service that is already
                // running, that only delivers another onStartCommand, so no second instance is
                // created.
                Intent intentService = new Intent(getApplicationContext(), LocationService.class);
                startService(intentService);
            }

            @Override
            public void onStop() {
                Log.d("keeplive", "KeepLive=======onStop======");
            }
        });
    }

    public final void initViews() {
        tabIcon0 = findViewById(R.id.icon0);
        tabIcon1 = findViewById(R.id.icon1);
        tabIcon2 = findViewById(R.id.icon2);
        tabIcon3 = findViewById(R.id.icon3);
        tabIcon4 = findViewById(R.id.icon4);
        tabLayout0 = findViewById(R.id.tab_layout0);
        tabLayout1 = findViewById(R.id.tab_layout1);
        tabLayout2 = findViewById(R.id.tab_layout2);
        tabLayout3 = findViewById(R.id.tab_layout3);
        tabLayout4 = findViewById(R.id.tab_layout4);
        tabLayout0.setOnClickListener(this);
        tabLayout1.setOnClickListener(this);
        tabLayout2.setOnClickListener(this);
        tabLayout3.setOnClickListener(this);
        tabLayout4.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Red-point polling runs only while the activity is in the foreground.
        startTimerTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels and drops the timer, so the next onResume builds a fresh Timer.
        stopTimerTask();
    }

    /**
     * Tabs that were never opened still have null fields and are skipped.
     */
    public void hideAllFragments(FragmentTransaction fragmentTransaction) {
        if (tabFragment0 != null) {
            fragmentTransaction.hide(tabFragment0);
        }
        if (tabFragment1 != null) {
            fragmentTransaction.hide(tabFragment1);
        }
        if (mapFragment != null) {
            fragmentTransaction.hide(mapFragment);
        }
        if (tabFragment3 != null) {
            fragmentTransaction.hide(tabFragment3);
        }
        if (tabFragment4 != null) {
            fragmentTransaction.hide(tabFragment4);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_layout0:
                switchTab(0);
                // switchTab never writes tabIndex, so any caller whose choice should survive
                // onSaveInstanceState must assign tabIndex itself.
                tabIndex = 0;
                break;
            case R.id.tab_layout1:
                switchTab(1);
                tabIndex = 1;
                break;
            case R.id.tab_layout2:
                switchTab(2);
                tabIndex = 2;
                break;
            case R.id.tab_layout3:
                switchTab(3);
                tabIndex = 3;
                break;
            case R.id.tab_layout4:
                switchTab(4);
                tabIndex = 4;
                break;
            default:
                break;
        }
    }

    public void switchTab(int index) {
        Bundle bundle;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        hideAllFragments(fragmentTransaction);
        currentTab = index;
        tabIcon0.setSelected(index == 0);
        tabIcon1.setSelected(index == 1);
        tabIcon2.setSelected(index == 2);
        tabIcon3.setSelected(index == 3);
        tabIcon4.setSelected(index == 4);
        // Leaving the map tab stops its refresh timer. If the people list was visible, listShown
        // records that before the list is hidden.
        if (index != 2 && mapFragment != null) {
            Log.e("MapFragment", "select:" + "stopTimerTask ");
            mapFragment.stopRefreshTimer();
            if (mapFragment.peopleRecycler.getVisibility() == View.VISIBLE) {
                mapFragment.listShown = true;
                mapFragment.peopleRecycler.setVisibility(View.GONE);
            }
        }
        // A latitude of exactly 0 is taken as "no fix yet". A locate request is flagged and the
        // home list reloads 5 s later. Every tab switch made without a fix schedules another such
        // reload.
        if (LocationHelper.latitude == 0) {//未定位
            LocationHelper.setLocateRequested(true);
            new Handler().postDelayed(() -> reloadHomeFragment(), 5000);
        }
        switch (index) {
            case 0:
                // Each tab fragment uses its class simple name as its tag. A new instance is
                // created and added under that tag only when none is returned for it; otherwise
                // the existing one is reused and its data reloaded.
                tabFragment0 = (CarePeopleFragment) getSupportFragmentManager().findFragmentByTag(CarePeopleFragment.class.getSimpleName());
                if (tabFragment0 != null) {
                    fragmentTransaction.show(tabFragment0);
                    tabFragment0.loadCarePeople(this, false);
                } else {
                    tabFragment0 = new CarePeopleFragment();
                    fragmentTransaction.add(R.id.fragment_container, tabFragment0, CarePeopleFragment.class.getSimpleName());
                }
                fragmentTransaction.commit();
                break;
            case 1:
                tabFragment1 = (SecondTabFragment) getSupportFragmentManager().findFragmentByTag(SecondTabFragment.class.getSimpleName());
                if (tabFragment1 != null) {
                    fragmentTransaction.show(tabFragment1);
                } else {
                    tabFragment1 = new SecondTabFragment();
                    fragmentTransaction.add(R.id.fragment_container, tabFragment1, SecondTabFragment.class.getSimpleName());
                }

                fragmentTransaction.commit();
                break;
            case 2:
                mapFragment = (CarePeopleMapFragment) getSupportFragmentManager().findFragmentByTag(CarePeopleMapFragment.class.getSimpleName());
                if (mapFragment != null) {
                    fragmentTransaction.show(mapFragment);
                    // Only a reused map fragment is recentred, reloaded and has its refresh timer
                    // restarted here; a newly added one is not.
                    mapFragment.moveCameraToMyLocation();
                    mapFragment.loadFriends();
                    Log.e("MapFragment", "select:" + "startTimerTask ");
                    mapFragment.startRefreshTimer();
                } else {
                    mapFragment = new CarePeopleMapFragment();
                    fragmentTransaction.add(R.id.fragment_container, mapFragment, CarePeopleMapFragment.class.getSimpleName());
                }
                // setContext runs for both a reused and a new map fragment.
                mapFragment.setContext(this);
                fragmentTransaction.commit();
                break;
            case 3:
                tabFragment3 = (MessageFragment) getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getSimpleName());
                if (tabFragment3 != null) {
                    fragmentTransaction.show(tabFragment3);
                    // A pending subIndex is applied once and then cleared, so later visits refresh
                    // instead. For a new fragment it is passed as the "subindex" argument, spelled
                    // with a lower-case i, unlike the intent extra.
                    if (subIndex != -1) {
                        tabFragment3.selectSubTab(subIndex);
                        subIndex = -1;
                    } else {
                        tabFragment3.refresh();
                    }
                } else {
                    tabFragment3 = new MessageFragment();
                    if (subIndex != -1) {
                        bundle = new Bundle();
                        bundle.putInt("subindex", subIndex);
                        tabFragment3.setArguments(bundle);
                        subIndex = -1;
                    }
                    fragmentTransaction.add(R.id.fragment_container, tabFragment3, MessageFragment.class.getSimpleName());
                }
                fragmentTransaction.commit();
                // Opening the message tab hides the red dot; the next poll can show it again.
                setRedDotVisible(false);
                break;
            case 4:
                tabFragment4 = (UserCenterFragment) getSupportFragmentManager().findFragmentByTag(UserCenterFragment.class.getSimpleName());
                if (tabFragment4 != null) {
                    fragmentTransaction.show(tabFragment4);
                } else {
                    tabFragment4 = new UserCenterFragment();
                    fragmentTransaction.add(R.id.fragment_container, tabFragment4, UserCenterFragment.class.getSimpleName());
                }

                fragmentTransaction.commit();
                break;
            default:
                break;
        }


    }

    /**
     * Does nothing if tab 0 has never been opened.
     */
    private void reloadHomeFragment() {
        if (tabFragment0 != null) {
            tabFragment0.loadData(FindMainActivity.this, false);
        }
    }

    @Override
    public void onDestroy() {
        if (locationReceiver != null) {
            this.unregisterReceiver(locationReceiver);
        }
        super.onDestroy();
        Log.e("onDestroy: ", "FindMainActivity销毁了");
        if (EventBus.getDefault().isRegistered(this)) {
            Log.e("FindMainActivity: ", "onDestroy:EventBus_注销了");
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses the same defaults as onCreate. tabIndex follows, so recreation keeps this tab.
        int showTabIndex = intent.getIntExtra("index", 2);
        subIndex = intent.getIntExtra("subIndex", 0);
        switchTab(showTabIndex);
        tabIndex = showTabIndex;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Context context = getBaseContext();
        // Only request code 0 with the home tab already created triggers a reload. The 2 s delay
        // leaves time for a location to arrive.
        if (tabFragment0 != null && requestCode == 0) {
            LocationHelper.setLocateRequested(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabFragment0.loadData(context, false);
                }
            }, 2000L);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, where it takes precedence over the intent's "index".
        outState.putInt("showTabIndex", tabIndex);
    }

    /**
     * 显示或隐藏小红点
     */
    public final void setRedDotVisible(boolean visible) {
        // The red dot view sits inside tab 3's layout.
        ImageView redDot = tabLayout3.findViewById(R.id.red_dot);
        if (visible) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
    }

    public BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //对接收到的广播进行处理，再这里执行相应的操作
            if (intent.getAction().equals("my_location_change_action")) {
                //获取广播传过来的值
                String location = intent.getStringExtra("last_location");
                Log.i("Server-Broadcast", location);
                updateUserLatLon(location);
            }
        }
    };

    /**
     * Expects "lon,lat#..." with longitude first. For example, "116.4,39.9#x" gives longitude
     * 116.4 and latitude 39.9, and LatLonPoint takes latitude first. Parse errors are swallowed.
     * Because longitude is assigned first, a failure on the latitude part keeps the new longitude
     * alongside the old latitude.
     */
    public final void updateUserLatLon(String location) {
        try {
            String lngLat = location.split("#")[0];
            String[] loc = lngLat.split(",");
            LocationHelper.longitude = Double.parseDouble(loc[0]);
            LocationHelper.latitude = Double.parseDouble(loc[1]);
            LocationHelper.userLatLon = new LatLonPoint(LocationHelper.latitude, LocationHelper.longitude);//经纬度转换
            Log.d("updateUserLatLon ", LocationHelper.latitude + "," + LocationHelper.longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查版本
     */
    @Override
    public void onStart() {
        super.onStart();
        // Checked on every onStart. The update prompt appears only when hasnew is 1, and parse
        // errors are swallowed.
        ApiRequest.checkVersion(this, new RequestCallback() {
            @Override
            public void onSuccess(int code, String response) {
                try {
                    ResCheckver ret = JSON.parseObject(response, ResCheckver.class);
                    if (ret.getHasnew() == 1) {
                        AnalyticsHelper.showUpdate(FindMainActivity.this, ret);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String errmsg, String response) {
                Log.e("postFormDataAvatar:", response);
                Toast.makeText(FindMainActivity.this, errmsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 从后台获取该用户所有小红点，用于判断当前是否有好友申请，系统消息，被关爱者定位信息，如果有显示小红点
     */
    public final void loadRedPoint() {
        Context context = getBaseContext();
        ApiRequest.getWithParams(context, "https://api.example/api/v2/center/red_point", null, new RequestCallback() {
            @Override
            public void onSuccess(int code, String response) {
                try {
                    ResRedPoint ret = JSON.parseObject(response, ResRedPoint.class);
                    ResRedPoint.getInstance().setRedPointFromResRedPoint(ret);//赋值给数据模型类

                    // Server counters are compared as text against values stored in
                    // PreferenceStore, which default to "0". Any mismatch shows the dot; for
                    // example, a counter of 3 against a stored "3" counts as a match. The dot is
                    // hidden only when all three match.
                    if (!("" + ResRedPoint.getInstance().getFapply()).equals(PreferenceStore.getInstance().getString("fapply", "0")) ){
                        setRedDotVisible(true);
                    } else if (!("" + ResRedPoint.getInstance().getGeo_msg()).equals(PreferenceStore.getInstance().getString("geo_msg", "0"))) {
                        setRedDotVisible(true);
                    } else if (!("" + ResRedPoint.getInstance().getSys_msg()).equals(PreferenceStore.getInstance().getString("sys_msg", "0"))) {
                        setRedDotVisible(true);

                    } else {
                        setRedDotVisible(false);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("小红点: ", e.getMessage());
                }

            }

            @Override
            public void onFailure(int errCode, String errMsg, String errTrack) {
                Log.e("小红点异常", "" + errTrack);
                Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 定时任务信息刷新,
    public void startTimerTask() {
        if (timer == null) {
            timer = new Timer();
        }
        // A delay of 0 and a period of 60000 ms mean the first poll runs right after resume and
        // then once a minute. Polls run on the Timer's own thread and only while the user is
        // logged in.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("FindMainActivity: ", "startTimerTask");
                if (UserManager.getInstance().isLogin()) {
                    loadRedPoint();// 获取小红点信息
                }
            }
        }, 0L, 60000L);
    }

    public void stopTimerTask() {
        if (timer != null) {
            Log.e("FindMainActivity: ", "stopTimerTask");
            // A cancelled Timer cannot be scheduled again, which is why the field is cleared.
            timer.cancel();
            timer = null;
        }
    }
}
