/*
 * Lists the user's place reminders from the server's geofence_list endpoint and routes both adding
 * and editing to RemindCoordinateEditActivity. The reminders list is the adapter's own backing
 * list, so loadReminders refills it in place and notifies the adapter rather than building a new
 * list. The add button and row taps both go through openEdit with request code 1, and
 * onActivityResult reloads only when that code comes back with RESULT_OK. A loading dialog is
 * shown before each request and dismissed in both the success and the failure callback.
 */
package com.bridatro.guarda.ui.UserCenter.MyRemindCoordinate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;
import com.bridatro.guarda.model.response.ResRemindCoordinate;
import com.bridatro.guarda.util.ApiRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import unnamed.LoadingDialog;
import unnamed.RequestCallback;

/**
 * The user's place reminders. Add opens RemindCoordinateEditActivity for a new one, a tap opens it
 * on that reminder; a RESULT_OK back reloads the list.
 */
public class RemindCoordinateListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing list handed to the adapter below; it must be changed in place with clear and addAll,
     * since assigning a new list to this field would leave the adapter reading the old one.
     */
    public List<ResRemindCoordinate> reminders = new ArrayList<>();
    public BaseQuickAdapter<ResRemindCoordinate, BaseViewHolder> adapter;
    public View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_coordinate_list);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.addButton).setOnClickListener(this);
        emptyView = findViewById(R.id.emptyText);
        adapter = new BaseQuickAdapter<ResRemindCoordinate, BaseViewHolder>(R.layout.item_remind_coordinate, reminders) {
            @Override
            protected void convert(BaseViewHolder holder, ResRemindCoordinate item) {
                holder.setText(R.id.tv_remind_title, item.getTitle());
                holder.setText(R.id.tv_remind_address, item.getAddress());
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> a, View view, int position) {
                // Indexing reminders by the adapter position is valid because the adapter was
                // built over this same list.
                openEdit(reminders.get(position));
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // First load; later loads come only from onActivityResult.
        loadReminders();
    }

    public final void loadReminders() {
        loadingDialog = LoadingDialog.show(this, getString(R.string.common_loading));
        // The scheme and host of this URL are swapped for the configured server inside HttpClient.
        // Null params means no query string, and response is the envelope's data, read here as a
        // JSON array of reminders.
        ApiRequest.getWithParams(this, "https://api.example/api/v2/track/geofence_list", null, new RequestCallback() {
            @Override
            public void onSuccess(int code, String response) {
                LoadingDialog.dismiss(loadingDialog);
                // Clearing before adding replaces the whole list, so a reload never duplicates
                // rows.
                reminders.clear();
                reminders.addAll(JSON.parseArray(response, ResRemindCoordinate.class));
                adapter.notifyDataSetChanged();
                // The empty text is updated only after a successful load; on failure the list and
                // the empty view keep their previous state.
                emptyView.setVisibility(reminders.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int code, String errmsg, String response) {
                LoadingDialog.dismiss(loadingDialog);
                Toast.makeText(RemindCoordinateListActivity.this, errmsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** model null = a new reminder. */
    public final void openEdit(ResRemindCoordinate model) {
        Intent intent = new Intent(this, RemindCoordinateEditActivity.class);
        Bundle bundle = new Bundle();
        // The edit screen reads isEdit to tell a new reminder (false, no model extra) from an
        // existing one (true, with the model passed as a Parcelable).
        bundle.putBoolean("isEdit", model != null);
        if (model != null) {
            bundle.putParcelable("model", model);
        }
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of or cancelling the edit screen returns a different result code, so no
        // reload happens.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadReminders();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.addButton:
                openEdit(null);
                break;
        }
    }
}
