/*
 * Holds a list of friend users along with WAResult status. Both constructors start with an empty
 * list, the second also passing code and message to WAResult. Bulk and single adds append without
 * removing duplicates.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WAUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WAFriendsResult extends WAResult {

    private List<WAUser> friends = new ArrayList<>();

    public WAFriendsResult() {
    }

    public WAFriendsResult(int code, String message) {
        super(code, message);
    }

    /**
     * Returns the live list, so outside changes show up here.
     */
    public List<WAUser> getFriends() {
        return friends;
    }

    public void setFriends(List<WAUser> friends) {
        this.friends = friends;
    }

    /**
     * Null or empty input changes nothing. If setFriends stored null, a fresh list is created
     * before the append.
     */
    public void addFriends(Collection<WAUser> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }

        if (friends == null) {
            friends = new ArrayList<>();
        }
        friends.addAll(collection);
    }

    /**
     * Null users are skipped; a user already present is added again.
     */
    public void addFriend(WAUser user) {
        if (user == null) {
            return;
        }
        friends.add(user);
    }

    @Override
    public String toString() {
        return "GhwFriendsResult{" +
                "friends=" + friends +
                "} " + super.toString();
    }
}
