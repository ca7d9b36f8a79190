package com.bridatro.guarda.model;

import com.bridatro.guarda.model.response.ResMyCarePeople;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The friends last loaded from the server, by list and by cid.
 */
public class FriendsListManager {
    private static final FriendsListManager instance = new FriendsListManager();
    private final List<ResMyCarePeople> friends = new ArrayList<>();
    private final Map<String, ResMyCarePeople> friendsMap = new HashMap<>();

    public static FriendsListManager getInstance() {
        return instance;
    }

    /** The server's whole friends list becomes the content: friends no longer on it leave. */
    public void addAll(List<ResMyCarePeople> list) {
        if (list == null) return;
        friends.clear();
        friendsMap.clear();
        for (ResMyCarePeople p : list) {
            ResMyCarePeople old = friendsMap.put(p.getCid(), p);
            if (old != null) {
                friends.set(friends.indexOf(old), p);
            } else {
                friends.add(p);
            }
        }
    }

    public List<ResMyCarePeople> getFriends() {
        return friends;
    }

    public Map<String, ResMyCarePeople> getFriendsMap() {
        return friendsMap;
    }
}
