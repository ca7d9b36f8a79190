/*
 * Binds each ChooseFriendModel to one friend-chooser row. BaseQuickAdapter calls convert for each
 * bound row, which fills the name, shows or hides the tick from isSelected and loads the avatar
 * through Glide.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bridatro.guarda.R;
import com.bridatro.guarda.model.ChooseFriendModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Friend chooser rows: avatar, name and a tick when selected.
 */
public class ChooseFriendAdapter extends BaseQuickAdapter<ChooseFriendModel, BaseViewHolder> {

    public ChooseFriendAdapter(List<ChooseFriendModel> data) {
        super(R.layout.item_choose_friend, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChooseFriendModel item) {
        // Shows the nickname, or the phone when the nickname is empty, as DateUtils.formatName
        // picks.
        helper.setText(R.id.tv_friend_name, DateUtils.formatName(item.nickname, item.phone));
        // INVISIBLE rather than GONE keeps the tick's space, so the name does not shift when the
        // selection changes.
        helper.getView(R.id.iv_friend_select).setVisibility(item.isSelected ? View.VISIBLE : View.INVISIBLE);
        // The placeholder shows while the image loads, and default_head replaces it when the load
        // fails.
        Glide.with(getContext()).load(item.headicon).placeholder(R.drawable.head_icon).error(R.drawable.default_head).into((ImageView) helper.getView(R.id.iv_friend_avatar));
    }

    public void holdContextWeakly(Context context) {
        WeakReference contextRef = new WeakReference(context);
    }
}
