/*
 * Shows a dialog listing a channel's members, with one button that selects or unselects that
 * channel depending on the flag it was created with. The presenter is attached while the dialog is
 * built, then onActivityCreated starts observing and fetching members, which arrive in showUsers
 * and fill the adapter behind the dialog's list. The button reports the channel id through
 * Callbacks, which onAttach requires.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.SimpleMembersAdapter;
import com.zalvono.dschat.ui.mvpview.SimpleMemberMvpView;
import com.zalvono.dschat.ui.presenter.SimpleMemberPresenter;

import java.util.List;

import javax.inject.Inject;

public class SimpleMemberFragment extends BaseDialogFragment implements SimpleMemberMvpView
{
    private final static String TAG = "SimpleMemberFragment";
    @Inject SimpleMembersAdapter mAdapter;
    @Inject SimpleMemberPresenter mPresenter;
    private Callbacks mCallbacks;
    private int mChannelId;
    private boolean mIsSelected;

    public interface Callbacks
    {
        void onSelectChannel(int channelId);

        void onUnSelectChannel(int channelId);
    }

    public static SimpleMemberFragment newInstance(int channelId, boolean isSelected)
    {
        SimpleMemberFragment fragment = new SimpleMemberFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        args.putBoolean("is_selected", isSelected);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Unlike the share dialog, the activity is checked first and the parent fragment is only a
        // fallback; attaching where neither implements Callbacks throws, so mCallbacks is set
        // whenever attach succeeds.
        if (context instanceof Callbacks)
        {
            mCallbacks = (Callbacks) context;
        }
        else if (getParentFragment() instanceof Callbacks)
        {
            mCallbacks = (Callbacks) getParentFragment();
        }

        if (mCallbacks == null)
        {
            throw new ClassCastException(context.toString() + " must implement " + TAG + ".Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);

        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: channel id 0 and not selected.
        if (args != null)
        {
            mChannelId = args.getInt("channelId");
            mIsSelected = args.getBoolean("is_selected");
        }
        getFragmentComponent().inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // No view is created in onCreateView here, so the presenter is attached while the dialog
        // is being built.
        mPresenter.attachView(this);

        int textId = mIsSelected ? R.string.unselect : R.string.select;
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.members)
                .setAdapter(mAdapter, null)
                .setPositiveButton(textId, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // mIsSelected decides both the button label and the call: when it is
                        // created with true, the button reads unselect and reports
                        // onUnSelectChannel.
                        if (mIsSelected)
                        {
                            mCallbacks.onUnSelectChannel(mChannelId);
                        }
                        else
                        {
                            mCallbacks.onSelectChannel(mChannelId);
                        }
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .create();

        // A transparent selector removes the press highlight from member rows.
        dialog.getListView().setSelector(android.R.color.transparent);

        return dialog;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Both calls use the channel id from the arguments; observing is started before the fetch.
        mPresenter.observeMembers(mChannelId);
        mPresenter.fetchMembers(mChannelId);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mPresenter.detachView();
        ButterKnife.unbind(this);
    }

    @Override
    public void showUsers(List<User> users)
    {
        // A null list is ignored; otherwise the users are passed to the adapter's addAll.
        if (users == null) return;
        mAdapter.addAll(users);
    }

    @Override
    public void showError(Throwable throwable)
    {
    }
}
