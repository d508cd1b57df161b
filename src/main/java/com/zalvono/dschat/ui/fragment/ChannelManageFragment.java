/*
 * Shows a dialog to archive or close one channel, identified by the id and post count given to
 * newInstance. onCreateView binds the views and attaches the presenter, and onActivityCreated asks
 * the presenter for the channel and the current user. showChannelAndSelf fills in the descriptions
 * and hides the rows that do not apply. A tap on a row asks for confirmation, shows a cancelable
 * progress dialog and starts the presenter call. The outcome comes back through
 * closeChannelSuccess, archiveChannelSuccess or showError.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.ChannelManageMvpView;
import com.zalvono.dschat.ui.presenter.ChannelManagePresenter;
import com.zalvono.dschat.util.ErrorUtil;

import javax.inject.Inject;

public class ChannelManageFragment extends BaseDialogFragment implements ChannelManageMvpView {

    private static final String TAG = "ChannelManageFragment";

    /**
     * Set in onAttach only when the parent fragment implements Callbacks; the hosting activity is
     * never checked. If this stays null, success is not forwarded anywhere.
     */
    private Callbacks mCallbacks;

    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.archive_description) TextView mArchiveDescription;
    @Bind(R.id.close_description) TextView mCloseDescription;
    @Bind(R.id.close_title) TextView mCloseTitle;
    @Bind(R.id.archive_layout) LinearLayout mArchiveLayout;
    @Bind(R.id.close_layout) LinearLayout mCloseLayout;

    /**
     * Both ints are read from the arguments in onCreate and stay 0 if the keys are absent.
     * mChannel stays null until showChannelAndSelf accepts a matching channel, and until then
     * archive and close do nothing.
     */
    private int mChannelId;
    private int mPostCount;
    private Channel mChannel;

    private ProgressDialog mProgressDialog;

    /**
     * The values travel in the arguments Bundle, so a fragment recreated by the system still has
     * them; onCreate reads them back under the same keys.
     */
    public static ChannelManageFragment newInstance(int id, int postCount){
        ChannelManageFragment dialog = new ChannelManageFragment();

        Bundle args = new Bundle();
        args.putInt("channelId", id);
        args.putInt("postCount", postCount);
        dialog.setArguments(args);

        return dialog;
    }

    @Inject ChannelManagePresenter mPresenter;

    @Inject ApiManager mApiManager;

    public interface Callbacks {
        void onChannelClosed();

        void onChannelArchived();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);

        Bundle args = getArguments();
        if (args != null) {
            mChannelId = args.getInt("channelId");
            mPostCount = args.getInt("postCount");
        }

        getFragmentComponent().inject(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment fragment = getParentFragment();
        if(fragment == null){
            return;
        }

        if(fragment instanceof Callbacks){
            mCallbacks = (Callbacks) fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_channel_manage, container,
                                     false);

        ButterKnife.bind(this, root);

        // Attaching here, before onActivityCreated sends the query, means the presenter has a view
        // to deliver its results to.
        mPresenter.attachView(this);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a Back key press and release through the root view, so the toolbar's
                // navigation icon acts like the hardware Back key.
                View rootView = v.getRootView();
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        mProgressDialog = new ProgressDialog(getContext());
        // The progress dialog can be cancelled with Back but not by touching outside it.
        // Cancelling runs whichever listener archive or close installed just before showing it.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.loading));

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter.queryChannelAndSelf(mChannelId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching first keeps presenter results away from views that unbind is about to null;
        // the progress dialog is dismissed so it does not stay on screen after the view is gone.
        mPresenter.detachView();

        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }

        ButterKnife.unbind(this);
    }

    @OnClick(R.id.archive_layout)
    public void archive(){
        if(mChannel == null){
            return;
        }

        new AlertDialog.Builder(getContext())
                .setTitle(R.string.archive)
                .setMessage(R.string.confirm_operation)
                .setPositiveButton(R.string.archive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel listener is replaced on each confirmation, so Back on the
                        // progress dialog cancels the operation that is running: tagged "archive"
                        // here and "close" in close().
                        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mPresenter.cancel("archive");
                            }
                        });
                        mProgressDialog.show();
                        mPresenter.archiveChannel(mChannelId);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    @OnClick(R.id.close_layout)
    public void close(){
        if(mChannel == null){
            return;
        }

        String title;
        // Only the type "anonymous" gets the conversation title; every other type, unknown ones
        // included, gets the channel title.
        if(mChannel.type().equals("anonymous")){
            title = getString(R.string.close_conversation);
        } else {
            title = getString(R.string.close_channel);
        }

        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(R.string.confirm_operation)
                .setPositiveButton(R.string.str_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mPresenter.cancel("close");
                            }
                        });
                        mProgressDialog.show();
                        mPresenter.closeChannel(mChannelId);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    @Override
    public void showChannelAndSelf(Channel channel, User self) {
        // Ignores a null channel or one with a different id. For example, with mChannelId 7, a
        // reply for channel 9 leaves mChannel and the views untouched.
        if(channel == null || mChannelId != channel.channelId()){
            return;
        }

        mChannel = channel;

        CharSequence text;

        // String.replace puts the channel name in place of every "{0}" in the resource text; for
        // instance, "Archive {0}" with the name "dev" gives "Archive dev".
        text = getActivity().getString(R.string.channel_archive_description).replace("{0}", mChannel
                .name());
        mArchiveDescription.setText(text);

        text = getActivity().getString(R.string.channel_close_description).replace("{0}",
                                                                                   mChannel.name());
        mCloseDescription.setText(text);

        String type = mChannel.type();
        int id = mChannel.channelId();

        // The switch only hides rows and never shows them, so each row keeps its layout visibility
        // unless a case hides it; a type not listed leaves both rows as they are. Public channels
        // never offer archive, and channel ids 1 and 2 also lose close.
        switch (type) {
            case "public":
                mArchiveLayout.setVisibility(View.GONE);
                if (id == 1 || id == 2) {
                    mCloseLayout.setVisibility(View.GONE);
                }
                break;
            case "private":
                // For a private channel, archive stays visible only if mApiManager.support returns
                // true for the channel API at level 2, the passed-in post count is non-zero, and
                // the user holds the channel_archive privilege. If any one fails, archive is
                // hidden; a post count of 0, for example, always hides it.
                if(!(mApiManager.support("SYNO.Chat.Channel", 2) && mPostCount != 0 && self
                        .hasPrivilege("channel_archive"))){
                    mArchiveLayout.setVisibility(View.GONE);
                }
                break;
            case "chatbot":
            case "synobot":
                mCloseLayout.setVisibility(View.GONE);
                mArchiveLayout.setVisibility(View.GONE);
                break;
            case "anonymous":
                mCloseTitle.setText(getString(R.string.close_conversation));
                mArchiveLayout.setVisibility(View.GONE);
                mToolbar.setTitle(R.string.conversation_management);
                break;
        }

        // This runs after the switch, so a guest never sees close, whatever the channel type.
        if(self.isGuest()){
            mCloseLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void closeChannelSuccess() {
        // Dismisses the progress dialog, tells the parent if it implements Callbacks, then closes
        // this dialog; archiveChannelSuccess follows the same order.
        mProgressDialog.dismiss();

        if(mCallbacks != null){
            mCallbacks.onChannelClosed();
        }
        dismiss();
    }

    @Override
    public void archiveChannelSuccess() {
        mProgressDialog.dismiss();

        if(mCallbacks != null){
            mCallbacks.onChannelArchived();
        }
        dismiss();
    }

    @Override
    public void showError(Throwable error) {
        // This dialog stays open after an error; only the progress dialog is dismissed before
        // ErrorUtil shows the error.
        mProgressDialog.dismiss();
        ErrorUtil.showError(getContext(), error);
    }
}
