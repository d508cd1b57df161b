/*
 * Dialog listing the members whose user ids it was created with, narrowed by a text filter. The
 * ids come from the arguments and are written to the saved state. Once the views exist,
 * onActivityCreated asks the presenter to load those members. The presenter answers through
 * showUsers, which appends the users to the adapter. Every filter edit runs afterFilterChanged,
 * which passes the text to the adapter's filter.
 */
package com.zalvono.dschat.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.SelectedMemberAdapter;
import com.zalvono.dschat.ui.mvpview.SelectedMemberMvpView;
import com.zalvono.dschat.ui.presenter.SelectedMemberPresenter;
import com.zalvono.dschat.util.WidgetUtil;
import com.zalvono.dschat.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SelectedMemberFragment extends BaseDialogFragment implements SelectedMemberMvpView  {
    @Inject SelectedMemberPresenter mPresenter;
    @Inject SelectedMemberAdapter mAdapter;

    /**
     * The member ids to load. They are null when no arguments were set, and they are passed
     * unchanged to loadMembers.
     */
    private ArrayList<Integer> mUids;

    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.filter) AutoCompleteTextView mFilterView;

    public static SelectedMemberFragment newInstance(ArrayList<Integer> uids) {
        SelectedMemberFragment fragment = new SelectedMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("userIds", uids);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the title-less theme
        // to apply.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mUids = bundle.getIntegerArrayList("userIds");
        }

        getFragmentComponent().inject(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList("userIds", mUids);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_selected_members, container, false);

        ButterKnife.bind(this, root);

        mPresenter.attachView(this);

        mToolbar.setTitle(getString(R.string.members));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A back key down and up are dispatched through the root view, so the navigation
                // icon acts exactly like pressing back.
                View rootView = v.getRootView();
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Auto-measure is disabled together with the fixed size above, so the list keeps its own
        // size as items are filtered.
        layoutManager.setAutoMeasureEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider));

        WidgetUtil.addTextClearButton(mFilterView);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPresenter.loadMembers(mUids);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mPresenter.detachView();
        // Unbinding after detaching clears the view fields, so nothing keeps this dialog's views
        // alive.
        ButterKnife.unbind(this);
    }

    @Override
    public void showUsers(List<User> users) {
        if (users == null) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.addAll(users);
        }
    }

    @Override
    public void showError(Throwable e) {

    }

    @OnTextChanged(callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED, value = R.id.filter)
    public void afterFilterChanged(Editable editable) {
        // A trailing newline, for example from the enter key, is removed: "bob\n" becomes "bob".
        // Editing the Editable fires this callback again, and that second pass sees no newline and
        // filters on "bob".
        if (editable.length() > 0 && editable.charAt(editable.length() - 1) == '\n') {
            editable.delete(editable.length() - 1, editable.length());
        }

        String filterText = editable.toString();

        if (mAdapter != null) {
            mAdapter.filter(filterText);
        }
    }
}
