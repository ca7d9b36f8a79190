package unnamed;

import com.bridatro.guarda.model.response.ResApplyItem;

/** Actions of the add-care-people list: invite a typed phone, invite again, delete an application. */
public interface ApplyItemListener {
    void onInviteClick(ResApplyItem item);

    void onDeleteClick(ResApplyItem item);

    void invitePhone(String phone);
}
