package com.zalvono.sylib.ui3.fragment;

/**
 * A fragment that names the title its host shows; 0 or less keeps the host's own title.
 */
public interface IfTitleFragment {
    int getTitleResId();
}
