/*
 * Holds the SYNO.Chat.Post API name, version numbers 1 through 6, the method names tagged @Method,
 * and the post kinds normal, file and sticker tagged @Value. isSupportReadStatus is the only logic
 * in the class, and it turns the version-6 constant into a capability check on an ApiManager.
 */
package com.zalvono.dschat.data.remote.api;

import com.zalvono.dschat.data.ApiManager;

public class ChatPost {
    public static final String API = "SYNO.Chat.Post";

    public static final int VERSION                = 1;
    public static final int VERSION_2              = 2;
    public static final int VERSION_3              = 3;
    public static final int VERSION_4              = 4;
    public static final int VERSION_5              = 5;
    public static final int VERSION_6              = 6;

    /**
     * The answer comes entirely from apiManager.support(API, VERSION_6); a null apiManager throws
     * NullPointerException.
     */
    public static boolean isSupportReadStatus(ApiManager apiManager) {
        return apiManager.support(API, VERSION_6);
    }

    //methods
    @Method
    public static final String LIST        = "list";
    @Method
    public static final String CREATE      = "create";
    @Method
    public static final String STAR        = "star";
    @Method
    public static final String UNSTAR      = "unstar";
    @Method
    public static final String SET         = "set";
    @Method
    public static final String DELETE      = "delete";
    @Method
    public static final String SEARCH      = "search";
    @Method
    public static final String LIST_EDITABLE = "list_editable";
    @Method
    public static final String FORWARD     = "forward";
    @Method
    public static final String STICK       = "stick";
    @Method
    public static final String UNSTICK     = "unstick";
    @Method
    public static final String PIN         = "pin";
    @Method
    public static final String UNPIN       = "unpin";

    @Method
    public static final String GET_READ_STATUS       = "get_read_status";

    //values
    @Value
    public static final String NORMAL    = "normal";
    @Value
    public static final String FILE      = "file";
    @Value
    public static final String STICKER   = "sticker";
}
