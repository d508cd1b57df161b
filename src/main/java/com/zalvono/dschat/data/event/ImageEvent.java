/*
 * Carries the currently selected image ids under the update_select action. The set passed to
 * upadateSelect is stored by reference, so later changes to it are visible through selectetIds().
 */
package com.zalvono.dschat.data.event;

import java.util.Set;

public class ImageEvent {
    public static final String ACTION_UPDATE_SELECT = "update_select";

    public String action() { return action; }
    public Set<Long> selectetIds() { return selectetIds; }

    private String action;
    private Set<Long> selectetIds;

    private ImageEvent(String action, Set<Long> selectetIds) {
        this.action = action;
        this.selectetIds = selectetIds;
    }

    public static ImageEvent upadateSelect(Set<Long> selectedIds) {
        return new ImageEvent(ACTION_UPDATE_SELECT, selectedIds);
    }
}
