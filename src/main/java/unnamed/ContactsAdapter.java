/*
 * Binds ResContactPeople rows that show nickname and phone. The whole row gets the shared
 * clickListener, and the message and delete buttons pass the row's contact to actionListener.
 * clickListener is read when a row is bound, so it must be set before binding. actionListener is
 * read only when a button is tapped.
 */
package unnamed;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bridatro.guarda.R;
import com.bridatro.guarda.model.response.ResContactPeople;

import java.util.List;

/** Emergency contacts with message and delete buttons (ContactActionListener). */
public class ContactsAdapter extends BaseQuickAdapter<ResContactPeople, BaseViewHolder> {

    public ContactActionListener actionListener;
    public View.OnClickListener clickListener;

    public ContactsAdapter(List<ResContactPeople> data) {
        super(R.layout.item_contact, data);
    }

    public void setActionListener(ContactActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void convert(BaseViewHolder helper, final ResContactPeople item) {
        helper.setText(R.id.tv_contact_name, item.getNickname());
        helper.setText(R.id.tv_contact_phone, item.getPhone());
        // One listener serves every row, so it receives only the clicked View, not the contact.
        helper.itemView.setOnClickListener(clickListener);
        helper.getView(R.id.btn_contact_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is final, so each row's listener keeps its own contact. actionListener must
                // be set before the first tap because it is used without a check.
                actionListener.onMessageClick(item);
            }
        });
        helper.getView(R.id.btn_contact_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onDeleteClick(item);
            }
        });
    }
}
