// Stands in for the progressfragment library's ProgressDialogFragment (not in the served 1.4.0 AAR): a dialog
// fragment that shows a progress indicator (progress_container) until its content (content_container) is shown.
package com.devspark.progressfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ProgressDialogFragment extends DialogFragment {
    private View mProgressContainer;
    private ViewGroup mContentContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_progress, container, false);
        mProgressContainer = view.findViewById(R.id.progress_container);
        mContentContainer = (ViewGroup) view.findViewById(R.id.content_container);
        return view;
    }

    public void setContentView(View content) {
        mContentContainer.removeAllViews();
        mContentContainer.addView(content);
    }

    public void setContentShown(boolean shown) {
        mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        mContentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
