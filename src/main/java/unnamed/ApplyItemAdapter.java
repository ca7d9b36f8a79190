/*
 * Binds the add-care-people list, where item type 1 is the phone input row and type 2 an
 * application record. The two listener fields split the work: callback receives only invitePhone
 * from the input row, and listener receives only invite-again and delete from record rows. Both
 * must be set before the matching rows are tapped.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bridatro.guarda.R;
import com.bridatro.guarda.model.response.ResApplyItem;

import java.util.List;

/**
 * Row type 1 is the phone field with its invite button (calls the callback's invitePhone); the
 * other rows are the user's applications with invite-again and delete (the listener).
 */
public class ApplyItemAdapter extends BaseMultiItemQuickAdapter<ResApplyItem, BaseViewHolder> {

    public ApplyItemListener listener;
    /**
     * Used only by the type 1 row; listener serves the record rows.
     */
    public ApplyItemListener callback;
    public String phone;

    public ApplyItemAdapter(List<ResApplyItem> data) {
        super(data);
        // Items of type 1 or 2 map to these layouts; the type comes from each ResApplyItem.
        addItemType(1, R.layout.item_apply_phone);
        addItemType(2, R.layout.item_apply_record);
    }

    public void setListener(ApplyItemListener listener) {
        this.listener = listener;
    }

    public void setCallback(ApplyItemListener callback) {
        this.callback = callback;
    }

    /** The number shown in the phone field at the next bind (null = empty). */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public void convert(BaseViewHolder helper, final ResApplyItem item) {
        if (helper.getItemViewType() == 1) {
            final EditText input = helper.getView(R.id.et_apply_phone);
            // Takes effect only when this row is bound again, so after setPhone the adapter must
            // be notified before the field changes.
            input.setText(phone);
            helper.getView(R.id.btn_apply_invite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time and trims it, so edits made after binding are
                    // included.
                    callback.invitePhone(input.getText().toString().trim());
                }
            });
            return;
        }
        helper.setText(R.id.tv_apply_phone, item.getPhone());
        // State 1 shows agreed; any other value shows pending.
        helper.setText(R.id.tv_apply_state, item.getState() == 1 ? R.string.apply_state_agreed : R.string.apply_state_pending);
        helper.getView(R.id.btn_apply_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInviteClick(item);
            }
        });
        helper.getView(R.id.btn_apply_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(item);
            }
        });
    }
}
