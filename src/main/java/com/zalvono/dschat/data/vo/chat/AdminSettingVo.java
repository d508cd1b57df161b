/*
 * Answer whose data is one SettingVo; data is null when absent.
 */
package com.zalvono.dschat.data.vo.chat;

import com.zalvono.dschat.data.vo.BasicVo;

public class AdminSettingVo extends BasicVo {
    public SettingVo data;
}
