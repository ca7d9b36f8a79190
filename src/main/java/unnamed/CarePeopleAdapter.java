/*
 * Binds care-people rows from one layout by hiding one of its two sections: items of type 1 show
 * the person content, and any other type shows only the unlock row. For a person it fills in name,
 * phone, address, battery, network and mark, and loads the avatar with Glide. The user's own row
 * takes the phone used in its name from UserManager and hides the phone and mark views.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bridatro.guarda.R;
import com.bridatro.guarda.model.UserManager;
import com.bridatro.guarda.model.response.ResMyCarePeople;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Rows of the care-people list: the user, the people, or (itemType 2) the unlock row.
 */
public class CarePeopleAdapter extends BaseQuickAdapter<ResMyCarePeople, BaseViewHolder> {
    public final Context context;

    public CarePeopleAdapter(Context context, int layoutResId, List<ResMyCarePeople> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ResMyCarePeople item) {
        // Any itemType other than 1 is treated as the unlock row.
        boolean unlock = item.getItemType() != 1;
        holder.setGone(R.id.person_content, unlock);
        holder.setGone(R.id.unlock, !unlock);
        // Unlock rows need no person data.
        if (unlock) return;

        holder.setText(R.id.name, item.getIsUser()
                ? context.getString(R.string.care_me, DateUtils.formatName(item.getNickname(), UserManager.getInstance().getPhone()))
                : DateUtils.formatName(item.getNickname(), item.getPhone()));
        holder.setText(R.id.phone, item.getPhone());
        // An empty or null position shows care_no_address.
        holder.setText(R.id.address, TextUtils.isEmpty(item.getPosition())
                ? context.getString(R.string.care_no_address) : item.getPosition());
        holder.setText(R.id.battery, context.getString(R.string.care_battery, item.getBattery()));
        holder.setText(R.id.network, item.getNetwork());
        holder.setText(R.id.mark, item.getSpecial() ? R.string.care_mark_on : R.string.care_mark_off);
        // Dialing and marking are for other people only.
        holder.setGone(R.id.phone, item.getIsUser());
        holder.setGone(R.id.mark, item.getIsUser());
        // head_icon stays shown until the headicon image loads.
        Glide.with(context).load(item.getHeadicon()).placeholder(R.drawable.head_icon)
                .into((ImageView) holder.getView(R.id.avatar));
    }
}
