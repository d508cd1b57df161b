/*
 * Checked IOException subclass carrying a User, so any IOException catch block also catches it.
 */
package com.zalvono.dschat.data.exception;

import com.zalvono.dschat.data.model.User;

import java.io.IOException;

public class UserDisabledException extends IOException {
    private User user;

    public UserDisabledException(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
