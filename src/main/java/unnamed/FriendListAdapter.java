/*
 * Binds ResCareList friends to rows and keeps an empty view outside the list in step with the
 * data. The constructor registers an observer, so each full data change reruns updateEmptyView.
 * onAttachedToRecyclerView looks up the empty view by emptyViewId in the RecyclerView's root and
 * sets it once, so setEmptyViewId must be called before the adapter is attached. Remark taps go
 * through BaseQuickAdapter's child-click listener, not actionListener.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bridatro.guarda.R;
import com.bridatro.guarda.model.response.ResCareList;

import java.util.List;

/**
 * Friends with a hide toggle and a delete button (FriendActionListener); the remark button is a
 * child click. The view with the empty-view id is shown while the list is empty.
 */
public class FriendListAdapter extends BaseQuickAdapter<ResCareList, BaseViewHolder> {

    public FriendActionListener actionListener;
    public View.OnClickListener itemClickListener;
    public int emptyViewId;
    public View emptyView;

    public FriendListAdapter(List<ResCareList> data) {
        super(R.layout.item_friend_permission, data);
        // Registers the remark button for child clicks, so its taps reach the
        // OnItemChildClickListener that the owner sets on this adapter.
        addChildClickViewIds(R.id.btn_friend_remark);
        // Only full-change notifications reach onChanged here. Item-range notifications, such as a
        // single insert or removal, leave the empty view as it was.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }
        });
    }

    public void setActionListener(FriendActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setEmptyViewId(int emptyViewId) {
        this.emptyViewId = emptyViewId;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Searches the whole window's view tree, so the empty view may sit outside the list's own
        // layout. It must be found here, because updateEmptyView uses it without a check.
        emptyView = recyclerView.getRootView().findViewById(emptyViewId);
        updateEmptyView();
    }

    public final void updateEmptyView() {
        // An empty list shows the view. Otherwise GONE hides it and frees its space.
        emptyView.setVisibility(getData().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void convert(BaseViewHolder helper, final ResCareList item) {
        helper.setText(R.id.tv_friend_name, DateUtils.formatName(item.getNickname(), item.getPhone()));
        helper.setText(R.id.tv_friend_phone, item.getPhone());
        // A hide value of 1 means the position is hidden now, so the button offers to show it. Any
        // other value offers to hide it.
        helper.setText(R.id.btn_friend_hide, item.getHide() == 1 ? R.string.friend_show_position : R.string.friend_hide_position);
        helper.itemView.setOnClickListener(itemClickListener);
        helper.getView(R.id.btn_friend_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's listener captures its own friend. actionListener is read only when
                // the button is tapped.
                actionListener.onHideToggle(item);
            }
        });
        helper.getView(R.id.btn_friend_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onDeleteClick(item);
            }
        });
    }
}
