/*
 * Describes user changes: update and disabled carry one User, while create carries a list of
 * users.
 */
package com.zalvono.dschat.data.event;

import com.zalvono.dschat.data.model.User;

import java.util.List;

public class UserEvent {
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_CREATE = "create";
    public static final String ACTION_DISABLED = "disabled";

    public String action() { return action; }
    public User user() { return user; }
    public List<User> users() {return users; }

    private String action;
    private User user;
    private List<User> users;

    /**
     * Used by update and disable; users() returns null on these events.
     */
    private UserEvent(String action, User user) {
        this.action = action;
        this.user = user;
    }

    /**
     * Used only by create; user() returns null here, and the list is stored by reference as passed
     * in.
     */
    private UserEvent(String action, List<User> users) {
        this.action = action;
        this.users = users;
    }

    public static UserEvent update(User user) {
        return new UserEvent(ACTION_UPDATE, user);
    }

    public static UserEvent create(List<User> users) {
        return new UserEvent(ACTION_CREATE, users);
    }

    /**
     * The factory is named disable but stores ACTION_DISABLED ("disabled"), so consumers must
     * match on that constant.
     */
    public static UserEvent disable(User disabledUser) {
        return new UserEvent(ACTION_DISABLED, disabledUser);
    }
}
