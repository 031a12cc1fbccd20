/*
 * Immutable pair of a success flag and a list of FriendInfoInList; the list reference is stored
 * and returned as given, so its contents can still change.
 */
package com.drabeza.wp.data.bean.ui;

import java.util.List;

public class FriendsListCache {

    private final boolean success;
    private final List<FriendInfoInList> friends;

    public FriendsListCache(boolean success, List<FriendInfoInList> friends) {
        this.success = success;
        this.friends = friends;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<FriendInfoInList> getFriends() {
        return friends;
    }
}
