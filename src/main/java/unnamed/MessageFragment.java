/*
 * Shows one of three server message lists, picked by subIndex: 0 friend applications, 1 system
 * messages, 2 location messages. onCreateView builds the tabs and one shared adapter, then
 * selectSubTab marks the chosen tab and calls refresh. refresh loads that list, toggles the empty
 * text and stores the counted rows in PreferenceStore under the matching seen key. agree posts one
 * application's id and reloads on success. LIST_URLS, SEEN_KEYS and tabs are all indexed by the
 * same sub tab number.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bridatro.guarda.R;
import com.bridatro.guarda.model.UserManager;
import com.bridatro.guarda.util.ApiRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages tab: sub tab 0 friend applications (with agree), 1 system messages, 2 location
 * messages. Showing a sub tab stores its count as seen under the red dot's key.
 */
public class MessageFragment extends Fragment {
    public static final String[] LIST_URLS = {
            "https://api.example/api/v2/msg/apply_list",
            "https://api.example/api/v2/msg/sys_list",
            "https://api.example/api/v2/msg/geo_list"};
    /**
     * Index-aligned with LIST_URLS: the count for sub tab i is stored under SEEN_KEYS[i].
     */
    public static final String[] SEEN_KEYS = {"fapply", "sys_msg", "geo_msg"};

    public int subIndex = 0;
    public TextView[] tabs = new TextView[3];
    public TextView emptyText;
    public BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Lets the opener pick the first sub tab. The value must be 0 to 2, since it indexes
            // tabs, LIST_URLS and SEEN_KEYS.
            subIndex = getArguments().getInt("subindex", 0);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        int[] tabIds = {R.id.msg_tab0, R.id.msg_tab1, R.id.msg_tab2};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            tabs[i] = view.findViewById(tabIds[i]);
            tabs[i].setOnClickListener(v -> selectSubTab(index));
        }
        emptyText = view.findViewById(R.id.msg_empty);
        // One adapter serves all three sub tabs, so convert tells row kinds apart by their content
        // rather than by subIndex.
        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_message, new ArrayList<>()) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, JSONObject item) {
                // Only application rows carry a state key. Its presence selects the application
                // text; other rows show their own text field.
                boolean apply = item.containsKey("state");
                holder.setText(R.id.msg_text, apply
                        ? getString(R.string.msg_apply_text, DateUtils.formatName(item.getString("nickname"), item.getString("phone")))
                        : item.getString("text"));
                holder.setText(R.id.msg_time, DateUtils.format(item.getLongValue("time"), "yyyy-MM-dd HH:mm"));
                // A pending application (state 0) shows agree, and any other state shows agreed.
                // Rows that are not applications hide both.
                holder.setGone(R.id.msg_agree, !apply || item.getIntValue("state") != 0);
                holder.setGone(R.id.msg_agreed, !apply || item.getIntValue("state") == 0);
            }
        };
        adapter.addChildClickViewIds(R.id.msg_agree);
        // Only msg_agree is registered for child clicks, so every child click means agree on that
        // row's item.
        adapter.setOnItemChildClickListener((a, v, position) -> agree(adapter.getItem(position)));
        RecyclerView list = view.findViewById(R.id.msg_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // Loads the sub tab from the arguments, or 0, as soon as the views exist.
        selectSubTab(subIndex);
        return view;
    }

    /** Before the view exists (a restored fragment), only remembers the sub tab for onCreateView. */
    public void selectSubTab(int index) {
        subIndex = index;
        // The adapter is created in onCreateView, so a null adapter means the views do not exist
        // yet.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            tabs[i].setSelected(i == index);
        }
        refresh();
    }

    /** Reloads the shown sub tab and stores its count as seen. */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        if (!UserManager.getInstance().isLogin()) {
            adapter.setList(new ArrayList<>());
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        // Captured so that a reply arriving after the user has switched sub tabs can be
        // recognised.
        final int index = subIndex;
        ApiRequest.getWithParams(getContext(), LIST_URLS[index], null, new RequestCallback() {
            @Override
            public void onSuccess(int code, String response) {
                // Drops replies for a sub tab no longer shown, or replies that arrive after the
                // view is destroyed, so an old list never overwrites the current one.
                if (index != subIndex || getView() == null) {
                    return;
                }
                List<JSONObject> rows = JSON.parseArray(response, JSONObject.class);
                adapter.setList(rows);
                emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                // Applications count as the red dot counts them: only the pending ones.
                int count = 0;
                for (JSONObject row : rows) {
                    // On sub tab 0 only rows with state 0 count; on sub tabs 1 and 2 every row
                    // counts. For example, three applications with states 0, 1, 0 store "2".
                    if (index != 0 || row.getIntValue("state") == 0) {
                        count++;
                    }
                }
                // Stored as a string, and it holds this reply's count, not a running total.
                PreferenceStore.getInstance().putString(SEEN_KEYS[index], "" + count);
            }

            @Override
            public void onFailure(int code, String errmsg, String response) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), errmsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void agree(JSONObject item) {
        Map<String, String> params = new HashMap<>();
        params.put("id", item.getString("id"));
        // Only the id is sent. On success, refresh reloads the shown sub tab, which redraws the
        // row as agreed and updates the stored count.
        ApiRequest.postForm(getContext(), "https://api.example/api/v2/msg/agree", params, new RequestCallback() {
            @Override
            public void onSuccess(int code, String response) {
                // getContext is null once the fragment is detached, so the toast and the reload
                // are skipped then.
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.msg_agreed, Toast.LENGTH_SHORT).show();
                    refresh();
                }
            }

            @Override
            public void onFailure(int code, String errmsg, String response) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), errmsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
