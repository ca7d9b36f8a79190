package unnamed;

import com.bridatro.guarda.model.response.ResContactPeople;

/** Row actions of the emergency-contacts list. */
public interface ContactActionListener {
    void onMessageClick(ResContactPeople contact);

    void onDeleteClick(ResContactPeople contact);
}
