/*
 * Holds the SYNO.Chat.Channel API name, the version numbers a request may ask for, the method
 * names tagged @Method and the channel_id argument tagged @Argument; both annotations are retained
 * at runtime, so reflection can still tell the two kinds of constant apart.
 */
package com.zalvono.dschat.data.remote.api;

public class ChatChannel {
    public static final String API = "SYNO.Chat.Channel";

    public static final int VERSION = 1;
    public static final int VERSION_2 = 2;
    public static final int VERSION_4 = 4;

    //methods
    @Method
    public static final String LIST     = "list";
    @Method
    public static final String GET      = "get";
    @Method
    public static final String ARCHIVE  = "archive";
    @Method
    public static final String RESCUE   = "rescue";
    @Method
    public static final String VIEW     = "view";
    @Method
    public static final String CLOSE    = "close";
    @Method
    public static final String STAR     = "star";
    @Method
    public static final String UNSTAR   = "unstar";
    @Method
    public static final String HIDE     = "hide";
    @Method
    public static final String ENTER     = "enter";

    //arguments
    @Argument
    public static final String CHANNEL_ID  = "channel_id";
}
