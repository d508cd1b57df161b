/*
 * Callbacks that AnonymousInvitePresenter uses to hand the invite screen its sorted members,
 * channel lookups, new channel ids, flags and errors, and only while the screen is attached.
 */
package com.zalvono.dschat.ui.mvpview;

import android.support.annotation.Nullable;

import com.zalvono.dschat.data.model.Anonymous;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;

import java.util.List;

public interface AnonymousInviteMvpView extends MvpView {
    void showAnonymous(List<Anonymous> data);

    void queryChannelResult(@Nullable Channel channel);

    void initiateSuccess(int channelId);

    void showDisabledDropdown(boolean hasDisabledUser);

    void showError(Throwable e);

    void showEmpty();

    /**
     * Receives only the selected users whose public key is null or empty.
     */
    void showNoPublicKeyUsers(List<User> users);
}
