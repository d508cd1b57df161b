/*
 * Lists one channel's scheduled posts, with rows drawn by an injected adapter and loading and
 * deletion going through an injected presenter. The channel id comes from the arguments Bundle in
 * onCreate and filters the update and delete events the presenter sends back. The presenter is
 * attached while the view is built, asked for the schedule once the activity exists, and detached
 * in onDestroyView. Row actions open an edit dialog or a delete confirmation, and a banner that
 * hides itself after five seconds reports deletions.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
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

import com.zalvono.dschat.baidu.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.SchedulePost;
import com.zalvono.dschat.ui.adapter.SchedulePostAdapter;
import com.zalvono.dschat.ui.mvpview.SchedulePostMvpView;
import com.zalvono.dschat.ui.presenter.SchedulePostPresenter;

import java.util.List;

import javax.inject.Inject;

public class SchedulePostFragment extends BaseProgressFragment implements SchedulePostMvpView
        , SchedulePostAdapter.Callbacks, CreateSchedulePostFragment.Callbacks {

    private static final String TAG = SchedulePostFragment.class.getSimpleName();

    @Inject SchedulePostAdapter mAdapter;
    @Inject SchedulePostPresenter mPresenter;
    @Inject PreferencesHelper mPreferencesHelper;
    @Bind(com.zalvono.dschat.R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.empty_view) View mEmptyView;
    @Bind(R.id.empty_image_view) ImageView mEmptyImageView;
    @Bind(R.id.empty_text_view) TextView mEmptyTextView;
    @Bind(com.zalvono.dschat.R.id.job_done_view) View mJobDoneView;
    @Bind(com.zalvono.dschat.R.id.job_done_text) TextView mJobTextView;
    @Bind(com.zalvono.dschat.R.id.job_done_jump_view) TextView mJobJumpView;

    private Callbacks mCallbacks;
    private int mChannelId;
    private View mView;
    /**
     * Hides the banner once the delay passes, skipping the call if the view field is null at that
     * moment.
     */
    private Runnable mJobDoneDismissRunnable = new Runnable() {
        @Override public void run() {
            if (mJobDoneView != null) {
                mJobDoneView.setVisibility(View.GONE);
            }
        }
    };

    public interface Callbacks {
    }

    /**
     * A fragment made without this factory has no arguments, so mChannelId stays 0.
     */
    public static SchedulePostFragment newInstance(int channelId) {
        SchedulePostFragment fragment = new SchedulePostFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mChannelId = args.getInt("channelId");
        }

        setHasOptionsMenu(true);

        getFragmentComponent().inject(this);
    }

    /**
     * The schedule layout is bound and kept in mView while the returned view is the progress
     * layout; onActivityCreated swaps mView in with setContentView.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(com.zalvono.dschat.R.layout.fragment_schedule_post, container, false);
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
        // Loading starts before the spinner is shown; showPosts, showEmpty and showError all call
        // hideProgress to end it.
        mPresenter.listSchedule(mChannelId);
        showProgress();
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
    }

    /**
     * A null list still updates the empty state, so an empty schedule shows its placeholder.
     */
    @Override public void showPosts(List<SchedulePost> postList) {
        hideProgress(false);
        if (postList != null) {
            mAdapter.addAll(postList);
        }
        showEmptyViewOrNot();
    }

    @Override public void updatePost(int channelId, SchedulePost post) {
        // Events for other channels are dropped; with mChannelId 5, an update for channel 7
        // changes nothing.
        if (channelId != mChannelId) {
            return;
        }

        mAdapter.updatePost(post);
        showEmptyViewOrNot();
    }

    @Override public void deletePost(int channelId, int cronjobId) {
        if (channelId != mChannelId) {
            return;
        }

        // Rows are removed by cronjob id rather than by post object.
        mAdapter.remove(cronjobId);
        showEmptyViewOrNot();
    }

    @Override public void onSchedulePostCreated() {

    }

    @Override public void onSchedulePostDelete(int cronjobId) {
        mJobDoneView.setVisibility(View.VISIBLE);
        mJobTextView.setText(com.zalvono.dschat.R.string.toast_scheduled_msg_deleted);
        mJobJumpView.setText("");
        // Clearing the queued dismiss first restarts the five-second timer, so a second delete 3 s
        // after the first keeps the banner up 5 s longer.
        mJobDoneView.removeCallbacks(mJobDoneDismissRunnable);
        mJobDoneView.postDelayed(mJobDoneDismissRunnable, 5 * 1000);
    }

    @Override public void showEmpty() {
        hideProgress(true);
    }

    @Override public void showError(Throwable error) {
        hideProgress(true);
    }

    /**
     * The editor opens as a dialog in the child fragment manager, prefilled with this post's
     * cronjob id, message and send time.
     */
    @Override public void onEditSchedulePost(SchedulePost schedulePost) {
        CreateSchedulePostFragment fragment = CreateSchedulePostFragment
                .newInstance(mChannelId, schedulePost.cronjobId(), schedulePost.message(), schedulePost.sendAt());
        fragment.show(getChildFragmentManager(), CreateSchedulePostFragment.class.getSimpleName());
    }

    /**
     * Deletion is only requested after confirmation; cancel has no listener and just closes the
     * dialog.
     */
    @Override public void onDeleteSchedulePost(final int cronjobId) {
        new AlertDialog.Builder(getContext())
            .setMessage(com.zalvono.dschat.R.string.delete_post_confirm)
            .setPositiveButton(com.zalvono.dschat.R.string.delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mPresenter.deleteSchedulePost(cronjobId);
                }
            })
            .setNegativeButton(com.zalvono.dschat.R.string.str_cancel, null)
            .show();
    }

    @Override public void scrollTo(int position) {
        mRecyclerView.smoothScrollToPosition(position);
    }

    /**
     * The placeholder text and image are set again whenever the adapter becomes empty.
     */
    private void showEmptyViewOrNot() {
        if (mAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyTextView.setText(getString(com.zalvono.dschat.R.string.no_schedule_available));
            mEmptyImageView.setImageResource(com.zalvono.dschat.R.drawable.empty_schedule);
        }
    }
}
