/*
 * Binds each ResPayment to a row showing its name, its price after a ¥ sign, and a background
 * chosen by its recommend flag. The row layout is supplied by the caller.
 */
package unnamed;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bridatro.guarda.R;
import com.bridatro.guarda.model.response.ResPayment;

import java.util.List;

/**
 * Products of the unlock screen. A row whose recommend flag is set is drawn highlighted (selected).
 */
public class PaymentAdapter extends BaseQuickAdapter<ResPayment, BaseViewHolder> {

    public PaymentAdapter(Context context, int layoutResId, List<ResPayment> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResPayment item) {
        helper.setText(R.id.tv_pay_name, item.getName());
        helper.setText(R.id.tv_pay_price, "¥" + item.getPrice());
        // The highlight follows only the recommend flag, so it changes only when that data changes
        // and the row is bound again.
        helper.setBackgroundResource(R.id.layout_payment, item.getRecommend() ? R.drawable.pay_item_selected : R.drawable.pay_item_normal);
    }
}
