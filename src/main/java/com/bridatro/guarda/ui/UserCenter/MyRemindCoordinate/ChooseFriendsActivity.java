/*
 * Lets the user tick friends from a list and hands the ticked friend ids back to the screen that
 * opened it. The caller's ids pre-tick rows. loadFriends builds one row model per friend on a
 * worker thread and refills the shared models list on the UI thread. Taps go through toggleItem,
 * and the select-all button goes through toggleSelectAll. Both keep selectedCids, isSelectedAll
 * and the button label in step. Pressing back returns selectedCids as RESULT_OK.
 */
package com.bridatro.guarda.ui.UserCenter.MyRemindCoordinate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;
import com.bridatro.guarda.model.ChooseFriendModel;
import com.bridatro.guarda.model.FriendsListManager;
import com.bridatro.guarda.model.response.ResMyCarePeople;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChooseFriendAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import unnamed.LoadingDialog;

public class ChooseFriendsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the submitButton view. Its label flips between select_all and cancel_all to match
     * isSelectedAll.
     */
    public Button selectAllButton;
    public RecyclerView recyclerView;
    /**
     * Stays null until bindAdapter first runs, which happens after the first load reaches the UI
     * thread.
     */
    public ChooseFriendAdapter adapter;

    /**
     * The ticked ids, in the order they were ticked. They are seeded from the caller's intent,
     * changed by toggleItem and toggleSelectAll, and returned on back. The list outlives reloads,
     * so ticks survive a refresh.
     */
    public ArrayList<String> selectedCids = new ArrayList<>();

    /**
     * This same list instance is given to the adapter, so it is cleared and refilled in place and
     * never replaced.
     */
    public List<ChooseFriendModel> models = new ArrayList<>();

    public SwipeRefreshLayout refreshLayout;

    /**
     * True when every friend is ticked. It picks the button label and the value toggleSelectAll
     * writes to every row next.
     */
    public boolean isSelectedAll = false;
    /**
     * Builds the models from FriendsListManager on a worker thread, and swaps them into the
     * adapter's list on the UI thread. Each model starts ticked only if its cid is already in
     * selectedCids, so the selection survives a pull-to-refresh.
     */
    public final void loadFriends(){
        // The dialog is kept in the inherited loadingDialog field so the UI-thread callback can
        // dismiss it.
        loadingDialog = LoadingDialog.show(ChooseFriendsActivity.this, getString(R.string.common_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rows are built into a local list, so models is only touched once the work is
                // back on the UI thread.
                List<ChooseFriendModel> loaded = new ArrayList<>();
                List<ResMyCarePeople> friends = FriendsListManager.getInstance().getFriends();
                for (ResMyCarePeople friend : friends) {
                    String cid = friend.getCid();
                    ChooseFriendModel model = new ChooseFriendModel();
                    model.cid = friend.getCid();
                    model.nickname = friend.getNickname();
                    model.phone = friend.getPhone();
                    model.headicon = friend.getHeadicon();
                    // For example, with selectedCids ["a"] and friends a and b, row a starts
                    // ticked and row b does not.
                    if(selectedCids.contains(cid)){
                        model.isSelected = true;
                    }else{
                        model.isSelected = false;
                    }
                    loaded.add(model);
                }
                // Refilling the adapter's list, rebinding, dismissing the dialog and stopping the
                // spinner touch views, so they run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        models.clear();
                        models.addAll(loaded);
                        bindAdapter();
                        LoadingDialog.dismiss(loadingDialog);
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Flips the flag and the label at once on the UI thread. Then, on a worker thread, it sets
     * every row to the new flag and rebuilds selectedCids. Example: with 3 rows and the flag going
     * from false to true, all 3 rows are ticked and selectedCids holds 3 ids.
     */
    public final void toggleSelectAll(){
        loadingDialog = LoadingDialog.show(ChooseFriendsActivity.this, getString(R.string.common_loading));
        isSelectedAll = !isSelectedAll;
        if(isSelectedAll){
            selectAllButton.setText(R.string.cancel_all);
        }else{
            selectAllButton.setText(R.string.select_all);
        }
        // Apply the new select-all state to every item off the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clearing first keeps ids from being duplicated when going from a partial
                // selection to all.
                selectedCids.clear();
                for (ChooseFriendModel model : models) {
                    model.isSelected = isSelectedAll;
                    if(model.isSelected){
                        selectedCids.add(model.cid);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindAdapter();
                        LoadingDialog.dismiss(loadingDialog);
                    }
                });
            }
        }).start();
    }

    /**
     * Called from the adapter's click listener. A position at or past models.size() is ignored. It
     * flips one row, adds or removes its id, then works out select-all again against the manager's
     * friend count. Example: 3 friends with 2 ticked; tapping the third gives 3 == 3, so the label
     * becomes cancel_all.
     */
    public final void toggleItem(int position){
        if(position < models.size()){
            ChooseFriendModel model = models.get(position);
            model.isSelected = !model.isSelected;
            adapter.notifyDataSetChanged();
            if(model.isSelected){
                selectedCids.add(model.cid);
            }else{
                selectedCids.remove(model.cid);
            }
            // The size > 0 check keeps an empty friend list from counting as all selected, since 0
            // == 0.
            if(selectedCids.size() > 0 && selectedCids.size() == FriendsListManager.getInstance().getFriends().size()){
                isSelectedAll = true;
            }else{
                isSelectedAll = false;
            }
            if(isSelectedAll){
                selectAllButton.setText(R.string.cancel_all);
            }else{
                selectAllButton.setText(R.string.select_all);
            }
        }
    }

    /**
     * The first call builds the adapter over models, sends taps to toggleItem and attaches a
     * vertical layout. Later calls only notify the adapter that its data changed.
     */
    public final void bindAdapter(){
        if(adapter == null){
            adapter = new ChooseFriendAdapter(models);
            adapter.holdContextWeakly(ChooseFriendsActivity.this);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    toggleItem(position);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(ChooseFriendsActivity.this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                // The back button returns the current selection
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The extra "bundle" carrying "friends" is the shape
                // RemindCoordinateEditActivity.applyFriendsResult reads.
                bundle.putStringArrayList("friends",selectedCids);
                intent.putExtra("bundle",bundle);
                setResult(Activity.RESULT_OK,intent);
                finish();
                break;
            // This button toggles select-all; it does not submit.
            case R.id.submitButton:
                toggleSelectAll();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_frineds);
        // The caller must supply an extra "bundle" holding "friends"; RemindCoordinateEditActivity
        // passes its current friendCids.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        ArrayList<String> cids = bundle.getStringArrayList("friends");
        selectedCids.addAll(cids);
        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        selectAllButton = findViewById(R.id.submitButton);
        selectAllButton.setOnClickListener(this);
        // Select-all starts out using the same count rule as toggleItem, checked before any rows
        // are loaded.
        if(selectedCids.size() > 0 && selectedCids.size() == FriendsListManager.getInstance().getFriends().size()){
            isSelectedAll = true;
        }
        if(isSelectedAll){
            selectAllButton.setText(R.string.cancel_all);
        }else{
            selectAllButton.setText(R.string.select_all);
        }
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh rebuilds the rows; the ticks are kept because selectedCids is
                // not cleared.
                loadFriends();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        // The first load. The adapter is created once it finishes.
        loadFriends();
    }
}
