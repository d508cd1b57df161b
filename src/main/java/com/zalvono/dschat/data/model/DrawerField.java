package com.zalvono.dschat.data.model;

/**
 * Drawer entry that carries nothing but the view type it was given.
 */
public class DrawerField implements Drawer {
    public int viewType;

    public DrawerField(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int viewType() {
        return viewType;
    }
}
