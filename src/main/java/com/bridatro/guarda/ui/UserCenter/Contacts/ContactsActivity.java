/*
 * Lists the logged-in user's contacts and lets the user add, message or delete them. Contacts are
 * fetched from the contact endpoint into a shared list that a RecyclerView adapter displays.
 * loadContacts is the single refresh path: it runs at creation, on swipe-to-refresh, after the add
 * dialog reports success, and after each successful message or delete request. Each load refills
 * the list in place and calls updateList, which builds the adapter on first use and otherwise only
 * notifies it. The add button is shown only while fewer than three contacts are listed.
 */
package com.bridatro.guarda.ui.UserCenter.Contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;
import com.bridatro.guarda.model.UserManager;
import com.bridatro.guarda.model.response.ResContactPeople;
import com.bridatro.guarda.util.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ContactActionListener;
import unnamed.ContactsAdapter;
import unnamed.DateUtils;
import unnamed.LoadingDialog;
import unnamed.RequestCallback;

public class ContactsActivity extends BaseActivity implements View.OnClickListener, ContactActionListener, AddContactDialog.OnContactAddedListener {
    public RecyclerView recyclerView;
    public Button addButton;
    public SwipeRefreshLayout refreshLayout;
    /**
     * The adapter is built over this same list object, so loads clear and refill it rather than
     * replace it; a new list assigned here would not reach the adapter.
     */
    public List<ResContactPeople> contacts = new ArrayList<>();
    public ContactsAdapter adapter;

    /**
     * When no user is logged in it only stops the refresh spinner and makes no request, so the
     * list and the add button keep their previous state.
     */
    public final void loadContacts() {
        if (!UserManager.getInstance().isLogin()) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // Stored in the inherited loadingDialog field, which both callbacks dismiss.
        loadingDialog = LoadingDialog.show(this, getString(R.string.request_running));

        ApiRequest.getWithParams(this, "https://app.example/api/v2/center/contact", null, new RequestCallback() {
            @Override
            public void onSuccess(int code, String res) {
                LoadingDialog.dismiss(loadingDialog);
                refreshLayout.setRefreshing(false);
                // The body is parsed as a JSON array of contacts before the old entries are
                // cleared.
                List<ResContactPeople> arr = JSON.parseArray(res, ResContactPeople.class);
                contacts.clear();
                contacts.addAll(arr);
                updateList();
            }

            @Override
            public void onFailure(int code, String msg, String response) {
                LoadingDialog.dismiss(loadingDialog);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    public final void updateList() {
        if (adapter == null) {
            adapter = new ContactsAdapter(contacts);
            adapter.setActionListener(this);
            adapter.setClickListener(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // With 0 to 2 contacts the button is visible, e.g. 2 shows it while 3 or more hide it, so
        // this screen only offers an add below three entries.
        int count = contacts.size();
        if (count < 3) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The activity registers itself as the listener; the dialog holds it only weakly.
     */
    public final void showAddDialog() {
        AddContactDialog dialog = new AddContactDialog(this);
        dialog.setListener(this);
        dialog.show();
    }

    @Override
    public void onContactAdded() {
        loadContacts();
    }

    /**
     * Messaging is keyed on the contact's phone number; on success the list is reloaded, and on
     * failure the callback's message is toasted.
     */
    @Override
    public void onMessageClick(ResContactPeople contact) {
        loadingDialog = LoadingDialog.show(this, getString(R.string.request_running));
        Map<String, String> form = new HashMap<>();
        form.put("phone", contact.getPhone());
        ApiRequest.postForm(this, "https://app.example/api/v2/center/contact_msg", form, new RequestCallback() {
            @Override
            public void onSuccess(int code, String res) {
                LoadingDialog.dismiss(loadingDialog);
                Toast.makeText(ContactsActivity.this, DateUtils.getResString(ContactsActivity.this, R.string.request_success), Toast.LENGTH_SHORT).show();
                loadContacts();
            }

            @Override
            public void onFailure(int code, String msg, String response) {
                LoadingDialog.dismiss(loadingDialog);
                Toast.makeText(ContactsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletion is keyed on the phone number alone; the reload after success also re-evaluates the
     * add button's visibility.
     */
    @Override
    public void onDeleteClick(ResContactPeople contact) {
        loadingDialog = LoadingDialog.show(this, getString(R.string.request_running));
        Map<String, String> form = new HashMap<>();
        form.put("phone", contact.getPhone());
        ApiRequest.postForm(this, "https://app.example/api/v2/center/contact_del", form, new RequestCallback() {
            @Override
            public void onSuccess(int code, String res) {
                LoadingDialog.dismiss(loadingDialog);
                loadContacts();
            }

            @Override
            public void onFailure(int code, String msg, String response) {
                LoadingDialog.dismiss(loadingDialog);
                Toast.makeText(ContactsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // onCreate registers this listener on both buttons, and the adapter's click listener also
        // points here.
        switch (v.getId()) {
            case R.id.btn_add:
                showAddDialog();
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        // Hidden until the first successful load has counted the contacts.
        addButton.setVisibility(View.INVISIBLE);

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadContacts();
            }
        });

        // Must be bound before loadContacts, since updateList sets its layout manager and adapter.
        recyclerView = findViewById(R.id.recycle_list);
        loadContacts();
    }
}
