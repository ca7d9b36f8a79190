/*
 * Creates or edits a geofence reminder made of a title, a set of friends, a description and
 * address taken from a place pick, and coordinates. Friends come from ChooseFriendsActivity,
 * started with request code 1. The place comes from ChooseMapAddressActivity, started with request
 * code 2. onActivityResult writes their results into friendCids, the text views, lng and lat.
 * submit checks the fields, posts them as UTF-8 JSON and finishes with RESULT_OK when the server
 * replies with code 1.
 */
package com.bridatro.guarda.ui.UserCenter.MyRemindCoordinate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;
import com.bridatro.guarda.model.FriendsListManager;
import com.bridatro.guarda.model.response.ResMyCarePeople;
import com.bridatro.guarda.model.response.ResRemindCoordinate;
import com.bridatro.guarda.util.HttpClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.DateUtils;
import unnamed.LoadingDialog;

public class RemindCoordinateEditActivity extends BaseActivity implements View.OnClickListener {

    public EditText titleEdit;
    public TextView friendsText;
    public TextView descText;
    public TextView addressText;
    /**
     * Comes from the caller's bundle. When true, editModel is set and the fields are pre-filled.
     */
    public boolean isEdit = false;
    public ResRemindCoordinate editModel;
    /**
     * Set from editModel or from the place pick, then sent as-is by submit.
     */
    public double lng;
    public double lat;
    /**
     * The chosen friend ids. They are sent to the server and handed to the friend picker to
     * pre-tick rows.
     */
    public ArrayList<String> friendCids = new ArrayList<>();

