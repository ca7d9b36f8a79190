package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bridatro.guarda.R;
import com.bridatro.guarda.model.UserCenter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Menu rows of the Me tab (item_user_center) and of the settings screen (listitem_user_center).
 * The unlock row (id 1) shows the unlock icon and title and, in item_user_center, the VIP state.
 */
public class UserCenterAdapter extends BaseQuickAdapter<UserCenter, BaseViewHolder> {
    public Context context;

    public UserCenterAdapter(Context context, int layoutResId, List<UserCenter> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, UserCenter item) {
        if (item.itemId == 1) {
            holder.setImageResource(R.id.item_icon, item.imgJiesou);
            holder.setText(R.id.item_name, item.jiesuo_name);
            if (holder.getViewOrNull(R.id.item_tip) != null) {
                holder.setText(R.id.item_tip, item.isvip
                        ? context.getString(R.string.me_vip_until, item.vip_expired_at)
                        : context.getString(R.string.me_not_vip));
            }
        } else {
            holder.setImageResource(R.id.item_icon, item.img);
            holder.setText(R.id.item_name, item.name);
            if (holder.getViewOrNull(R.id.item_tip) != null) {
                holder.setText(R.id.item_tip, "");
            }
        }
    }
}
