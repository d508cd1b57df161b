package com.zalvono.dschat.data.model;

/**
 * Per-channel notification settings. Channel.hideAtSideBar checks whether notificationMobile
 * equals "all" (null never matches), or the channel's flag set from it by DrawerPresenter.
 */
public class ChannelPreference {

    private String notificationDesktop;
    private String notificationMobile;
    private boolean notificationMute;

    private ChannelPreference(Builder builder) {
        notificationDesktop = builder.notificationDesktop;
        notificationMobile = builder.notificationMobile;
        notificationMute = builder.notificationMute;
    }

    public String notificationDesktop() {
        return notificationDesktop;
    }

    public String notificationMobile() {
        return notificationMobile;
    }

    public boolean notificationMute() {
        return notificationMute;
    }

    /**
     * Returns a builder holding all three current values, so a changed copy can be built without
     * touching this instance.
     */
    public Builder newBuilder() {
        return new Builder().notificationDesktop(notificationDesktop).notificationMobile(notificationMobile)
                .notificationMute(notificationMute);
    }

    public static class Builder {
        private String notificationDesktop;
        private String notificationMobile;
        private boolean notificationMute;

        public Builder notificationDesktop(String notificationDesktop) {
            this.notificationDesktop = notificationDesktop;
            return this;
        }

        public Builder notificationMobile(String notificationMobile) {
            this.notificationMobile = notificationMobile;
            return this;
        }

        public Builder notificationMute(boolean notificationMute) {
            this.notificationMute = notificationMute;
            return this;
        }

        public ChannelPreference build() {
            return new ChannelPreference(this);
        }
    }
}
