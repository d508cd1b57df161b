/*
 * Shows a filterable list of chat bots and opens the chosen bot's channel. onCreate injects the
 * presenter, adapter and preferences. onCreateView binds the views, attaches the presenter and
 * sets up the list. onActivityCreated asks for the visible bots, which arrive in
 * showVisibleChatBots. showChatBotInfo describes one bot, and its confirm button calls
 * initChatBot. The presenter then reports initChatBotSuccess, which passes the new channel id to
 * the Callbacks target and dismisses the dialog.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.ChatBotAdapter;
import com.zalvono.dschat.ui.mvpview.ChatBotMvpView;
import com.zalvono.dschat.ui.presenter.ChatBotPresenter;
import com.zalvono.dschat.util.WidgetUtil;
import com.zalvono.dschat.widget.DividerItemDecoration;

import java.util.List;

import javax.inject.Inject;

public class ChatBotFragment extends BaseDialogFragment implements ChatBotMvpView,
        ChatBotAdapter.Callbacks {

    private static final String TAG = "ChatBotFragment";

    /**
     * Set in onAttach from the hosting activity or the parent fragment; stays null if neither
     * implements Callbacks.
     */
    private Callbacks mCallbacks;

    public interface Callbacks {
        public void onSelectChannel(int channelId);
    }

    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.filter) AutoCompleteTextView mFilterView;

    @Inject ChatBotPresenter mPresenter;
    @Inject PreferencesHelper mPreferencesHelper;
    @Inject ChatBotAdapter mAdapter;

    private ProgressDialog mProgressDialog;

    public static ChatBotFragment newInstance(){
        ChatBotFragment dialog = new ChatBotFragment();

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if( context instanceof  Callbacks) {
            this.mCallbacks = (Callbacks)context;
        }

        Fragment fragment = getParentFragment();
        if(fragment == null){
            return;
        }

        // This check runs after the activity check, so a parent fragment that implements Callbacks
        // takes precedence over an activity that also does.
        if(fragment instanceof Callbacks){
            mCallbacks = (Callbacks) fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);

        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_chatbot, container, false);

        ButterKnife.bind(this, root);

        mPresenter.attachView(this);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View rootView = v.getRootView();
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.processing));
        // This listener is set once for the whole dialog. Back on the progress dialog cancels the
        // presenter work tagged "initiate", and initChatBot is the only place that shows the
        // progress dialog.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPresenter.cancel("initiate");
            }
        });

        // Binds the adapter to this fragment, which implements ChatBotAdapter.Callbacks, before
        // the adapter is attached to the RecyclerView.
        mAdapter.bind(this);

        mRecyclerView.setAdapter(mAdapter);
        // setHasFixedSize says content changes do not alter the RecyclerView's own size. With
        // auto-measure off, the layout manager does not size the RecyclerView from its item views.
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(getContext(), R.drawable.divider));

        //set auto complete clear button
        WidgetUtil.addTextClearButton(mFilterView);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPresenter.loadVisibleChatBots();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mPresenter.detachView();

        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }

        ButterKnife.unbind(this);
    }

    @Override
    public void showError(Throwable error) {
        mProgressDialog.hide();
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showVisibleChatBots(List<User> chatBots, List<Integer> chatBotIdList) {
        // A null list is skipped; otherwise the bots and the id list are passed to the adapter
        // together in one addAll call.
        if(chatBots != null){
            mAdapter.addAll(chatBots, chatBotIdList);
        }
    }

    @Override
    public void initChatBot(User chatBot) {
        // The progress dialog is shown before the request starts, so it is already up when
        // initChatBotSuccess or showError hides it.
        mProgressDialog.show();
        mPresenter.initChatBot(chatBot);
    }

    @Override
    public void showChatBotInfo(final User chatBot, boolean isSubscribed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String title = chatBot.name();
        String description = chatBot.getChatBotPurpose();
        String mButtonText;
        // isSubscribed only chooses the confirm button's label. Both buttons dismiss the alert,
        // and the confirm button first starts initChatBot for the same bot.
        if(isSubscribed) {
            mButtonText = getResources().getString(R.string.bot_channel_subscribe);
        } else {
            mButtonText = getResources().getString(R.string.bot_channel_enter);
        }
        builder.setTitle(title);
        builder.setMessage(description)
                .setPositiveButton(mButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initChatBot(chatBot);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void initChatBotSuccess(Channel channel) {
        // The channel id goes to the Callbacks target only if onAttach found one; the dialog
        // dismisses itself either way.
        if(this.mCallbacks != null){
            mCallbacks.onSelectChannel(channel.channelId());
        }
        mProgressDialog.hide();
        dismiss();
    }

    @OnTextChanged(value = R.id.filter, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterFilterChanged(Editable editable) {
        // Removes one trailing newline. For example, "abc\n" (length 4) becomes "abc" by deleting
        // from index 3 to 4. Editing the Editable here notifies its watchers again, so the method
        // runs once more on "abc" before this call goes on to filter on "abc". An empty text skips
        // the check and filters on "".
        if (editable.length() > 0 && editable.charAt(editable.length() - 1) == '\n') {
            editable.delete(editable.length() - 1, editable.length());
        }

        String filter = editable.toString();
        mAdapter.filter(filter);
    }
}
