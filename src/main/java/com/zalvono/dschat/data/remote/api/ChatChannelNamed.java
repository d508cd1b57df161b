/*
 * Holds the SYNO.Chat.Channel.Named API name, its single version, the method names tagged @Method
 * and the argument names tagged @Argument.
 */
package com.zalvono.dschat.data.remote.api;

public class ChatChannelNamed {
    public static final String API = "SYNO.Chat.Channel.Named";

    public static final int VERSION = 1;

    //methods
    @Method
    public static final String CREATE  = "create";
    @Method
    public static final String JOIN    = "join";
    @Method
    public static final String DISJOIN = "disjoin";
    @Method
    public static final String INVITE  = "invite";
    @Method
    public static final String KICK    = "kick";
    @Method
    public static final String SET     = "set";

    //arguments
    @Argument
    public static final String NAME       = "name";
    @Argument
    public static final String PURPOSE    = "purpose";
    /**
     * Holds the same string as ChatChannel.CHANNEL_ID, so both APIs send the channel under one
     * argument name.
     */
    @Argument
    public static final String CHANNEL_ID = "channel_id";
    @Argument
    public static final String USER_ID    = "user_id";
}
