/*
 * Settings-style screen that lists document headers loaded from R.xml.doc and lets only the help
 * and support fragments open. The title comes from the shown fragment when it implements
 * IfTitleFragment and gives a positive resource id, and falls back to the document string
 * otherwise. On mobile devices the header list gets a custom divider after creation.
 */
package com.zalvono.dschat.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.zalvono.dschat.R;
import com.zalvono.dschat.util.DeviceUtil;
import com.zalvono.sylib.ui3.feedback.SupportFragment;
import com.zalvono.sylib.ui3.fragment.IfTitleFragment;
import com.zalvono.sylib.ui3.help.HelpFragment;

import java.util.List;

public class DocActivity extends BaseSettingActivity {

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        loadHeadersFromResource(R.xml.doc, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Any other fragment class name is refused, so a header in R.xml.doc that names a
        // different fragment will not open.
        return HelpFragment.class.getName().equals(fragmentName) ||
                SupportFragment.class.getName().equals(fragmentName);
    }

    @Override
    protected int getTitleResId(){
        int titleResId = R.string.document;
        // For example, a title fragment that returns 0 falls back to R.string.document, as does a
        // target that is not an IfTitleFragment.
        if(mTarget instanceof IfTitleFragment){
            titleResId = ((IfTitleFragment) mTarget).getTitleResId();
            if (titleResId <= 0){
                titleResId = R.string.document;
            }
        }
        return titleResId;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Only mobile devices get the custom divider; other devices keep the list's default.
        if (DeviceUtil.isMobile(this)) {
            ListView list = getListView();
            list.setDivider(getResources().getDrawable(R.drawable.divider));
        }
    }
}
