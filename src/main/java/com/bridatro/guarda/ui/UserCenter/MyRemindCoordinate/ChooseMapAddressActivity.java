/*
 * Lets the user pick a place on a map. Each time the camera settles, places near the map centre
 * are listed, and the tapped one is returned to the caller. Camera stops restart a one-second
 * Timer. When it fires, searchNearby runs a 5-result, 200-metre place search, and onPoiSearched
 * fills models, which is shared with the adapter. The caller's name and address pre-mark a
 * matching row. Submit returns the tapped row only if one was chosen. Back returns nothing. The
 * map view's lifecycle calls are forwarded from the activity's own.
 */
package com.bridatro.guarda.ui.UserCenter.MyRemindCoordinate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;
import com.bridatro.guarda.model.ChooseAddressModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ChooseAddressAdapter;
import unnamed.DateUtils;
import unnamed.DefaultLocation;
import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * 地址选择
 */

public class ChooseMapAddressActivity extends BaseActivity implements View.OnClickListener, AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener {

    public RecyclerView recyclerView;
    public ChooseAddressAdapter adapter;
    public AMap aMap;
    public MapView mapView;
    /**
     * The debounce timer for camera stops. It is replaced on each stop and cancelled in onDestroy.
     */
    public Timer timer = null;
    public TimerTask timerTask = null;
    /**
     * The caller's current description; with address, it pre-marks a place whose title and snippet
     * both match.
     */
    public String name;
    public String address;
    /**
     * The caller's coordinates. They decide where the camera starts and where p2Btn moves it.
     */
    public double lng;
    public double lat;
    /**
     * The tapped row. It is null until a tap and reset by every successful search. Submit returns
     * nothing while it is null.
     */
    public ChooseAddressModel selectedModel = null;
    /**
     * Reset to 1 on each search, so only the first page of results is ever requested.
     */
    public int pageNum = 0;
    public PoiSearch poiSearch;
    public LatLonPoint searchCenter;
    public List<ChooseAddressModel> models = new ArrayList<>();
    /**
     * Kept so onPoiSearched can accept only the result of the latest query.
     */
    public PoiSearch.Query query;

    public SwipeRefreshLayout refreshLayout;

