/*
 * Shows a progress dialog with a cancel button while a list of URIs is uploaded, with an optional
 * message, to a channel or thread. Arguments are read in onCreate. The dialog and its views are
 * built, and the presenter attached, in onCreateDialog. The upload is started from
 * onActivityCreated once a connection id is available. Progress, success, finish and error reports
 * from the presenter update the views or close the dialog, and each outcome is forwarded to the
 * parent fragment when it implements Callbacks.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.ui.mvpview.UploadProgressMvpView;
import com.zalvono.dschat.ui.presenter.UploadProgressPresenter;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.sylib.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class UploadProgressFragment extends BaseDialogFragment implements UploadProgressMvpView {

    private static final String TAG = UploadProgressFragment.class.getSimpleName();

    @Inject
    UploadProgressPresenter mPresenter;

    @Inject
    AccountManager mAccountManager;

    private int mChannelId;
    private long mThreadId;
    private boolean mIsThread;
    private String mMessage;
    /**
     * The URIs to upload, passed as given to the presenter's init.
     */
    private List<Uri> mUris;

    private TextView mFilenameView;
    private ProgressBar mProgressBar;
    private TextView mPercentView;
    private TextView mReadView;
    private TextView mFileNumView;

    /**
     * Set when uploadFinish arrives while the fragment is not resumed; onResume then completes the
     * close.
     */
    private boolean mShouldDismiss;

    private Callbacks mCallbacks;

    /**
     * Implemented by the parent fragment. uploadCancel follows the user's cancel, and
     * uploadSuccess and uploadFinish pass on the presenter's reports.
     */
    public interface Callbacks {
        void uploadSuccess();
        void uploadCancel();
        void uploadFinish();
    }

    /**
     * Uploads to the channel itself: thread id 0, isThread false and an empty message.
     */
    public static UploadProgressFragment newInstance(int channelId, ArrayList<Uri> uris) {
        return newInstance(channelId, 0, false, "", uris);
    }

    /**
     * Keeps the given thread id but passes isThread false and an empty message.
     */
    public static UploadProgressFragment newInstance(int channelId, long threadId, ArrayList<Uri> uris) {
        return newInstance(channelId, threadId, false, "", uris);
    }

    public static UploadProgressFragment newInstance(int channelId, long threadId,
                                                     boolean isThread, String message, ArrayList<Uri> uris) {
        UploadProgressFragment fragment = new UploadProgressFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("channelId", channelId);
        bundle.putLong("threadId", threadId);
        bundle.putBoolean("isThread", isThread);
        bundle.putString("message", message);
        bundle.putParcelableArrayList("uris", uris);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getParentFragment() instanceof Callbacks) {
            mCallbacks = (Callbacks) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mChannelId = bundle.getInt("channelId");
            mThreadId = bundle.getLong("threadId", 0);
            mIsThread = bundle.getBoolean("isThread", false);
            // A message missing from the arguments becomes an empty string.
            mMessage = bundle.getString("message", "");
            mUris = bundle.getParcelableArrayList("uris");
        }

        getFragmentComponent().inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The presenter is attached while the dialog is built, before onActivityCreated calls
        // init, so reports have a view from the start.
        mPresenter.attachView(this);

        View view = View.inflate(getActivity(), R.layout.dialog_upload_progress, null);
        mFilenameView = (TextView) view.findViewById(R.id.filename);
        mFileNumView = (TextView) view.findViewById(R.id.file_num);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mPercentView = (TextView) view.findViewById(R.id.percent);
        mReadView = (TextView) view.findViewById(R.id.read);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.uploading)
                .setView(view)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        // Cancel stops the upload first and then tells the parent. The alert
                        // button closes the dialog itself.
                        if (mPresenter != null) {
                            mPresenter.cancel("upload");
                        }
                        if (mCallbacks != null) {
                            mCallbacks.uploadCancel();
                        }
                    }
                })
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String connId = mAccountManager.getConnId();
        // Without a connection id the upload is not started.
        if (TextUtils.isEmpty(connId)) {
            Log.e(TAG, "connId is empty", null);
            return;
        }

        mPresenter.init(mChannelId, connId, mThreadId, mMessage, getContext(), mUris, mIsThread);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
    }

    @Override
    public void updateProgress(String filename, int currentFileNumber, int fileCount, long current, long total) {
        // The views are null-checked because they exist only once onCreateDialog has run.
        if (mFilenameView != null) {
            mFilenameView.setText(filename);
        }

        // The incoming file number is made 1-based, so index 0 of 3 shows 1/3. The counter is
        // hidden when there is only one file.
        currentFileNumber = currentFileNumber+1;
        if (mFileNumView != null) {
            if (fileCount > 1) {
                mFileNumView.setVisibility(View.VISIBLE);
                mFileNumView.setText(currentFileNumber + "/" + fileCount);
            } else {
                mFileNumView.setVisibility(View.GONE);
            }
        }

        if (mReadView != null) {
            String readInfo = String.format(Locale.getDefault(), "%s / %s",
                    FileUtils.byteCountToDisplaySize(current, 3),
                    FileUtils.byteCountToDisplaySize(total, 3));
            mReadView.setText(readInfo);
        }

        // Overall progress: share of the current file plus all files already done
        double percentage = (double) (current * 100) / total * (1.0f/fileCount) + ((currentFileNumber - 1) / (float) fileCount * 100.0f);
        if (mProgressBar != null) {
            mProgressBar.setProgress((int) percentage);
        }
        if (mPercentView != null) {
            mPercentView.setText(String.format(Locale.getDefault(),"%d%%", (int) percentage));
        }
    }

    @Override
    public void uploadSuccess() {
        if (mCallbacks != null) {
            mCallbacks.uploadSuccess();
        }
    }

    @Override
    public void uploadFinish() {
        // Dismissing happens only while resumed. Otherwise the flag defers it to onResume, which
        // sends uploadFinish and then dismisses.
        if (isResumed()) {
            dismiss();
            if (mCallbacks != null) {
                mCallbacks.uploadFinish();
            }
        } else {
            mShouldDismiss = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mShouldDismiss) {
            if (mCallbacks != null) {
                mCallbacks.uploadFinish();
            }
            dismiss();
        }
    }

    @Override
    public void showError(Throwable error) {
        // The error dialog's button also closes this progress dialog.
        ErrorUtil.showError(getContext(), error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });
    }

    @Override
    public void showChannelNotExist() {
        new AlertDialog.Builder(getActivity(), R.style.AppCompat_Dialog_Alert)
                .setTitle(R.string.error)
                .setMessage(R.string.channel_not_exist)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                })
                .show();
    }
}