    /**
     * Checks the title, then the friends, then the address, stopping at the first gap with a
     * toast. A not_set text means nothing was chosen. The description may be empty.
     */
    public final void submit(){
        String title = titleEdit.getText().toString().trim();
        if(TextUtils.isEmpty(title)){
            Toast.makeText(RemindCoordinateEditActivity.this,DateUtils.getResString(RemindCoordinateEditActivity.this, R.string.enter_coordinate_title),Toast.LENGTH_SHORT).show();
            return;
        }
        String friend = friendsText.getText().toString().trim();
        if(friend.equals(DateUtils.getResString(RemindCoordinateEditActivity.this, R.string.not_set))){
            Toast.makeText(RemindCoordinateEditActivity.this,DateUtils.getResString(RemindCoordinateEditActivity.this, R.string.select_friends),Toast.LENGTH_SHORT).show();
            return;
        }
        String address = addressText.getText().toString().trim();
        if(address.equals(DateUtils.getResString(RemindCoordinateEditActivity.this, R.string.not_set))){
            Toast.makeText(RemindCoordinateEditActivity.this,DateUtils.getResString(RemindCoordinateEditActivity.this, R.string.select_address),Toast.LENGTH_SHORT).show();
            return;
        }
        String desc = descText.getText().toString();
        loadingDialog = LoadingDialog.show(RemindCoordinateEditActivity.this, getString(R.string.common_loading));
        Map<String, Object> params = new HashMap<>();
        // A geo_id of 0 stands for a new reminder; an edit sends the existing id.
        params.put("geo_id", isEdit ? editModel.getGeo_id() : 0);
        params.put("title", title);
        params.put("desc", desc);
        params.put("address", address);
        params.put("lng", lng);
        params.put("lat", lat);
        // Passed as an array so it is written as a JSON array of ids.
        params.put("friends", friendCids.toArray());
        JSONObject request = new JSONObject(params);
        String jsonString = request.toJSONString();
        Log.d("~~~", jsonString);
        // If encoding fails, the request body falls back to empty.
        byte[] bytes = new byte[0];
        try {
            bytes = jsonString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpClient.post(RemindCoordinateEditActivity.this, "https://api.example/api/v2/track/geofence", HttpClient.getHeaders(RemindCoordinateEditActivity.this), bytes, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(int code, String msg, String content) {
                LoadingDialog.dismiss(loadingDialog);
                Log.d("Service",content);
                JSONObject res = JSON.parseObject(content);
                int res_code = res.getIntValue("code");

                if (res_code == 1) {
                    Toast.makeText(RemindCoordinateEditActivity.this,DateUtils.getResString(RemindCoordinateEditActivity.this, R.string.success),Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String message = res.getString("data");
                    Toast.makeText(RemindCoordinateEditActivity.this,message,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The place's title becomes the description and its snippet the address. These are the keys
     * set by ChooseMapAddressActivity's submit.
     */
    public final void applyLocationResult(Intent data){
        Bundle bundle = data.getBundleExtra("bundle");
        descText.setText(bundle.getString("title"));
        addressText.setText(bundle.getString("subtitle"));
        lng = bundle.getDouble("lng");
        lat = bundle.getDouble("lat");
    }

    /**
     * Replaces friendCids with the picker's ids. It looks each id up in the manager's map and
     * joins the formatted names. Example: names A and B build "A,  B,  ", and removing the last 3
     * characters gives "A,  B".
     */
    public final void applyFriendsResult(Intent data){
        Bundle bundle = data.getBundleExtra("bundle");
        ArrayList<String> cids = bundle.getStringArrayList("friends");
        friendCids.clear();
        friendCids.addAll(cids);
        if(friendCids.size() > 0){
            StringBuilder friendsStr = new StringBuilder();
            for (int i = 0; i < friendCids.size(); i++) {
                String cid = friendCids.get(i);
                ResMyCarePeople friend = FriendsListManager.getInstance().getFriendsMap().get(cid);
                friendsStr.append(DateUtils.formatName(friend.getNickname(), friend.getPhone()));
                friendsStr.append(",  ");
            }
            // The separator is a comma plus two spaces, which is 3 characters.
            friendsStr.delete(friendsStr.length() - 3, friendsStr.length());
            friendsText.setText(friendsStr.toString());
        }else{
            friendsText.setText(DateUtils.getResString(RemindCoordinateEditActivity.this, R.string.not_set));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK is ignored, so backing out of the place picker leaves the
        // fields as they were.
        if(requestCode ==1 && resultCode == RESULT_OK){
            applyFriendsResult(data);
        }else if(requestCode == 2 && resultCode == RESULT_OK){
            applyLocationResult(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_map_edit);
        // The caller's bundle holds "isEdit" and, when editing, a parcelable "model".
        Bundle bundle = getIntent().getBundleExtra("bundle");
        isEdit = bundle.getBoolean("isEdit");
        titleEdit = findViewById(R.id.titleEdit);
        friendsText = findViewById(R.id.friendsText);
        descText = findViewById(R.id.descText);
        addressText = findViewById(R.id.addressText);
        // In edit mode every field is filled from the model, and the friend names are built the
        // same way as in applyFriendsResult.
        if(isEdit){
            TextView pageTitle = findViewById(R.id.titleText);
            pageTitle.setText(DateUtils.getResString(RemindCoordinateEditActivity.this, R.string.modify_coordinate));
            editModel = bundle.getParcelable("model");
            titleEdit.setText(editModel.getTitle());
            friendCids.addAll(editModel.getFriends());
            if(editModel.getFriends().size() > 0){
                StringBuilder friendsStr = new StringBuilder();
                for (int i = 0;i<editModel.getFriends().size();i++){
                    String cid = editModel.getFriends().get(i);
                    ResMyCarePeople friend = FriendsListManager.getInstance().getFriendsMap().get(cid);
                    friendsStr.append(DateUtils.formatName(friend.getNickname(), friend.getPhone()));
                    friendsStr.append(",  ");
                }
                friendsStr.delete(friendsStr.length()-3, friendsStr.length());
                friendsText.setText(friendsStr.toString());
            }else{
                friendsText.setText(DateUtils.getResString(RemindCoordinateEditActivity.this, R.string.not_set));
            }
            descText.setText(editModel.getDesc());
            addressText.setText(editModel.getAddress());
            lng = editModel.getLng();
            lat = editModel.getLat();
        }
        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(RemindCoordinateEditActivity.this);
        Button submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(RemindCoordinateEditActivity.this);
        // Tapping the friend text opens the friend picker. Tapping the description or the address
        // opens the map picker.
        friendsText.setOnClickListener(this);
        descText.setOnClickListener(RemindCoordinateEditActivity.this);
        addressText.setOnClickListener(RemindCoordinateEditActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.submitButton:
                submit();
                break;
            case R.id.friendsText: {
                Intent intent = new Intent(RemindCoordinateEditActivity.this, ChooseFriendsActivity.class);
                Bundle bundle = new Bundle();
                // The current ids are passed along so the picker starts with them ticked.
                bundle.putStringArrayList("friends", friendCids);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 1);
            }
                break;
            case R.id.descText:
            case R.id.addressText: {
                Intent intent = new Intent(RemindCoordinateEditActivity.this, ChooseMapAddressActivity.class);
                Bundle bundle = new Bundle();
                // The current texts go as name and address so the picker can pre-mark a matching
                // place and decide whether lat and lng are used.
                bundle.putString("name", descText.getText().toString());
                bundle.putString("address", addressText.getText().toString());
                bundle.putDouble("lng", lng);
                bundle.putDouble("lat", lat);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 2);
            }
                break;
        }
    }
}
