package unnamed;

import com.bridatro.guarda.model.response.ResCareList;

/** Row actions of the friends-permission list. */
public interface FriendActionListener {
    void onHideToggle(ResCareList friend);

    void onDeleteClick(ResCareList friend);
}