    /**
     * The first call builds the adapter, its click listener and a header row. Later calls clear
     * the highlighted position and refresh, since a new result set makes the old position
     * meaningless.
     */
    public final void bindAdapter(){
        if(adapter == null){
            adapter = new ChooseAddressAdapter(models);
            adapter.holdContextWeakly(ChooseMapAddressActivity.this);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    if(position < models.size()){
                        // Only the tapped row is remembered here; submit reads it from
                        // selectedModel.
                        selectedModel = models.get(position);
                        ChooseMapAddressActivity.this.adapter.setSelectedPosition(position);
                        ChooseMapAddressActivity.this.adapter.notifyDataSetChanged();

                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(ChooseMapAddressActivity.this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            // Inflated with the RecyclerView as parent for layout params but not attached, so the
            // adapter owns it. It is added once, in the first branch only.
            View headerView = getLayoutInflater().inflate(R.layout.layout_choose_address_header, recyclerView, false);
            this.adapter.addHeaderView(headerView);
        }else{
            adapter.setSelectedPosition(-1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Searches around the current camera target with empty keyword, type and city strings. It asks
     * for 5 results in a 200-metre circle sorted by distance. The result arrives in onPoiSearched
     * through the listener set here.
     */
    public final void searchNearby(){
        LatLng target = aMap.getCameraPosition().target;
        searchCenter = new LatLonPoint(target.latitude, target.longitude);
        pageNum = 1;
        query = new PoiSearch.Query("", "", "");
        query.setPageSize(5);
        query.setPageNum(pageNum);
        if (searchCenter != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(searchCenter, 200, true);
            poiSearch.setBound(searchBound);
            poiSearch.searchPOIAsyn();
        }
    }

    /**
     * An anchor of (0.5, 0.5) centres the icon on the point. onCreate calls this once, for the
     * default location.
     */
    public final void addMarker(double lat, double lng){
        LatLng latLng = new LatLng(lat, lng);
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng).anchor(0.5f, 0.5f);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.anchor));
        markerOptions.icon(des);
        aMap.addMarker(markerOptions);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rcode) {
        // The spinner stops whatever the outcome.
        refreshLayout.setRefreshing(false);
        if(rcode == AMapException.CODE_AMAP_SUCCESS){
            // On success the list and selection are reset before the result is checked. Then only
            // pois from a result whose query equals the latest query are added.
            models.clear();
            selectedModel = null;
            if (poiResult != null && poiResult.getQuery() != null) {
                if (poiResult.getQuery().equals(query)) {
                    ArrayList<PoiItem> pois = poiResult.getPois();
                    if (pois != null) {
                        for (PoiItem poi : pois) {
                            ChooseAddressModel model = new ChooseAddressModel();
                            // The row title comes from the place's toString and the subtitle from
                            // its snippet.
                            model.title = poi.toString();
                            model.subtitle = poi.getSnippet();
                            model.lng = poi.getLatLonPoint().getLongitude();
                            model.lat = poi.getLatLonPoint().getLatitude();
                            // Example: if the caller passed name "X" and address "Y", a place
                            // titled "X" with snippet "Y" starts ticked.
                            if(model.title.equals(name) && model.subtitle.equals(address)){
                                model.isSelected = true;
                            }else{
                                model.isSelected = false;
                            }
                            models.add(model);
                        }
                    }
                }
            }
            bindAdapter();
        }else{
            // On failure a toast is shown and the list keeps its previous rows.
            Toast.makeText(ChooseMapAddressActivity.this,"查询失败",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Cancelling any pending task means a burst of camera stops leads to one search, one
        // second after the last stop. Example: stops at 0 s and 0.5 s give a single search at 1.5
        // s.
        if (timer!=null){
            timer.cancel();
            timer = null;
            timerTask = null;
        }
        // Search nearby one second after the camera stops moving
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run(){
               // This runs on the Timer's own background thread.
               searchNearby();
            }
        };
        timer.schedule(timerTask,1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_map_address);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The caller must supply an extra "bundle" with name, address, lng and lat;
        // RemindCoordinateEditActivity sends these.
        this.name = bundle.getString("name");
        this.address = bundle.getString("address");
        this.lng = bundle.getDouble("lng");
        this.lat = bundle.getDouble("lat");
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchNearby();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(ChooseMapAddressActivity.this);
        ImageView p2Btn = findViewById(R.id.p2Btn);
        p2Btn.setOnClickListener(ChooseMapAddressActivity.this);
        Button submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(ChooseMapAddressActivity.this);
        mapView = findViewById(R.id.mapView);
        // MapView needs onCreate with the saved state before getMap. The later lifecycle calls are
        // forwarded in onSaveInstanceState, onResume, onPause and onDestroy.
        mapView.onCreate(savedInstanceState);
        if (aMap == null){
            aMap = mapView.getMap();
            // The built-in location and zoom buttons are hidden, and the camera listener is set,
            // so every settled move leads to a search.
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            aMap.setOnCameraChangeListener(this);
        }
        addMarker(DefaultLocation.defaultLat, DefaultLocation.defaultLng);
        LatLng target;
        String defaultName = DateUtils.getResString(this, R.string.not_set);
        // The caller's location is used only when name is not the not_set text and both
        // coordinates are positive. Example: lat 0 makes the camera start at the default location.
        if(!name.equals(defaultName) && lat > 0 && lng > 0){
            target = new LatLng(lat, lng);
        }else{
            target = new LatLng(DefaultLocation.defaultLat, DefaultLocation.defaultLng);
        }
        // A camera position of zoom 18, tilt 0 and bearing 0.
        CameraUpdate update = CameraUpdateFactory
                .newCameraPosition(
                        new CameraPosition(target, 18, 0, 0)
                );
        aMap.moveCamera(update);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.p2Btn:
                // Jumps to zoom 19, then animates to the caller's coordinates.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(19.0f));
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
                break;
            case R.id.submitButton:
                // With no tapped row the activity finishes without setResult, so the caller gets
                // RESULT_CANCELED and ignores it.
                if(selectedModel != null){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // These keys are read by RemindCoordinateEditActivity.applyLocationResult.
                    bundle.putString("title", selectedModel.title);
                    bundle.putString("subtitle", selectedModel.subtitle);
                    bundle.putDouble("lng", selectedModel.lng);
                    bundle.putDouble("lat", selectedModel.lat);
                    intent.putExtra("bundle", bundle);
                    setResult(Activity.RESULT_OK,intent);
                }
                finish();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        // The pending search is cancelled so the timer does not call searchNearby after the map is
        // destroyed.
        if (timer!=null){
            timer.cancel();
            timer = null;
            timerTask = null;
        }
        super.onDestroy();
    }
}
