package com.drabeza.wp.data.bean.ui;

import java.util.Set;

public class FriendsListCache {

    private final boolean success;
    private final Set<FriendInfoInList> friends;

    /**
     * Keeps the given set itself as-is; changes to it show here.
     */
    public FriendsListCache(boolean success, Set<FriendInfoInList> friends) {
        this.success = success;
        this.friends = friends;
    }

    public boolean isSuccess() {
        return success;
    }

    public Set<FriendInfoInList> getFriends() {
        return friends;
    }
}
