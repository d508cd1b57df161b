/*
 * Holds the SYNO.Chat.User API name, versions 1 and 2, the user method names tagged @Method, and
 * the HUMAN and BOT strings tagged @Value.
 */
package com.zalvono.dschat.data.remote.api;

public class ChatUser {
    public static final String API = "SYNO.Chat.User";

    public static final int VERSION                = 1;
    public static final int VERSION_2              = 2;

    //methods
    @Method
    public static final String LIST            = "list";
    @Method
    public static final String GET             = "get";
    @Method
    public static final String SET             = "set";
    @Method
    public static final String UPDATE_KEY      = "update_key";
    @Method
    public static final String NOTIFY_ENCRYPT  = "notify_encrypt";
    @Method
    public static final String LOGIN           = "login";
    @Method
    public static final String CHANGE_PASSWORD = "change_password";

    //values and arguments
    @Value
    public static final String HUMAN           = "human";
    @Value
    public static final String BOT             = "bot";
    @Argument
    public static final String TYPE            = "type";

}
