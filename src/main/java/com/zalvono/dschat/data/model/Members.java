/*
 * Holds two lists of user ids, stored as given, with only userIds exposed through an accessor.
 */
package com.zalvono.dschat.data.model;

import java.util.List;

public class Members {

    List<Integer> userIds;
    List<Integer> brokenUserIds;

    public Members(List<Integer> userIds, List<Integer> brokenUserIds) {
        this.userIds = userIds;
        this.brokenUserIds = brokenUserIds;
    }

    public List<Integer> userIds() {
        return userIds;
    }
}
