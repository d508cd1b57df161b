package com.zalvono.dschat.data.vo;

/**
 * SYNO.SAS.Guest stat answer: the account name of the guest.
 */
public class GuestAccountVo extends BasicVo {
    public DataVo data;

    public static class DataVo {
        public String username;
    }
}
