/*
 * Shows the signed-in user and their care contacts as markers on an AMap map, lets the user look
 * up a phone number, and opens a trace screen for a chosen person. onViewCreated sets up the map,
 * the horizontal people strip and the buttons. loadFriends fills displayList and the friends
 * cache. A 15-second timer started in onResume calls loadGeofence, which rebuilds carePeople and
 * redraws every marker through drawMarkers and drawPersonMarker. A phone search runs
 * searchByPhone, then handleLookForResult, then showTargetMarker, then TraceOptionDialog, whose
 * callback onTraceAction chooses a screen by VIP status and friendship; list taps, self or friend
 * marker taps and that callback can reach startTrace. selfPerson, lookForResult, myLocation and
 * targetMarker are shared by all these paths.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.bridatro.guarda.R;
import com.bridatro.guarda.model.FriendsListManager;
import com.bridatro.guarda.model.MessageEvent;
import com.bridatro.guarda.model.UserManager;
import com.bridatro.guarda.model.response.ResMyCarePeople;
import com.bridatro.guarda.model.response.ResRegeocode;
import com.bridatro.guarda.model.response.ResTraceLookFor;
import com.bridatro.guarda.model.response.ResTrackPosition;
import com.bridatro.guarda.ui.FindMainActivity;
import com.bridatro.guarda.ui.Login.LoginActivity;
import com.bridatro.guarda.ui.Map.TraceActivity;
import com.bridatro.guarda.ui.MyCarePeople.AddMyCarePeopleActivity;
import com.bridatro.guarda.ui.UserCenter.UnlockActivity;
import com.bridatro.guarda.util.ApiRequest;
import com.bridatro.guarda.util.GeocodeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own marker-click, trace-dialog and map-type-dialog listener, so those callbacks
 * read and write the same fields below.
 */
public class CarePeopleMapFragment extends Fragment implements AMap.OnMarkerClickListener, TraceOptionDialog.OnTraceActionListener, MapTypeDialog.OnMapTypeListener {
    /**
     * Backs the horizontal list. Before the first friends load it holds only the self person;
     * afterwards index 0 is the placeholder, index 1 is self, and friends follow.
     */
    public List<ResMyCarePeople> displayList = new ArrayList<>();
    /**
     * People drawn as map markers: the self person first, then the geofence response. Each timer
     * tick replaces the whole list.
     */
    public List<ResMyCarePeople> carePeople = new ArrayList<>();

    public MapView mapView;
    /**
     * Last fix reported by the map. It is null until the first fix; drawPersonMarker reads it for
     * the self person.
     */
    public Location myLocation;
    /**
     * Lets the camera center on the user once, at the first fix that arrives while the fragment is
     * visible.
     */
    public boolean firstLocation = true;
    public AMap map;
    public Marker selfMarker = null;
    /**
     * The single phone-search marker. Its object holds either the user's cid or the result's frid.
     */
    public Marker targetMarker = null;
    public RecyclerView peopleRecycler;
    public PeopleAdapter peopleAdapter;
    public EditText phoneInput;
    /**
     * A one-shot flag. It is cleared only when a friends load finds the list hidden and shows it,
     * so later loads leave the user's own toggle alone.
     */
    public boolean listShown = true;
    /**
     * Created lazily in startRefreshTimer and set back to null in stopRefreshTimer. A cancelled
     * Timer cannot be scheduled again, so the next resume needs a new one.
     */
    public Timer refreshTimer;
    public FindMainActivity mainActivity;
    public ResMyCarePeople selfPerson;
    /**
     * Holds the last phone-search response. It is null before any search and while a search is
     * pending.
     */
    public ResTraceLookFor lookForResult;
    /**
     * Set from outside through setContext. Glide, the trace loading dialog and the analytics call
     * use it instead of getActivity().
     */
    public Context context;

