/*
 * Binds ResMyCarePeople to the people strip. A cid of "-2" draws an empty slot, the user's own
 * entry shows the map_me string, and others show their nickname or phone, each with an avatar
 * loaded through Glide. The stored context serves the string lookup and Glide.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bridatro.guarda.R;
import com.bridatro.guarda.model.response.ResMyCarePeople;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * The horizontal people strip of the map tab: the "-2" placeholder (an empty slot), the user and
 * the friends, each as avatar and name.
 */
public class PeopleAdapter extends BaseQuickAdapter<ResMyCarePeople, BaseViewHolder> {
    public Context context;

    public PeopleAdapter(Context context, List<ResMyCarePeople> data) {
        super(R.layout.item_map_person, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ResMyCarePeople item) {
        ImageView avatar = holder.getView(R.id.iv_person_avatar);
        // Returns before Glide runs, so the empty slot loads no image, and its hidden avatar still
        // keeps its space.
        if ("-2".equals(item.getCid())) { //占位项
            avatar.setVisibility(View.INVISIBLE);
            holder.setText(R.id.tv_person_name, "");
            return;
        }
        // A recycled holder may have been an empty slot before, so visibility is restored for
        // every real entry.
        avatar.setVisibility(View.VISIBLE);
        String name = item.getIsUser() ? context.getString(R.string.map_me) : DateUtils.formatName(item.getNickname(), item.getPhone());
        holder.setText(R.id.tv_person_name, name);
        Glide.with(context).load(item.getHeadicon()).placeholder(R.drawable.head_icon).error(R.drawable.default_head).into(avatar);
    }
}
