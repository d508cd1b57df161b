/*
 * Keeps a snooze settings view refreshed from posted SnoozeEvents. "update" and "update_schedule"
 * just invalidate the view, while "timeout" first resets the stored snooze to 0 through
 * PreferencesHelper and then invalidates.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.event.SnoozeEvent;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.mvpview.SnoozeSettingMvpView;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SnoozeSettingPresenter extends BasePresenter<SnoozeSettingMvpView> {
    private static final String TAG = SnoozeSettingPresenter.class.getSimpleName();
    public static final String SUB_SET_SNOOZE = "setUserPreference";

    private final PreferencesHelper mPreferencesHelper;

    @Inject
    public SnoozeSettingPresenter(PreferencesHelper preferencesHelper) {
        mPreferencesHelper = preferencesHelper;
    }

    /**
     * EventBus delivers events here on the main thread while this object is registered. Any other
     * action is ignored, and with no attached view nothing happens, including the timeout reset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSnoozeEvent(SnoozeEvent event) {
        switch (event.action()) {
            case "update":
            case "update_schedule":
                if (!isViewAttached()) return;
                getMvpView().invalidate();
                break;
            case "timeout":
                if (!isViewAttached()) return;
                mPreferencesHelper.setSnooze(0L);
                getMvpView().invalidate();
                break;
        }
    }
}
