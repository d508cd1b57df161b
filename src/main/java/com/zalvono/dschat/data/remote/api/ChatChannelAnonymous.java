/*
 * Holds the SYNO.Chat.Channel.Anonymous API name, two version numbers, the initiate and promote
 * methods, and the user_ids and encrypted arguments.
 */
package com.zalvono.dschat.data.remote.api;

public class ChatChannelAnonymous {
    public static final String API = "SYNO.Chat.Channel.Anonymous";

    public static final int VERSION                 = 1;
    public static final int VERSION_PROMOTE_CHANNEL = 2;

    //methods
    @Method
    public static final String INITIATE = "initiate";
    @Method
    public static final String PROMOTE  = "promote";

    //arguments
    @Argument
    public static final String USER_IDS    = "user_ids";
    @Argument
    public static final String ENCRYPTED   = "encrypted";
}
