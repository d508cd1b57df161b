package com.zalvono.dschat.data.model;

public interface Drawer {
    int DRAWER_USER = 100;
    int DRAWER_SEARCH = 101;

    /**
     * The codes are not in display order, for example unread synobot 103 before unread channel
     * 104. Each must stay distinct.
     */
    int DRAWER_UNREAD_HD = 102;
    int DRAWER_UNREAD_CHANNEL = 104;
    int DRAWER_UNREAD_SYNOBOT = 103;

    int DRAWER_FAVORITE_HD = 105;
    int DRAWER_FAVORITE = 106;

    int DRAWER_CHANNEL_HD = 107;
    int DRAWER_CHANNEL = 108;

    int DRAWER_ANONYMOUS_HD = 109;
    int DRAWER_ANONYMOUS = 111;

    int DRAWER_SYNOBOT = 110;

    int DRAWER_CHATBOT_HD = 112;
    int DRAWER_CHATBOT = 113;

    int viewType();
}
