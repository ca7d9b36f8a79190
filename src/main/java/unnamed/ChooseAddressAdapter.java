/*
 * Binds rows of an address picker list, each with a title, an address line and a selection marker
 * made of a text and an icon. Only view type 1 has a layout registered, and convert sends that
 * type to bindAddressItem. Which row shows the marker depends on selectedPosition: at -1 each
 * model's isSelected flag decides, otherwise only the row whose list position matches.
 * setSelectedPosition only stores the value, so the caller must refresh the list for rows already
 * on screen to change.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bridatro.guarda.R;
import com.bridatro.guarda.model.ChooseAddressModel;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChooseAddressAdapter extends BaseMultiItemQuickAdapter<ChooseAddressModel, BaseViewHolder> {

    /**
     * -1 means no explicit choice: each row then shows its own isSelected flag. Any other value
     * marks only the row at that position in the list, the header not counted.
     */
    public int selectedPosition = -1;

    public ChooseAddressAdapter(List<ChooseAddressModel> data) {
        super(data);
        // Type 1 maps to the address row layout; the models must report type 1 to get this layout.
        addItemType(1,R.layout.item_choose_address_list);
    }

    @Override
    public void convert(BaseViewHolder helper, ChooseAddressModel item) {
        // Other view types match no case and are left unbound.
        switch (helper.getItemViewType()) {
            case 1:
                bindAddressItem(helper, item);
                break;
        }
    }

    public final void bindAddressItem(BaseViewHolder helper, ChooseAddressModel item) {
        TextView title = helper.getView(R.id.tv_title);
        title.setText(item.title);
        TextView subTitle = helper.getView(R.id.tv_address);
        subTitle.setText(item.subtitle);
        TextView selectText = helper.getView(R.id.tv_select);
        ImageView select = helper.getView(R.id.iv_select);
        if (selectedPosition == -1) {
            if (item.isSelected) {
                selectText.setVisibility(View.VISIBLE);
                select.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the marker's space, so rows with and without a
                // marker line up.
                selectText.setVisibility(View.INVISIBLE);
                select.setVisibility(View.INVISIBLE);
            }
        } else {
            // The header count is subtracted to get a list index; with one header, the row at
            // adapter position 3 is index 2 and is marked when selectedPosition is 2.
            if (helper.getAdapterPosition() - getHeaderLayoutCount() == this.selectedPosition) {
                selectText.setVisibility(View.VISIBLE);
                select.setVisibility(View.VISIBLE);
            } else {
                selectText.setVisibility(View.INVISIBLE);
                select.setVisibility(View.INVISIBLE);
            }
        }

    }



    /**
     * No notify call here: rows already drawn keep their old marker until they are bound again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void holdContextWeakly(Context context) {
        WeakReference contextRef = new WeakReference(context);
    }
}
