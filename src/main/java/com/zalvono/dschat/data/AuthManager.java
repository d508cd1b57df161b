/*
 * Holds one process-wide record of the last authentication ApiException. It posts an AuthEvent on
 * the default EventBus whenever that record switches between set and cleared. Replacing one
 * non-null exception with another posts nothing, unless reset() was called first. That flag forces
 * exactly one post and is then cleared.
 */
package com.zalvono.dschat.data;

import com.zalvono.dschat.data.event.AuthEvent;
import com.zalvono.dschat.data.exception.ApiException;

import org.greenrobot.eventbus.EventBus;

public class AuthManager {

    private static AuthManager INSTANCE;
    private Exception exception = null;
    private boolean reset;

    private AuthManager() {
    }

    public static AuthManager getInstance() {
        if(INSTANCE == null) {
            synchronized(AuthManager.class) {
                if(INSTANCE == null)
                    INSTANCE = new AuthManager();
            }
        }
        return INSTANCE;
    }

    public void setException(ApiException e) {
        if(exception != null && e == null ||
                exception == null && e != null ||
                reset) {
            EventBus.getDefault().post(AuthEvent.error(e));
            reset = false;
        }
        exception = e;
    }

    public Exception getException() {
        return exception;
    }

    public void reset() {
        reset = true;
    }
}
