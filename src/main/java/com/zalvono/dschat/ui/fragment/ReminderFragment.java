/*
 * Shows one channel's reminders in a list backed by an injected adapter and presenter. The channel
 * id arrives in the arguments Bundle, is read in onCreate, and filters every update and delete the
 * presenter pushes back. The presenter is attached in onCreateView, asked for the list in
 * onActivityCreated and detached in onDestroyView. Row taps come in through the adapter callbacks
 * and lead to a confirmation dialog, child fragments for editing, opening, downloading or sharing
 * files, or jump requests handed to the host activity, while an empty-state view and a self-hiding
 * banner report results.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.certmanager.MyVerifyCertsManager;
import com.zalvono.dschat.baidu.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.ui.adapter.ReminderAdapter;
import com.zalvono.dschat.ui.mvpview.ReminderMvpView;
import com.zalvono.dschat.ui.presenter.ReminderPresenter;
import com.zalvono.dschat.util.FileUtil;
import com.zalvono.dschat.util.VideoUtil;

import java.util.List;

import javax.inject.Inject;

public class ReminderFragment extends BaseProgressFragment implements ReminderMvpView
        , ReminderAdapter.Callbacks, ImagePagerFragment.Callbacks, CreateReminderFragment.Callbacks {

    private static final String TAG = ReminderFragment.class.getSimpleName();

    @Inject ReminderAdapter mAdapter;
    @Inject ReminderPresenter mPresenter;
    @Inject PreferencesHelper mPreferencesHelper;
    @Inject AccountManager mAccountManager;
    @Bind(com.zalvono.dschat.R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.empty_view) View mEmptyView;
    @Bind(R.id.empty_image_view) ImageView mEmptyImageView;
    @Bind(R.id.empty_text_view) TextView mEmptyTextView;
    @Bind(com.zalvono.dschat.R.id.job_done_view) View mJobDoneView;
    @Bind(com.zalvono.dschat.R.id.job_done_text) TextView mJobTextView;
    @Bind(com.zalvono.dschat.R.id.job_done_jump_view) TextView mJobJumpView;

    private int mChannelId;
    private View mView;
    private Callbacks mCallbacks;
    /**
     * Hides the job-done banner; the null check covers the case where ButterKnife.unbind in
     * onDestroyView has cleared the field before this delayed task fires.
     */
    private Runnable mJobDoneDismissRunnable = new Runnable() {
        @Override public void run() {
            if (mJobDoneView != null) {
                mJobDoneView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The host activity must implement this, as onAttach checks; the two-argument form jumps to a
     * post, the three-argument form to a reply within a thread.
     */
    public interface Callbacks {
        void onJump(int channelId, long postId);

        void onJump(int channelId, long threadId, long replyId);
    }

    /**
     * The channel id is stored under "channelId" for onCreate to read back; a fragment created
     * without this factory keeps mChannelId at 0.
     */
    public static ReminderFragment newInstance(int channelId) {
        ReminderFragment fragment = new ReminderFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot take jump requests, so onJump never casts or
        // calls into a host of the wrong type.
        if (!(context instanceof Callbacks)) {
            throw new ClassCastException(context.toString() + " must implement " + TAG + ".Callbacks");
        }
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mChannelId = args.getInt("channelId");
        }

        setHasOptionsMenu(true);

        // Injection happens here, so the adapter, presenter and helpers are ready before
        // onCreateView uses them.
        getFragmentComponent().inject(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reminder layout is bound and kept in mView, but the method returns the separate
        // progress layout; onActivityCreated later passes mView to setContentView so the list
        // shows inside the progress container.
        mView = inflater.inflate(com.zalvono.dschat.R.layout.fragment_reminder, container, false);
        ButterKnife.bind(this, mView);

        mPresenter.attachView(this);
        //init recycler view
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        return inflater.inflate(com.zalvono.dschat.R.layout.fragment_progress, container, false);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mView);
        // The list is requested before the spinner is shown; showPosts, showEmpty and showError
        // each call hideProgress to end it.
        mPresenter.listReminders(mChannelId);
        showProgress();
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached before the bound fields are nulled by unbind, and mView is
        // dropped so the fragment no longer holds the old layout.
        mPresenter.detachView();
        ButterKnife.unbind(this);
        mView = null;
    }

    /**
     * A null list adds nothing but still refreshes the empty state, so a channel without reminders
     * shows the no-reminder image.
     */
    @Override public void showPosts(List<Post> postList) {
        hideProgress(false);
        if (postList != null) {
            mAdapter.addAll(postList);
        }
        showEmptyViewOrNot();
    }

    @Override public void updatePost(Post post) {
        // Events for other channels are ignored; with mChannelId 5, a post from channel 7 leaves
        // the list untouched.
        if (post.channelId() != mChannelId) {
            return;
        }

        mAdapter.updatePost(post);
        showEmptyViewOrNot();
    }

    @Override public void deletePost(Post post) {
        if (post.channelId() != mChannelId) {
            return;
        }

        mAdapter.remove(post);
        showEmptyViewOrNot();
    }

    @Override public void onReminderCreated() {

    }

    /**
     * Removing the pending dismiss before posting a new one restarts the five-second timer: two
     * deletes 3 s apart keep the banner up until 5 s after the second, not 2 s.
     */
    @Override public void onReminderDelete(long postId) {
        mJobDoneView.setVisibility(View.VISIBLE);
        mJobTextView.setText(com.zalvono.dschat.R.string.toast_reminder_deleted);
        mJobJumpView.setText("");
        mJobDoneView.removeCallbacks(mJobDoneDismissRunnable);
        mJobDoneView.postDelayed(mJobDoneDismissRunnable, 5 * 1000);
    }

    @Override public void showEmpty() {
        hideProgress(true);
    }

    @Override public void showError(Throwable error) {
        hideProgress(true);
    }

    @Override public void onJump(int channelId, long postId, long replyId) {

        // A replyId of 0, or one equal to postId, means the target is the post itself; for example
        // (3, 10, 10) calls onJump(3, 10), while (3, 10, 12) calls onJump(3, 10, 12).
        if (replyId == 0 || postId == replyId) {
            mCallbacks.onJump(channelId, postId);
        } else {
            mCallbacks.onJump(channelId, postId, replyId);
        }
    }

    /**
     * commitAllowingStateLoss lets the editor be added even after the fragment's state has been
     * saved, at the cost of it not being restored.
     */
    @Override public void onEditReminder(Post post) {
        CreateReminderFragment createFragment = CreateReminderFragment.newInstance(post.postId());
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(createFragment, CreateReminderFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();
    }

    /**
     * The presenter is only asked to delete once the user confirms; the cancel button has a null
     * listener, so it just closes the dialog.
     */
    @Override public void onDeleteReminder(final Post post) {
        new AlertDialog.Builder(getContext())
            .setMessage(com.zalvono.dschat.R.string.delete_reminder_confirm)
            .setPositiveButton(com.zalvono.dschat.R.string.delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mPresenter.deleteReminder(post.postId());
                }
            })
            .setNegativeButton(com.zalvono.dschat.R.string.str_cancel, null)
            .show();
    }

    /**
     * Chooses a viewer by file name: pictures go to the image pager; streamable files open from
     * the download cache if present, go through the certificate handler when HTTPS is set and the
     * certificate is not accepted, and otherwise stream directly; all other files go to
     * DownloadFragment with the caller's isImage flag.
     */
    @Override public void onOpen(long postId, String name, boolean isImage) {
        FragmentManager fm = getChildFragmentManager();

        if (FileUtil.isPicture(name)) {
            ImagePagerFragment.newInstance(mChannelId, postId, -1L, "reminder_list")
                    .show(fm, ImagePagerFragment.class.getSimpleName());
        } else {
            if (FileUtil.isStreaming(name)) {
                if (VideoUtil.ExistInDownloadCache(postId, mAccountManager)) {
                    DownloadFragment.newInstance(mChannelId, postId, name, false)
                            .show(fm, DownloadFragment.class.getSimpleName());
                } else if (mPreferencesHelper.getInputField().isHttps &&
                        !MyVerifyCertsManager.getInstance().isLegalCertificate()) {
                    VideoUtil.handleIllegalCertificateStreaming(getActivity(), fm, postId, name, mChannelId, mPreferencesHelper);
                } else {
                    VideoUtil.openStreaming(getContext(), mAccountManager, postId, name);
                }
            } else {
                DownloadFragment.newInstance(mChannelId, postId, name, isImage)
                        .show(fm, DownloadFragment.class.getSimpleName());
            }
        }
    }

    @Override
    public void onDownload(Post post) {
        FileProp file = post.file();
        // Posts without a file do nothing.
        if (file != null) {
            // Unlike onOpen and onShare this uses the parent fragment manager, and it passes 1 as
            // the last argument where onShare passes 2.
            FragmentManager fm = getFragmentManager();
            DownloadFragment.newInstance(mChannelId, post.postId(), file.name(), 1)
                    .show(fm, DownloadFragment.class.getSimpleName());
        }
    }

    @Override
    public void onShare(Post post) {
        FileProp file = post.file();
        if (file != null) {
            DownloadFragment fragment = DownloadFragment.newInstance(mChannelId, post.postId()
                    , file.name(), 2);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(fragment, DownloadFragment.class.getSimpleName());
            ft.commitAllowingStateLoss();
        }
    }

    @Override public void scrollTo(int position) {
        mRecyclerView.smoothScrollToPosition(position);
    }

    /**
     * The empty view's text and image are set again each time it is shown.
     */
    private void showEmptyViewOrNot() {
        if (mAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyTextView.setText(getString(com.zalvono.dschat.R.string.no_reminder_available));
            mEmptyImageView.setImageResource(com.zalvono.dschat.R.drawable.empty_reminder);
        }
    }
}
