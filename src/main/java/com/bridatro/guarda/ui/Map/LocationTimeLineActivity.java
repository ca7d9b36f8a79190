/*
 * Shows the location timeline for one id over a start/end range passed in the launching intent.
 * onCreate reads the extras, fills the two time labels, wires the back button and pull-to-refresh,
 * then calls loadTimeline. loadTimeline sends start, end and id as query parameters; on success it
 * refills timeLines from the JSON array and passes the entry count to setupAdapter, which builds
 * the list view once and afterwards only notifies it. Both outcomes close the loading dialog and
 * stop the refresh spinner.
 */
package com.bridatro.guarda.ui.Map;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;
import com.bridatro.guarda.model.response.ResLocationTimeLine;
import com.bridatro.guarda.util.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.LoadingDialog;
import unnamed.RequestCallback;
import unnamed.TimeLineAdapter;

public class LocationTimeLineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing list given to the adapter; it is cleared and refilled in place, so the adapter keeps
     * reading the same list object across reloads.
     */
    public List<ResLocationTimeLine> timeLines = new ArrayList<>();
    public TimeLineAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * The two "Format" strings are only displayed in the labels, while the two "Str" strings are
     * what get sent to the server.
     */
    public String startFormat;
    public String endFormat;
    public String startStr;
    public String endStr;
    public String cid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_timeline);
        Bundle extras = getIntent().getExtras();
        startFormat = extras.getString("startFormat");
        endFormat = extras.getString("endFormat");
        startStr = extras.getString("startStr");
        endStr = extras.getString("endStr");
        cid = extras.getString("cid");
        ((TextView) findViewById(R.id.tv_start_time)).setText(startFormat);
        ((TextView) findViewById(R.id.tv_end_time)).setText(endFormat);
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        refreshLayout = findViewById(R.id.refresh_location_time_line);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTimeline();
            }
        });
        recyclerView = findViewById(R.id.rv_location_time_line);
        // Initial load at creation; every later load comes from a pull-to-refresh.
        loadTimeline();
    }

    public final void loadTimeline() {
        // The dialog is kept in loadingDialog so whichever callback runs can dismiss it.
        loadingDialog = LoadingDialog.show(LocationTimeLineActivity.this, getString(R.string.loading));
        Map<String, String> map = new HashMap<>();
        map.put("start", startStr);
        map.put("end", endStr);
        map.put("frid", cid);
        ApiRequest.getWithParams(this, "https://api.tracker.example/api/v2/track/timeline", map, new RequestCallback() {
            @Override
            public void onSuccess(final int code, final String res) {
                LoadingDialog.dismiss(loadingDialog);
                // Ends the swipe spinner when this load was started by pull-to-refresh.
                refreshLayout.setRefreshing(false);
                List<ResLocationTimeLine> response = JSON.parseArray(res, ResLocationTimeLine.class);
                // Clearing first means an empty reply empties the list rather than leaving stale
                // rows, e.g. 3 old entries and a reply of 0 leave 0 entries and a count of 0.
                timeLines.clear();
                if (response.size() > 0) {
                    timeLines.addAll(response);
                }
                setupAdapter(response.size());
            }

            @Override
            public void onFailure(final int code, final String msg, final String response) {
                LoadingDialog.dismiss(loadingDialog);
                // On failure timeLines and the adapter are left untouched, so the previous entries
                // stay on screen.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    public final void setupAdapter(int count) {
        // The first successful load creates the adapter and layout manager; later loads reuse the
        // adapter and only refresh it with the new count.
        if (adapter == null) {
            adapter = new TimeLineAdapter(timeLines);
            adapter.setCount(count);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setCount(count);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so other ids fall through to the default
        // branch.
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
