/*
 * Shows and edits one chat channel's settings in a dialog: name, purpose, favorite flag and mobile
 * notification level. It also offers actions to list or invite members, leave, close, promote,
 * unsubscribe a chatbot or open channel management. onActivityCreated asks ChannelSettingPresenter
 * for the channel, and the presenter answers through the ChannelSettingMvpView methods.
 * showChannel fills the form and hides or disables controls by channel type and privileges;
 * success callbacks dismiss the dialog. Edits stay in the views and mNotificationType until the
 * toolbar save item calls save, which passes them to the presenter behind a progress dialog.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.ChannelPreference;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.ChannelSettingMvpView;
import com.zalvono.dschat.ui.presenter.ChannelSettingPresenter;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.UDCHelper;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class ChannelSettingFragment extends BaseDialogFragment implements
        ChannelSettingMvpView,
        PromoteChannelFragment.Callbacks,
        ChannelManageFragment.Callbacks {
    private static final String TAG = "ChannelSettingFragment";
    /**
     * These strings are what mNotificationType holds and what save hands to the presenter. In
     * onNotificationClicked, values[i] is the level for the label at index i, so each values array
     * must follow the order of its string array resource.
     */
    private static final String NOTIFY_NONE = "none";
    private static final String NOTIFY_ALL = "all";
    private static final String NOTIFY_MENTION = "mention";
    private static final String NOTIFY_MENTION_SUBSCRIBE = "mention_subscribe";

    /**
     * Filled by ChannelSettingFragment$$ViewBinder during ButterKnife.bind in onCreateView and set
     * back to null in onDestroyView, so these fields are usable only while the view exists.
     */
    @Bind(com.zalvono.uiguideline.R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.title_layout)
    LinearLayout mTitleLayout;
    @Bind(R.id.title_input_Layout)
    TextInputLayout mTitleInputLayout;
    @Bind(R.id.title)
    EditText mTitleText;
    @Bind(R.id.description_input_Layout)
    TextInputLayout mDescriptionInputLayout;
    @Bind(R.id.description)
    EditText mDescriptionText;
    @Bind(R.id.members_layout)
    LinearLayout mMembersLayout;
    @Bind(R.id.invite_layout)
    LinearLayout mInviteLayout;
    @Bind(R.id.favorite)
    SwitchCompat mFavoriteSwitch;
    @Bind(R.id.leave)
    TextView mLeaveView;
    @Bind(R.id.promote_to_channel)
    TextView mPromoteToChannelView;
    @Bind(R.id.unsubscribe)
    TextView mUnsubscribeView;
    @Bind(R.id.close)
    TextView mCloseView;
    @Bind(R.id.channel_management)
    TextView mChannelManageView;
    @Inject ChannelSettingPresenter mPresenter;
    @Inject PreferencesHelper mPreferencesHelper;
    @Inject AccountManager mAccountManager;
    @Inject ApiManager mApiManager;

    /**
     * Stores the id and post count in the arguments bundle under the keys onCreate reads back.
     * This keeps both values when the system recreates the fragment without calling this factory.
     */
    public static ChannelSettingFragment newInstance(int channelId, int postCount) {
        ChannelSettingFragment fragment = new ChannelSettingFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        args.putInt("postCount", postCount);
        fragment.setArguments(args);
        return fragment;
    }

    private int mChannelId, mPostCount;
    /**
     * mTitle and mDesc hold text restored from saved state and stay null on a fresh start.
     * mOriginalName and mOriginalPurpose keep the server values so save can tell whether name or
     * purpose changed. mNotificationType is "none" until the channel or its preference arrives.
     */
    private String mTitle, mDesc, mOriginalName, mOriginalPurpose, mNotificationType = NOTIFY_NONE;
    /**
     * Boxed so null can mean that nothing was restored; showChannel then falls back to the
     * channel's own star flag.
     */
    private Boolean mFavorite;
    private Channel mChannel;
    private Callbacks mCallbacks;
    private ProgressDialog mProgressDialog;

    public ChannelSettingFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Callbacks; any other context makes attaching throw a
        // ClassCastException naming this class's TAG.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement " + TAG + ".Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which happens after onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);
        Bundle args = getArguments();
        // Without arguments, channel id and post count stay 0.
        if (args != null) {
            mChannelId = args.getInt("channelId");
            mPostCount = args.getInt("postCount");
        }
        // Injection happens here, before onCreateView first uses mPresenter and before any handler
        // reads the helpers.
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_channel_setting, container, false);
        ButterKnife.bind(this, v);
        mPresenter.attachView(this);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends a full synthetic back key press, down then up, through the root view. The
                // navigation arrow thus takes the same path as the hardware back button.
                View rootView = view.getRootView();
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        mToolbar.inflateMenu(R.menu.menu_channel_setting);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Every menu click is reported as handled, but only the save item triggers an
                // action.
                int id = menuItem.getItemId();
                if (id == R.id.save) {
                    save();
                }
                return true;
            }
        });
        // Created once per view and reused by save and by each confirmed action. Back cancels it
        // and asks the presenter to cancel the request tagged "save_settings"; touching outside
        // does not cancel it.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPresenter.cancel("save_settings");
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests the channel on every creation. The answer comes through showChannel, which
        // prefers the restored mTitle, mDesc and mFavorite over the server values when they are
        // set.
        mPresenter.queryChannel(mChannelId);
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mDesc = savedInstanceState.getString("desc");
            mFavorite = savedInstanceState.getBoolean("favorite");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reverses onCreateView's setup: the presenter is detached and the progress dialog closed
        // before ButterKnife.unbind nulls the view fields.
        mPresenter.detachView();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        ButterKnife.unbind(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves what is currently typed rather than the server values, so edits survive
        // recreation. onActivityCreated reads them back under the same three keys.
        String title = mTitleText.getText().toString();
        String desc = mDescriptionText.getText().toString();
        boolean favorite = mFavoriteSwitch.isChecked();
        outState.putString("title", title);
        outState.putString("desc", desc);
        outState.putBoolean("favorite", favorite);
    }

    @OnClick(R.id.members)
    public void showMembers() {
        UDCHelper.recordViewMember("setting");
        // The member list is nested under this dialog through the child fragment manager.
        // inviteMembers instead uses getFragmentManager, so the invite dialog sits beside this
        // one.
        FragmentManager childFragmentManager = getChildFragmentManager();
        MemberFragment.newInstance(mChannelId).show(childFragmentManager, MemberFragment.class.getSimpleName());
    }

    @OnClick(R.id.invite)
    public void inviteMembers() {
        UDCHelper.recordAddMember("setting");
        FragmentManager fm = getFragmentManager();
        InviteFragment.newInstance(mChannelId).show(fm, InviteFragment.class.getSimpleName());
    }

    @OnClick(R.id.notification)
    public void onNotificationClicked() {
        // Ignored until showChannel has stored the channel.
        if (mChannel == null) return;

        String channelType = mChannel.type();
        String selected = mNotificationType;
        String[] items, values;
        // True for encrypted channels and for any type other than public or private, such as
        // anonymous, synobot or chatbot. Those get only the all and none choices; an encrypted
        // private channel, for example, offers two options.
        boolean isHumanChat = mChannel.encrypted() ||
            !TextUtils.equals(channelType, "public") && !TextUtils.equals(channelType, "private");

        if (!isHumanChat) {
            // With default-type support, the four new-version labels are shown with the stored
            // default marked. With only the subscribe API, the same four appear unmarked.
            // Otherwise, the three old-version labels are used.
            if (mAccountManager.isSupportDefaultNotificationType()) {
                items = getArrayAfterSupportDefaultNotificationType();
                values = new String[]{NOTIFY_ALL, NOTIFY_MENTION_SUBSCRIBE, NOTIFY_MENTION, NOTIFY_NONE};

                // "by_admin_console" has no entry in values, so it is replaced by the stored
                // default type to let the loop below preselect that option.
                if ("by_admin_console".equals(selected)) {
                    selected = mPreferencesHelper.getDefaultNotificationType();
                }
            } else if (mAccountManager.isSupportSubscribeApi()) {
                items = getResources().getStringArray(R.array.notification_new_version);
                values = new String[]{NOTIFY_ALL, NOTIFY_MENTION_SUBSCRIBE, NOTIFY_MENTION, NOTIFY_NONE};
            } else {
                items = getResources().getStringArray(R.array.notification_old_version);
                values = new String[]{NOTIFY_ALL, NOTIFY_MENTION, NOTIFY_NONE};
            }
        } else {
            items = getResources().getStringArray(R.array.notification_no_mention);
            values = new String[]{NOTIFY_ALL, NOTIFY_NONE};
        }

        // find the value matches selected
        int selectedIndex = 0;
        // With no match, for example when mNotificationType is null, selectedIndex stays 0 and the
        // first option, all, is preselected.
        for (int i = 0; i < values.length; i++) {
            if (TextUtils.equals(selected, values[i])) {
                selectedIndex = i;
                break;
            }
        }

        // A final copy so the anonymous listener can index into it.
        final String[] notificationTypes = values;
        AlertDialog.Builder builder = new AlertDialog
            .Builder(getContext())
            .setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The choice is stored at once, but it reaches the server only when save is
                    // pressed.
                    mNotificationType = notificationTypes[i];
                }
            });
        builder.show();
    }

    /**
     * Returns the new-version labels with the stored default level marked by appending the
     * notification_default string. For example, a stored default of "mention" gives index 2, so
     * the third label gets the suffix; "none" or any unknown value marks the fourth.
     */
    private String[] getArrayAfterSupportDefaultNotificationType() {
        String[] result = getResources().getStringArray(R.array.notification_new_version);

        // A resource with fewer than four labels is returned unmarked, which keeps index 3 within
        // range.
        if (result.length < 4) {
            return result;
        }

        String selectedNotificationType = mPreferencesHelper.getDefaultNotificationType();
        int index;

        switch (selectedNotificationType) {
            case NOTIFY_ALL:
                index = 0;
                break;
            case NOTIFY_MENTION_SUBSCRIBE:
                index = 1;
                break;
            case NOTIFY_MENTION:
                index = 2;
                break;
            case NOTIFY_NONE:
            default:
                index = 3;
                break;
        }

        result[index] = result[index] + " " + getString(R.string.notification_default);

        return result;
    }

    @OnClick(R.id.leave)
    public void leave() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.leave)
                .setMessage(R.string.confirm_disjoin_channel)
                .setPositiveButton(R.string.leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The leave request is sent only after confirmation. The progress dialog
                        // stays up until disjoin or showError hides it.
                        mPresenter.disjoin(mChannelId);
                        mProgressDialog.show();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
            .show();
    }

    @OnClick(R.id.promote_to_channel)
    public void promoteToChannel() {
        FragmentManager fm = getChildFragmentManager();
        PromoteChannelFragment.newInstance(mChannelId).show(fm, PromoteChannelFragment.class.getSimpleName());
    }

    @OnClick(R.id.close)
    public void close() {
        // Only conversations can be closed; any other channel, or a channel not yet loaded, makes
        // the click do nothing.
        if (mChannel == null || !mChannel.isConversation()) {
            return;
        }

        String title = getString(R.string.close_conversation);
        // The {0} placeholder is replaced with the channel name by plain text substitution, not
        // through String.format.
        String message = getActivity().getString(R.string.desc_confirm_close_channel).replace("{0}", mChannel.name());

        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.closeChannel(mChannelId);
                        mProgressDialog.show();
                    }
                })
                .setNegativeButton(R.string.str_no, null)
                .show();
    }

    @OnClick(R.id.channel_management)
    public void channelManagement() {
        FragmentManager fm = getChildFragmentManager();
        // The post count from the arguments is passed on unchanged to the management dialog.
        ChannelManageFragment.newInstance(mChannelId, mPostCount).show(fm, ChannelManageFragment.class.getSimpleName());
    }

    @OnClick(R.id.unsubscribe)
    public void unsubscribeChatBot() {
        if (mChannel == null) {
            return;
        }

        String title = getString(R.string.unsubscribe);
        String message = getActivity().getString(R.string.desc_confirm_unsubscribe_channel).replace("{0}", mChannel.name());

        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the whole Channel object rather than the id, unlike disjoin and
                        // closeChannel.
                        mPresenter.unsubscribeChatBot(mChannel);
                        mProgressDialog.show();
                    }
                })
                .setNegativeButton(R.string.str_no, null)
                .show();
    }

    @OnTextChanged(value = R.id.title, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterInputChanged(Editable editable) {
        // Removes a single trailing newline, such as one typed with enter, so "general\n" becomes
        // "general". Deleting edits the Editable again, so this method runs once more on the
        // shortened text.
        if (editable.length() > 0 && editable.charAt(editable.length() - 1) == '\n') {
            editable.delete(editable.length() - 1 , editable.length());
        }
        String string = editable.toString();
        boolean enable = true;
        // An empty name shows the required message and disables save. A name failing
        // ChatUtil.validChannelName or containing a space, such as "my channel", shows the
        // invalid-name error and also disables save.
        if (string.length() == 0) {
            String requiredMsg = String.format(Locale.getDefault(), getString(R.string.is_required), getString(R.string.channel_name));
            mTitleInputLayout.setError(requiredMsg);
            enable = false;
        } else if (ChatUtil.validChannelName(string) && !string.contains(" ")) {
            mTitleInputLayout.setError(null);
        } else {
            mTitleInputLayout.setError(getString(R.string.error_invalid_name));
            enable = false;
        }

        // enable/disable save btn
        MenuItem menuItem = mToolbar.getMenu().findItem(R.id.save);
        // The save item comes from the menu inflated in onCreateView; the null check covers a menu
        // without it.
        if (menuItem != null) {
            menuItem.setEnabled(enable);
        }
    }

    @Override
    public void showChannel(Channel channel, User user) {
        // Drops a missing channel or user, and any result for a channel other than mChannelId, so
        // a stale answer cannot fill the form.
        if (channel == null || user == null || mChannelId != channel.channelId()) {
            return;
        }

        String channelType = channel.type();
        mOriginalName = channel.displayName();
        mOriginalPurpose = channel.purpose();
        mChannel = channel;

        ChannelPreference channelPreference = channel.channelPreference();
        // When the channel carries no preference, the presenter is asked for it, and
        // showPreference sets mNotificationType later.
        if (channelPreference != null) {
            mNotificationType = channelPreference.notificationMobile();
        } else {
            mPresenter.fetchChannelPreference(mChannelId);
        }

        boolean canSetting = false;

        switch (channelType) {
            case "public":
                Drawable publicDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bt_public);
                mTitleText.setCompoundDrawablesWithIntrinsicBounds(publicDrawable, null, null, null);
                // Only public channels use the restored mTitle and mDesc; private channels always
                // show the server name and purpose.
                mTitleText.setText(mTitle != null ? mTitle : mOriginalName);
                mDescriptionText.setText(mDesc != null ? mDesc : mOriginalPurpose);

                // Channel 1 hides invite, leave and management. Channel 2, and any guest user,
                // hides only management.
                if (channel.channelId() == 1) {
                    mInviteLayout.setVisibility(View.GONE);
                    mLeaveView.setVisibility(View.GONE);
                    mChannelManageView.setVisibility(View.GONE);
                }

                if (channel.channelId() == 2 || user.isGuest()) {
                    mChannelManageView.setVisibility(View.GONE);
                }
                mCloseView.setVisibility(View.GONE);
                mPromoteToChannelView.setVisibility(View.GONE);
                mUnsubscribeView.setVisibility(View.GONE);
                break;
            case "private":
                Drawable privateDrawable = ContextCompat.getDrawable(getContext(),
                        channel.encrypted() ? R.drawable.bt_encrypt : R.drawable.bt_private);
                mTitleText.setCompoundDrawablesWithIntrinsicBounds(privateDrawable, null, null, null);
                mTitleText.setText(mOriginalName);
                mDescriptionText.setText(mOriginalPurpose);
                mPromoteToChannelView.setVisibility(View.GONE);
                if (!user.hasPrivilege("channel_disjoin")) {
                  mLeaveView.setVisibility(View.GONE);
                }
                if (!user.hasPrivilege("channel_invite")) {
                  mInviteLayout.setVisibility(View.GONE);
                }
                if (user.isGuest()) {
                    mChannelManageView.setVisibility(View.GONE);
                }
                mCloseView.setVisibility(View.GONE);
                mUnsubscribeView.setVisibility(View.GONE);
                break;
            case "synobot":
                mToolbar.setTitle(R.string.conversation_setting);
                mTitleLayout.setVisibility(View.GONE);
                mMembersLayout.setVisibility(View.GONE);
                mInviteLayout.setVisibility(View.GONE);
                mPromoteToChannelView.setVisibility(View.GONE);
                mCloseView.setVisibility(View.GONE);
                mChannelManageView.setVisibility(View.GONE);
                mLeaveView.setVisibility(View.GONE);

                if (user.isGuest()) {
                    mFavoriteSwitch.setEnabled(false);
                }

                // The save item is enabled directly here and in the anonymous and chatbot
                // branches, independent of the title validation in afterInputChanged.
                MenuItem menuItem = mToolbar.getMenu().findItem(R.id.save);
                if (menuItem != null) {
                    menuItem.setEnabled(true);
                }
                mUnsubscribeView.setVisibility(View.GONE);
                break;
            case "anonymous":
                mToolbar.setTitle(R.string.conversation_setting);
                mChannelManageView.setVisibility(View.GONE);
                mTitleLayout.setVisibility(View.GONE);
                mInviteLayout.setVisibility(View.GONE);
                mLeaveView.setVisibility(View.GONE);

                MenuItem item = mToolbar.getMenu().findItem(R.id.save);
                if (item != null) {
                    item.setEnabled(true);
                }

                // Promotion stays visible only when the server supports version 2 of the
                // SYNO.Chat.Channel.Anonymous API.
                if (!mApiManager.support("SYNO.Chat.Channel.Anonymous", 2)) {
                    mPromoteToChannelView.setVisibility(View.GONE);
                }
                mUnsubscribeView.setVisibility(View.GONE);
                break;
            case "chatbot":
                mToolbar.setTitle(R.string.chatbot_conversation_settings);
                mTitleText.setText(mChannel.name());

                // The chatbot is taken as the first member whose id differs from the signed-in
                // user's. chatbot stays -1 when no such member exists.
                List<Integer> members = mChannel.members();
                int poster = mPreferencesHelper.getMyUserId();
                int chatbot = -1;
                for (Integer userIndex : members) {
                    if (userIndex != poster) {
                        chatbot = userIndex;
                        break;
                    }
                }

                // toBlocking waits on the calling thread for the query. firstOrDefault(null)
                // yields null when nothing is emitted, and the description then stays unset.
                User chatbotUser = mAccountManager.queryUser(chatbot).toBlocking().firstOrDefault(null);
                if (chatbotUser != null) {
                    mDescriptionText.setText(chatbotUser.getChatBotPurpose());
                }
                mInviteLayout.setVisibility(View.GONE);
                mLeaveView.setVisibility(View.GONE);
                mMembersLayout.setVisibility(View.GONE);

                MenuItem item2 = mToolbar.getMenu().findItem(R.id.save);
                if (item2 != null) {
                    item2.setEnabled(true);
                }
                mPromoteToChannelView.setVisibility(View.GONE);
                mLeaveView.setVisibility(View.GONE);
                mChannelManageView.setVisibility(View.GONE);
                mCloseView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // set favorite
        boolean isStarred = mFavorite != null ? mFavorite : mChannel.isStar();
        mFavoriteSwitch.setChecked(isStarred);

        // chatbot conversations are never editable; channels 1 and 2 also need admin
        if (!mChannel.isChatBot()) {
            // Example: a user with the channel_set privilege who is not an admin gets false on
            // channel 2, so name and description become read-only.
            canSetting = user.hasPrivilege("channel_set");
            if (mChannel.channelId() == 1 || mChannel.channelId() == 2) {
                canSetting = canSetting & mPreferencesHelper.isAdmin();
            }
        }

        // The layouts and text fields are enabled or disabled together, so labels and inputs
        // always agree.
        mTitleLayout.setEnabled(canSetting);
        mTitleInputLayout.setEnabled(canSetting);
        mTitleText.setEnabled(canSetting);
        mDescriptionInputLayout.setEnabled(canSetting);
        mDescriptionText.setEnabled(canSetting);
    }

    @Override
    public void showPreference(ChannelPreference result) {
        // Changes only the level preselected in onNotificationClicked and sent by save; no visible
        // view is updated.
        mNotificationType = result.notificationMobile();
    }

    @Override
    public void saveSuccess() {
        // Runs after a successful save; the settings dialog closes along with the progress dialog.
        mProgressDialog.hide();
        dismiss();
    }

    @Override
    public void disjoin() {
        mProgressDialog.hide();
        dismiss();
    }

    @Override
    public void onChannelArchived() {
        // These callbacks may arrive when the fragment is no longer added, in which case dismiss
        // is skipped.
        if (isAdded()) {
            dismiss();
        }
    }

    @Override
    public void onChannelClosed() {
        if (isAdded()) {
            dismiss();
        }
    }

    @Override
    public void unsubscribeChatBotSuccess() {
        mProgressDialog.hide();
        dismiss();
    }

    @Override
    public void dismissFragmentWhenDisjoinChannel() {
        FragmentManager fm = getFragmentManager();
        // commitAllowingStateLoss lets the removal go through even after the state has been saved,
        // where a plain commit would throw.
        fm.beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void showError(Throwable e) {
        // Hides the progress dialog so the form is usable again after ErrorUtil reports the
        // failure.
        mProgressDialog.hide();
        ErrorUtil.showError(getContext(), e);
    }

    @Override
    public void onChannelPromoted() {
        if (isAdded()) {
            dismiss();
        }
    }

    private void save() {
        // Ignored until the channel has loaded, since the channel type decides which save call is
        // made.
        if (mChannel == null) {
            return;
        }
        String title = mTitleText.getText().toString();
        String desc = mDescriptionText.getText().toString();
        boolean favorite = mFavoriteSwitch.isChecked();
        switch (mChannel.type()) {
            case "public":
            case "private":
                // Public and private channels send name and purpose only when either differs from
                // the server values; TextUtils.equals also treats two nulls as equal. Toggling
                // only the favorite switch therefore uses the three-argument save.
                if (TextUtils.equals(mOriginalName, title) && TextUtils.equals(mOriginalPurpose, desc)) {
                    mPresenter.save(mChannelId, favorite, mNotificationType);
                } else {
                    mPresenter.save(mChannelId, title, desc, favorite, mNotificationType);
                }
                break;
            case "anonymous":
            case "synobot":
            case "chatbot":
                // These types never send a name or description, because their title block is
                // hidden or not editable.
                mPresenter.save(mChannelId, favorite, mNotificationType);
                break;
            default:
                break;
        }
        // Stays up until saveSuccess or showError hides it, or until the user cancels it with
        // back.
        mProgressDialog.show();
    }

    /**
     * Contract the host activity must implement, checked in onAttach.
     */
    public interface Callbacks {
        void onSelectChannel(int channelId);
    }
}
