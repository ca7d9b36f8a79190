package com.bridatro.guarda.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bridatro.guarda.R;
import com.bridatro.guarda.model.UserManager;
import com.bridatro.guarda.ui.Login.LoginActivity;
import com.bridatro.guarda.widget.EditText_Clear;
import com.bridatro.guarda.widget.SearchListView;

import android.widget.SimpleCursorAdapter;
import unnamed.SearchHistoryDb;

/**
 * Lets the caller pick a search term and returns it through setResult. History is kept in
 * SearchHistoryDb per typeId.
 */
public class SearchActivity extends AppCompatActivity {
    public BaseAdapter adapter;
    public Context searchContext;
    public TextView clearHistoryView;
    public TextView emptyView;
    public String typeId;
    public SearchListView resultList;
    public EditText_Clear searchInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchContext = this;
        // Logged-out users go to login. The return stops the bundle from being read after
        // finish().
        if (!UserManager.getInstance().isLogin()) {
            startActivity(new Intent(SearchActivity.this, LoginActivity.class));
            finish();
            return;
        }
        // Requires a "bundle" extra holding "typeid"; history is listed and cleared per that
        // value.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        typeId = bundle.getString("typeid");
        emptyView = findViewById(R.id.searchlist_empty);
        searchInput = findViewById(R.id.searchtxt);
        resultList = findViewById(R.id.mainlist);
        clearHistoryView = findViewById(R.id.clear_search);
        clearHistoryView.setVisibility(View.INVISIBLE);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Each row carries the three stored columns as text. fuzzySearch is parsed back to
                // an int.
                String searchStr = ((TextView) view.findViewById(R.id.searchStr)).getText().toString();
                String showStr = ((TextView) view.findViewById(R.id.showStr)).getText().toString();
                String fuzzySearch = ((TextView) view.findViewById(R.id.fuzzySearch)).getText().toString();
                searchInput.setText(searchStr);
                saveSearchAndFinish(Integer.parseInt(fuzzySearch), searchStr, showStr);
            }
        });
        ImageView clearSearch = findViewById(R.id.buttonClear);
        clearSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Returns an empty term with fuzzySearch 1. Because showStr is empty, nothing is
                // saved to history.
                saveSearchAndFinish(1, "", "");
            }
        });
        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    SearchHistoryDb.getInstance(searchContext).clearHistory(typeId);
                    loadSearchHistory("");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("queryData: ", e.getMessage());
                }
            }
        });
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    loadSearch();
                }
                // Returns false so the field still receives the Enter key itself.
                return false;
            }
        });
        searchInput.requestFocus();
        loadSearchHistory("");
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                String query = searchInput.getText().toString();
                loadSearchHistory(query);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });

    }

    private void loadSearch() {
        String searchStr = searchInput.getText().toString().trim();
        saveSearchAndFinish(1, searchStr, searchStr);
    }


    public final void loadSearchHistory(String query) {
        try {
            Cursor mCursor;
            // An empty query lists this typeId's history and shows the clear link only when there
            // are rows. A non-empty query searches by keyword without passing typeId.
            if (TextUtils.isEmpty(query)) {
                mCursor = SearchHistoryDb.getInstance(searchContext).queryHistory(typeId);
                if (query.equals("") && mCursor.getCount()!=0){
                    clearHistoryView.setVisibility(View.VISIBLE);
                }else {
                    clearHistoryView.setVisibility(View.INVISIBLE);
                }
            } else {
                mCursor = SearchHistoryDb.getInstance(searchContext).queryByKeyword(query);
                clearHistoryView.setVisibility(View.INVISIBLE);
            }
            if (mCursor.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            Log.e("queryData: ", "" + mCursor.getCount());
            String[] wordsColumns = new String[]{"fuzzySearch", "searchStr", "showStr"};
            int[] wordsViewIds = new int[]{R.id.fuzzySearch, R.id.searchStr, R.id.showStr};
            // A new adapter is built for every query, and the previous one's cursor is closed. The
            // columns map in order onto the three view ids.
            if (adapter != null) ((SimpleCursorAdapter) adapter).changeCursor(null);
            adapter = new SimpleCursorAdapter(searchContext, R.layout.search_listitem, mCursor, wordsColumns, wordsViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            resultList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("queryData: ", e.getMessage());
        }
    }

    public final void saveSearchAndFinish(int fuzzySearch, String searchStr, String showStr) {
        // 保存到db,然后关闭
        try {
            // Only entries with a non-empty showStr are recorded.
            if (!TextUtils.isEmpty(showStr)) {
                SearchHistoryDb.getInstance(searchContext).insertRecord(typeId, "" + fuzzySearch, searchStr, showStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("insertData: ", e.getMessage());
        }
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // Everything from the first "(" onwards is dropped, so "abc(12)" returns "abc". The result
        // is the launching intent with these extras added.
        bundle.putString("searchStr", searchStr.split("\\(")[0]);
        bundle.putInt("fuzzySearch", fuzzySearch);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