    @Override
    public boolean onMarkerClick(final Marker marker) {
        ResMyCarePeople person;
        String cid = (String) marker.getObject();
        if (cid.equals(selfPerson.getCid())) {
            person = selfPerson;
        } else {
            person = FriendsListManager.getInstance().getFriendsMap().get(cid);
        }
        if (person != null) {
            startTrace(person);
        } else {
            // A search-result marker whose frid is not in the friends map falls back to the same
            // action as the trace dialog. That action reads lookForResult, so it must still hold
            // that search; while a new search is pending it is null and the tap does nothing.
            if (targetMarker != null && lookForResult != null && marker.getId().equals(targetMarker.getId())) {
                onTraceAction();
            }
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startRefreshTimer reads currentTab from this activity, so the fragment is expected to
        // live inside FindMainActivity.
        mainActivity = (FindMainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = view.findViewById(R.id.map);
        // The MapView lifecycle is forwarded by hand: onCreate here, then onResume, onPause and
        // onDestroy in the matching fragment callbacks.
        mapView.onCreate(savedInstanceState);
        // The map and its click listener are taken once per map view, so the listener is never
        // registered twice, and a recreated view draws on its own map.
        if (map != mapView.getMap()) {
            map = mapView.getMap();
            map.setOnMarkerClickListener(this);
        }
        // On a first creation selfPerson is still null at this point, so refreshSelfMarker draws
        // nothing here even when a fix exists. The self marker appears later, through
        // updateLocation.
        myLocation = map.getMyLocation();
        refreshSelfMarker(myLocation);
        initMap();
        peopleRecycler = view.findViewById(R.id.rv_person);

        // Until loadFriends succeeds the strip shows only the user. The same cached selfPerson
        // object is later shared with carePeople and the marker lookups.
        displayList.add(buildSelfPerson());

        peopleAdapter = new PeopleAdapter(getActivity(), displayList);
        peopleAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (!UserManager.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // Ignores a position outside displayList.
                if (position < displayList.size()) {
                    ResMyCarePeople people = displayList.get(position);
                    // Appending "" turns a null cid into the text "null", so the equals check
                    // below cannot throw.
                    String cid = people.getCid() + "";
                    if ("-2".equals(cid)) { //占位项，不是真实人员
                        return;
                    }
                    startTrace(people);
                }
            }
        });

        peopleRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        peopleRecycler.setAdapter(peopleAdapter);
        // loadFriends returns at once when logged out. Registration is sticky-aware, so a
        // previously posted "eb_user_info" event is delivered immediately and can trigger a second
        // load.
        loadFriends();
        EventBus.getDefault().register(this);

        ImageView geoModeIv = view.findViewById(R.id.iv_center);
        geoModeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!UserManager.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // The zoom changes at once and the pan is animated. With no fix yet, only the zoom
                // changes.
                map.moveCamera(CameraUpdateFactory.zoomTo(19));
                moveCameraToMyLocation();
            }
        });
        phoneInput = view.findViewById(R.id.et_phone);
        Button lookforBtn = view.findViewById(R.id.btn_lookfor);
        lookforBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserManager.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // Sends the analytics event through the context field, which must be set by then.
                MobclickAgent.onEventObject(context, "ad_search_tel", AnalyticsHelper.buildParams("ad_search_tel"));
                searchByPhone();
            }
        });

        ImageView mapTypeIv = view.findViewById(R.id.iv_cartography);
        mapTypeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserManager.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                showMapTypeDialog();
            }
        });

        ImageView listIv = view.findViewById(R.id.iv_list);
        listIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserManager.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // Flips visibility directly; this toggle never touches listShown.
                if (peopleRecycler.getVisibility() == View.VISIBLE) {
                    peopleRecycler.setVisibility(View.GONE);
                } else {
                    peopleRecycler.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Built once from UserManager and cached; only onMessageEvent clears the cache. The isUser
     * flag makes the marker code use the live fix and makes startTrace leave out the frid.
     */
    public final ResMyCarePeople buildSelfPerson() {
        if (selfPerson == null) {
            selfPerson = new ResMyCarePeople();
            selfPerson.setIsUser(true);
            selfPerson.setNickname(UserManager.getInstance().getNickname());
            selfPerson.setPhone(UserManager.getInstance().getPhone());
            selfPerson.setHeadicon(UserManager.getInstance().getHeadicon());
            selfPerson.setCid(UserManager.getInstance().getCid());
        }
        return selfPerson;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        Log.d("MapFragment", "onResume:startTimerTask ");
        // Polling starts on every resume and stops on every pause, so geofence refreshes run only
        // while the fragment is resumed.
        startRefreshTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        Log.d("MapFragment", "onPause:stopTimerTask ");
        stopRefreshTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated, so a recreated view registers again
        // without a duplicate subscription.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Delivered on the main thread. Events with any other message, or arriving while logged
        // out, are ignored.
        if (TextUtils.equals(messageEvent.getMessage(), "eb_user_info") && UserManager.getInstance().isLogin()) {
            // Dropping the cached self person makes buildSelfPerson reread nickname, phone, avatar
            // and cid from UserManager; it is rebuilt at once, as marker taps and traces read it.
            selfPerson = null;
            buildSelfPerson();
            loadFriends();
        }
    }

    public final void initMap() {
        UiSettings uiSettings = map.getUiSettings();
        // The built-in location button, zoom controls and compass are hidden; the iv_center button
        // handles centering instead.
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        map.setMyLocationEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // A fix arrives every 5000 ms, and each one reaches updateLocation through the listener
        // set below.
        myLocationStyle.interval(5000);
        myLocationStyle.radiusFillColor(Color.argb(10, 0, 0, 180));
        myLocationStyle.strokeWidth(5);
        myLocationStyle.strokeColor(Color.argb(180, 3, 145, 255));
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my_circule_bg));
        myLocationStyle.myLocationType(5);
        myLocationStyle.anchor(0.5f, 0.5f);
        map.setMyLocationStyle(myLocationStyle);
        // Sets only the starting zoom. Centering waits for the first fix in updateLocation.
        map.moveCamera(CameraUpdateFactory.zoomTo(16));
        map.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                updateLocation(location);
            }
        });
    }

    public void loadFriends() {
        // 获取好友列表
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        // Besides rebuilding the strip, the response feeds FriendsListManager, which onMarkerClick
        // and onTraceAction use to resolve cids to people.
        final Context context = getActivity();
        ApiRequest.getWithParams(context, "https://api.example/api/v2/center/friends", null, new RequestCallback() {
            @Override
            public void onSuccess(int code, final String data) {
                List<ResMyCarePeople> list = JSON.parseArray(data, ResMyCarePeople.class);
                // The list is rebuilt rather than merged. For example, 3 friends give 5 items:
                // placeholder at 0, self at 1, friends at 2 to 4.
                displayList.clear();
                displayList.add(createPlaceholderPerson());
                displayList.add(buildSelfPerson()); //自己
                displayList.addAll(list);

                // The friends cache is filled only from this response.
                FriendsListManager.getInstance().addAll(list);
                peopleAdapter.notifyDataSetChanged();
                // Shows a hidden list only on the first load that finds it hidden; the flag then
                // blocks later forced shows.
                if (listShown && peopleRecycler.getVisibility() != View.VISIBLE) { //未显示
                    peopleRecycler.setVisibility(View.VISIBLE);
                    listShown = false;
                }

            }

            @Override
            public void onFailure(int code, String err, String msg) {
                Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The cid "-2" is how the item click recognises this entry and ignores taps on it. It never
     * reaches carePeople, so it never gets a marker.
     */
    public final ResMyCarePeople createPlaceholderPerson() {
        ResMyCarePeople p = new ResMyCarePeople();
        p.setIsUser(false);
        p.setNickname("");
        p.setPhone("");
        p.setCid("-2");
        return p;
    }

    /**
     * Called from the refresh timer. It replaces carePeople with self plus the response and then
     * redraws every marker.
     */
    public final void loadGeofence() {
        final Context context = getActivity();
        ApiRequest.getWithParams(context, "https://api.example/api/v2/center/geofence", null, new RequestCallback() {
            @Override
            public void onSuccess(int code, final String data) {
                List<ResMyCarePeople> list = JSON.parseArray(data, ResMyCarePeople.class);
                carePeople.clear();
                carePeople.add(buildSelfPerson());
                carePeople.addAll(list);
                drawMarkers();
            }

            @Override
            public void onFailure(int code, String err, String msg) {
                // getActivity() returns null once the fragment is detached, so in that case the
                // toast is skipped.
                if (context != null) {
                    Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Does nothing until a fix exists, and keeps the current zoom.
     */
    public void moveCameraToMyLocation() {
        if (myLocation != null) {
            map.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
        }
    }

    public final void searchByPhone() {
        // Cleared before validation, so even an empty-input attempt drops the previous result.
        lookForResult = null;
        // Spaces are removed throughout, not just at the ends. For example, " 12 34 56 " becomes
        // "123456", which is also written back to the field.
        final String phone = phoneInput.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getActivity(), R.string.hint_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        phoneInput.setText(phone);
        if (!UserManager.getInstance().isLogin()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            return;
        }
        final Context context = getActivity();
        // The loading dialog is dismissed in both callbacks.
        final Dialog dialog = LoadingDialog.show(context, context.getString(R.string.please_wait));

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);

        ApiRequest.getWithParams(context, "https://api.example/api/v2/track/lookfor", params, new RequestCallback() {
            @Override
            public void onSuccess(int code, String data) {
                LoadingDialog.dismiss(dialog);
                ResTraceLookFor resTraceLookFor = JSON.parseObject(data, ResTraceLookFor.class);
                handleLookForResult(resTraceLookFor);
            }

            @Override
            public void onFailure(int code, String err, String msg) {
                LoadingDialog.dismiss(dialog);
                Log.e("系统通知失败: ", "" + msg);
                Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The result is stored before any branch runs, and showTargetMarker reads it from the field. A
     * friend with positive coordinates is reverse-geocoded first, so the dialog can show an
     * address.
     */
    public final void handleLookForResult(final ResTraceLookFor resTraceLookFor) {
        lookForResult = resTraceLookFor;
        if (resTraceLookFor.isIs_friend()) {
            List<String> list = new ArrayList<>();
            if (resTraceLookFor.getLat() > 0 && resTraceLookFor.getLng() > 0) {
                // Longitude comes first. For example, lat 31.2 and lng 121.5 give "121.5,31.2".
                list.add(resTraceLookFor.getLng() + "," + resTraceLookFor.getLat());
                GeocodeUtil.regeocode(getActivity(), list, new GeocodeUtil.GeocodeCallback() {
                    @Override
                    public void onResult(int code, String msg, String data) {
                        // On a failed lookup neither the marker nor the trace dialog is shown.
                        if (code != 0) {
                            Toast.makeText(getActivity(), "查询地理位置失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        List<ResRegeocode> regeocodes = JSON.parseArray(data, ResRegeocode.class);
                        if (regeocodes.size() > 0) {
                            String address = regeocodes.get(0).getFormatted_address();
                            lookForResult.setAddress(address);
                        }
                        showTargetMarker();
                    }
                });
            } else {
                // Without a position, a fixed notice is stored in the address, and the dialog
                // shows that notice in place of an address.
                lookForResult.setAddress("该好友暂无位置信息，无法查看轨迹");
                showTargetMarker();
            }

        } else {
            showTargetMarker();
        }
    }

    public final void showTargetMarker() {
        // Removes the previous search marker so that only one exists at a time.
        if (targetMarker != null) {
            targetMarker.remove();
            targetMarker = null;
        }

        // A coordinate of 0 or below counts as no position; no marker is drawn, but the dialog
        // below still opens.
        if (lookForResult.getLat() > 0 && lookForResult.getLng() > 0) {
            LatLng latLng;
            // When the searched phone is the user's own, the marker goes at the live device fix
            // rather than the server position (while there is no fix yet, at the server position).
            // Its object becomes the user's cid, so a click resolves to selfPerson.
            if (UserManager.getInstance().getPhone().equals(lookForResult.getPhone()) && myLocation != null) {
                latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            } else {
                latLng = new LatLng(lookForResult.getLat(), lookForResult.getLng());
            }
            MarkerOptions option = new MarkerOptions();
            option.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.marker_attention)).position(latLng);
            targetMarker = map.addMarker(option);
            if (UserManager.getInstance().getPhone().equals(lookForResult.getPhone())) {
                targetMarker.setObject(UserManager.getInstance().getCid());
            } else {
                // Other results store the frid. For a non-friend the friends-cache lookup in
                // onMarkerClick fails, and the tap falls through to onTraceAction.
                targetMarker.setObject(lookForResult.getFrid());
            }
            // Friends are shown at street zoom 19 and others at 12. Either way the camera pans to
            // the server coordinates, even when the marker sits at the live fix.
            if (lookForResult.isIs_friend()) {
                map.moveCamera(CameraUpdateFactory.zoomTo(19));
                map.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(lookForResult.getLat(), lookForResult.getLng())));
            } else {
                map.moveCamera(CameraUpdateFactory.zoomTo(12));
                map.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(lookForResult.getLat(), lookForResult.getLng())));
            }
        }

        // The marker and camera have already used the raw coordinates. Only the copy handed to the
        // dialog is replaced by the results of DateUtils.round with 5 digits.
        double lat = DateUtils.round(lookForResult.getLat(), 5);
        double lng = DateUtils.round(lookForResult.getLng(), 5);
        lookForResult.setLat(lat);
        lookForResult.setLng(lng);
        TraceOptionDialog traceOptionDialog = new TraceOptionDialog(getActivity());
        traceOptionDialog.setOnTraceActionListener(this);
        traceOptionDialog.setLookForResult(lookForResult);
        traceOptionDialog.show();

    }

    public final void showMapTypeDialog() {
        MapTypeDialog mapTypeDialog = new MapTypeDialog(getActivity());
        mapTypeDialog.setOnMapTypeListener(this);
        // The chosen option comes back through onMapTypeSelected.
        mapTypeDialog.show();
    }

    public void startRefreshTimer() {
        // Polling is skipped unless the activity's currentTab is 2.
        if (mainActivity.currentTab != 2) {
            Log.d("MapFragment", "非地图Fragment不启动startTimerTask: ");
            return;
        }

        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        // The first run is immediate (delay 0) and repeats every 15000 ms on the Timer's own
        // background thread.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d("MapFragment", "startTimerTask: ");
                if (UserManager.getInstance().isLogin()) {
                    loadGeofence();
                }
            }
        }, 0, 15000);
    }

    public void stopRefreshTimer() {
        if (refreshTimer != null) {
            Log.d("MapFragment", "stopTimerTask: ");
            // cancel drops all scheduled tasks.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public final void refreshSelfMarker(Location location) {
        // A null fix leaves the existing self marker in place.
        if (location == null) {
            return;
        }
        if (selfMarker != null) {
            selfMarker.remove();
            selfMarker = null;

        }
        // Checks the field rather than the parameter; updateLocation stores the same fix before
        // calling here. With an avatar the new marker appears only after the image loads.
        if (myLocation != null && myLocation.getLatitude() > 0 && myLocation.getLongitude() > 0 && selfPerson != null) {
            drawPersonMarker(selfPerson);
        }
    }

    @Override
    public void onTraceAction() {

        // Reads lookForResult, so a search must have completed. The four branches cover each
        // combination of VIP status and friendship. Only a VIP with a friend reaches startTrace,
        // and only if that friend is the user or is in the friends cache.
        if (UserManager.getInstance().isIsvip() && lookForResult.isIs_friend()) { //VIP已有好友
            if (lookForResult.getPhone().equals(UserManager.getInstance().getPhone())) {
                startTrace(selfPerson);
            } else {
                ResMyCarePeople person = FriendsListManager.getInstance().getFriendsMap().get(lookForResult.getFrid());
                if (person != null) {
                    startTrace(person);
                } else {
                    Toast.makeText(getActivity(), getText(R.string.tip_friend_not_yet), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (!UserManager.getInstance().isIsvip() && lookForResult.isIs_friend()) {//非VIP已有好友
            Intent intent = new Intent(getActivity(), UnlockActivity.class);
            startActivity(intent);
        } else if (!UserManager.getInstance().isIsvip() && !lookForResult.isIs_friend()) { //非会员 无好友
            Intent intent = new Intent(getActivity(), UnlockActivity.class);
            startActivity(intent);
        } else if (UserManager.getInstance().isIsvip() && !lookForResult.isIs_friend()) {//会员  无好友
            Intent intent = new Intent(getActivity(), AddMyCarePeopleActivity.class);
            // The searched phone is handed to the add screen.
            intent.putExtra("phone", lookForResult.getPhone());
            startActivity(intent);
        }
    }

    public final void drawMarkers() {
        // Guards against a timer tick before the map is set up.
        if (map == null) {
            return;
        }
        // clear() removes every marker, including selfMarker. The search marker is redrawn from
        // its saved options, with its cid, and stays the tracked one, so a geofence refresh does
        // not wipe the search result.
        map.clear();
        if (targetMarker != null) {
            Object target = targetMarker.getObject();
            targetMarker = map.addMarker(targetMarker.getOptions());
            targetMarker.setObject(target);
        }

        // When logged out, only the restored search marker stays on the map.
        if (!UserManager.getInstance().isLogin()) {
            return;
        }

        for (ResMyCarePeople person : carePeople) {
            if (person.getIsUser()) { //自己的位置使用当前定位
                // The self person is placed by the live fix and ignores the geofence coordinates.
                // Anyone without positive coordinates is left off the map.
                if (myLocation != null && myLocation.getLatitude() > 0 && myLocation.getLongitude() > 0) {
                    drawPersonMarker(person);
                }
            } else {
                if (person.getLat() > 0 && person.getLng() > 0) {
                    drawPersonMarker(person);
                }
            }
        }
    }

    public final void drawPersonMarker(final ResMyCarePeople person) {
        // An empty nickname falls back to the phone number as the label.
        final String name = TextUtils.isEmpty(person.getNickname()) ? person.getPhone() : person.getNickname();
        // For the self person myLocation is read without a null check, so callers check it first,
        // as drawMarkers and refreshSelfMarker do.
        final double lat = person.getIsUser() ? myLocation.getLatitude() : person.getLat();
        final double lng = person.getIsUser() ? myLocation.getLongitude() : person.getLng();
        final String avatar = person.getHeadicon();
        // The self marker takes its cid from UserManager, so onMarkerClick matches it to
        // selfPerson.
        final String cid = person.getIsUser() ? UserManager.getInstance().getCid() : person.getCid();

        // Inflated without a parent; fromView then captures the label and avatar as the marker's
        // bitmap.
        final View mergeView = getLayoutInflater().inflate(R.layout.map_marker_head, null);
        final TextView nameTv = mergeView.findViewById(R.id.name_tv);
        final ImageView avatarIv = mergeView.findViewById(R.id.avatar_iv);
        nameTv.setText(name);
        // With no avatar URL the marker is added at once.
        if (TextUtils.isEmpty(avatar)) { //如果没有头像，直接绘制
            MarkerOptions markerOption = new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .draggable(false)
                    .icon(BitmapDescriptorFactory.fromView(mergeView));
            Marker marker = map.addMarker(markerOption);
            marker.setObject(cid);
            if (person.getIsUser()) {
                selfMarker = marker;
            }

        } else {
            // With an avatar URL the marker is added only in onResourceReady, after the image is
            // set into the view.
            Glide.with(context).load(avatar).placeholder(R.drawable.head_icon).error(R.drawable.default_head).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    avatarIv.setImageDrawable(resource);

                    MarkerOptions markerOption = new MarkerOptions()
                            .position(new LatLng(lat, lng))
                            .draggable(false)
                            .icon(BitmapDescriptorFactory.fromView(mergeView));

                    Marker marker = map.addMarker(markerOption);
                    marker.setObject(cid);
                    if (person.getIsUser()) {
                        selfMarker = marker;
                    }
                }
            });
        }

    }

    public final void updateLocation(Location location) {
        // The fix is always stored, even while hidden. Redrawing and the one-time centering happen
        // only while visible, so a fix received off-screen does not use up firstLocation.
        this.myLocation = location;
        if (isVisible()) {
            refreshSelfMarker(location);
            if (firstLocation) {
                firstLocation = false;
                moveCameraToMyLocation();
            }
        }
    }

    public final void startTrace(final ResMyCarePeople person) {
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        // The dialog uses the context field, while the result callbacks use getActivity().
        final Dialog dialog = LoadingDialog.show(context, context.getString(R.string.please_wait));

        Map<String, String> params = new HashMap<>();
        // The self person is requested with no parameters; anyone else is requested by frid set to
        // their cid.
        if (!person.getIsUser()) {
            params.put("frid", person.getCid());
        }
        ApiRequest.fetchPosition(context, params, new RequestCallback() {
            @Override
            public void onSuccess(int code, String data) {
                LoadingDialog.dismiss(dialog);
                Log.d("~~~:", code + "");
                List<ResTrackPosition> trackPositions = JSON.parseArray(data, ResTrackPosition.class);
                // Only the first entry of the response is used. An empty list shows a "not
                // reported" tip instead of opening the trace screen.
                if (trackPositions.size() > 0) {
                    ResTrackPosition resTrackPosition = trackPositions.get(0);
                    Intent intent = new Intent(getActivity(), TraceActivity.class);
                    Bundle bundle = new Bundle();
                    String cid;
                    // For the user an empty cid is sent, and isMe marks the self trace.
                    if (person.getIsUser()) {
                        cid = "";
                    } else {
                        cid = person.getCid();
                    }
                    bundle.putString("cid", cid);
                    bundle.putString("phone", person.getPhone());
                    bundle.putString("nickname", person.getNickname());
                    bundle.putBoolean("isMe", person.getIsUser());
                    bundle.putDouble("lng", resTrackPosition.getLng());
                    bundle.putDouble("lat", resTrackPosition.getLat());
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.tip_not_report), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String err, String msg) {
                LoadingDialog.dismiss(dialog);
                Log.e("~~~:", code + "");
                Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMapTypeSelected(int type) {
        // Dialog choices 0, 1 and 2 become map types 1, 2 and 3; any other value leaves the map
        // unchanged.
        switch (type) {
            case 0:
                map.setMapType(1);
                break;

            case 1:
                map.setMapType(2);
                break;

            case 2:
                map.setMapType(3);
                break;
        }
    }

}
