/*
 * Builds the contents of an action sheet for one chat post: an optional header, a row of image
 * buttons and grouped text buttons. Callers set the public isAllow* flags first, then call
 * setHeader, setImageButtons and setTextButtons, and read the results through the getters. The two
 * button methods append to lists that are never cleared, so calling either one twice adds its
 * buttons again. Most click handlers record the chosen option through UDCHelper, pass the post or
 * its id to Callbacks, and then ask Callbacks to dismiss the sheet. Whether the channel is
 * disabled or encrypted decides which area the bookmark and pin actions go to.
 */
package com.zalvono.dschat.data.model;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.ui.adapter.CommonViewBinder;
import com.zalvono.dschat.util.UDCHelper;
import com.zalvono.sylib.synoactionsheet.SynoActionSheet;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetConfiguration {
    private Context context;
    private ApiManager mApiManager;
    private CommonViewBinder mCommonViewBinder;
    private Post mPost;
    private Channel mChannel;
    /**
     * Boxed, but only ever set from the constructor's primitive argument, so the unboxing in the
     * button checks never meets null.
     */
    private Boolean mIsChannelDisable;
    private Callbacks mCallbacks;

    /**
     * Filled by setImageButtons in the order its checks run.
     */
    private List<SynoActionSheet.ImageButton> imageButtons;
    /**
     * Each inner list is one text-button group; setTextButtons adds a group only when it has at
     * least one button.
     */
    private List<List<SynoActionSheet.TextButton>> textButtons;
    /**
     * Stays null until setHeader finds content that matches the post type.
     */
    private SynoActionSheet.Header header;

    /**
     * These flags are read only while the set*Buttons methods run, so they must be set beforehand;
     * changing them later does not alter buttons already built.
     */
    public boolean isAllowHashTag;
    public boolean isAllowReaction;
    public boolean isAllowComment;
    public boolean isAllowBookmark;
    public boolean isAllowRemoveBookmark;
    public boolean isAllowCopy;
    public boolean isAllowPin;
    public boolean isAllowUnPin;
    public boolean isAllowForward;
    public boolean isAllowShowReadStatus;
    public boolean isAllowReminder;
    public boolean isAllowDownload;
    public boolean isAllowEdit;

    /**
     * Only stores the references. A null post or channel makes the set methods return early,
     * leaving the lists empty and the header null.
     */
    public ActionSheetConfiguration(Context context,
                                    ApiManager apiManager,
                                    CommonViewBinder commonViewBinder,
                                    Post post,
                                    Channel channel,
                                    boolean isChannelDisable,
                                    Callbacks callbacks) {
        this.context = context;
        mApiManager = apiManager;
        mCommonViewBinder = commonViewBinder;
        this.mPost = post;
        this.mChannel = channel;
        mIsChannelDisable = isChannelDisable;
        this.mCallbacks = callbacks;

        imageButtons = new ArrayList<>();
        textButtons = new ArrayList<>();
    }

    private void addImageButton(SynoActionSheet.ImageButton imageButton) {
        imageButtons.add(imageButton);
    }

    private void addTextButtonList(List<SynoActionSheet.TextButton> textButtonList) {
        textButtons.add(textButtonList);
    }

    /**
     * Picks the header from the post type: message text for "normal" and "vote" posts, and the
     * file name with an optional message subtitle for "file" posts.
     */
    public void setHeader() {
        if (mPost == null || mCommonViewBinder == null) {
            return;
        }

        TextView title = new TextView(this.context);
        TextView subtitle = new TextView(this.context);
        // bindMessage receives this copy's update time of 0 instead of the post's real one; how
        // that value is used is decided inside CommonViewBinder.
        Post postWithoutTimestamp = mPost.newBuilder().updateAt(0L).build();
        // A case whose content is missing falls through to the next one
        switch (postWithoutTimestamp.type()) {
            case "normal":
                if (postWithoutTimestamp.message() != null) {
                    mCommonViewBinder.bindMessage(postWithoutTimestamp.spannable(), postWithoutTimestamp.updateAt(), title, true);
                    header = new SynoActionSheet.Header(title);
                    break;
                }
            // Example: a "normal" post with a null message enters this case; if it also has no
            // file it continues into "vote", and with no vote the header is left as it was.
            case "file":
                if (postWithoutTimestamp.file() != null) {
                    title.setText(postWithoutTimestamp.file().displayName());
                    // TextUtils.isEmpty treats both null and "" as empty, so a file post with
                    // either shows only the title.
                    if (!TextUtils.isEmpty(postWithoutTimestamp.message())) {
                        mCommonViewBinder.bindMessage(postWithoutTimestamp.spannable(), postWithoutTimestamp.updateAt(), subtitle, true);
                        header = new SynoActionSheet.Header(title, subtitle);
                    } else {
                        header = new SynoActionSheet.Header(title);
                    }
                    break;
                }
            // The last case with content; a post without vote data leaves the header unchanged.
            case "vote":
                if (postWithoutTimestamp.prop() != null
                        && postWithoutTimestamp.prop().vote() != null) {
                    mCommonViewBinder.bindMessage(postWithoutTimestamp.spannable(), postWithoutTimestamp.updateAt(), title, true);
                    header = new SynoActionSheet.Header(title);
                }
                break;
            // Any other post type leaves the header unchanged.
            default:
                break;
        }
    }

    /**
     * Buttons appear in this order: hashtag, reaction, comment, add bookmark, remove bookmark,
     * pin, unpin. Bookmark actions are image buttons only when the channel is not disabled, and
     * pin actions only when the channel is encrypted; the other cases are built in setTextButtons.
     */
    public void setImageButtons() {
        if (mPost == null || mChannel == null) {
            return;
        }

        if (this.isAllowHashTag) {
            ImageView imageView = new ImageView(this.context);
            imageView.setImageResource(R.drawable.action_sheet_hashtag);
            this.addImageButton(new SynoActionSheet.ImageButton(imageView, this.context.getString(R.string.add_hashtag),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no callbacks the tap does nothing at all, not even dismissing
                            // the sheet.
                            if (mCallbacks != null && mPost != null) {
                                UDCHelper.recordMoreOptions("hashtag");
                                mCallbacks.onShowHashtag(mPost.postId());
                                mCallbacks.onDismissActionSheet();
                            }
                        }
                    }
            ));
        }

        if (this.isAllowReaction) {
            ImageView imageView = new ImageView(this.context);
            imageView.setImageResource(R.drawable.action_sheet_reaction);
            this.addImageButton(new SynoActionSheet.ImageButton(imageView, this.context.getString(R.string.add_reaction),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCallbacks != null && mPost != null) {
                                UDCHelper.recordMoreOptions("reaction");
                                mCallbacks.onShowEmoji(mPost.postId());
                                mCallbacks.onDismissActionSheet();
                            }
                        }
                    }
            ));
        }

        if (this.isAllowComment) {
            ImageView imageView = new ImageView(this.context);
            imageView.setImageResource(R.drawable.action_sheet_comment);
            this.addImageButton(new SynoActionSheet.ImageButton(imageView, this.context.getString(R.string.comment),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPost != null && mCallbacks != null) {
                                UDCHelper.recordMoreOptions("comment");
                                // The second argument is always true when a comment is started
                                // from this sheet.
                                mCallbacks.onAddComment(mPost, true);
                                mCallbacks.onDismissActionSheet();
                            }
                        }
                    }
            ));
        }

        // The complement of the check in setTextButtons, so an allowed bookmark action appears
        // exactly once, either here or as a text button.
        if (this.isAllowBookmark && !mIsChannelDisable) {
            ImageView imageView = new ImageView(this.context);
            imageView.setImageResource(R.drawable.action_sheet_bookmark);
            this.addImageButton(new SynoActionSheet.ImageButton(imageView, this.context.getString(R.string.add_bookmark),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPost != null && mCallbacks != null) {
                                UDCHelper.recordMoreOptions("bookmark");
                                mCallbacks.onAddBookmark(mPost);
                                mCallbacks.onDismissActionSheet();
                            }
                        }
                    }
            ));
        }

        if (this.isAllowRemoveBookmark && !mIsChannelDisable) {
            ImageView imageView = new ImageView(this.context);
            imageView.setImageResource(R.drawable.action_sheet_bookmark_on);
            this.addImageButton(new SynoActionSheet.ImageButton(imageView, this.context.getString(R.string.remove_bookmark),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPost != null && mCallbacks != null) {
                                // Removal is recorded under the same "bookmark" key as adding.
                                UDCHelper.recordMoreOptions("bookmark");
                                mCallbacks.onRemoveBookmark(mPost);
                                mCallbacks.onDismissActionSheet();
                            }
                        }
                    }
            ));
        }

        // mChannel was checked for null at the top, so encrypted() can be called here.
        if (this.isAllowPin && mChannel.encrypted()) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.action_sheet_pin_to_top);
            String pin_text = context.getString(R.string.pin_message);
            // The label is pin_message unless an ApiManager is present and reports no support for
            // SYNO.Chat.Post.Subscribe version 1; a null ApiManager keeps pin_message.
            if (mApiManager != null && !mApiManager.support("SYNO.Chat.Post.Subscribe", 1)) {
                pin_text = context.getString(R.string.pin_post);
            }
            this.addImageButton(new SynoActionSheet.ImageButton(imageView, pin_text,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPost != null && mCallbacks != null) {
                                UDCHelper.recordMoreOptions("pin");
                                mCallbacks.onPinPost(mPost.postId());
                                mCallbacks.onDismissActionSheet();
                            }
                        }
                    }
            ));
        }

        if (this.isAllowUnPin && mChannel.encrypted()) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.action_sheet_pin_to_top_on);
            String unpin_text = context.getString(R.string.unpin_message);
            // Same label rule as for pin, using the unpin strings.
            if (mApiManager != null && !mApiManager.support("SYNO.Chat.Post.Subscribe", 1)) {
                unpin_text = context.getString(R.string.unpin_post);
            }
            this.addImageButton(new SynoActionSheet.ImageButton(imageView, unpin_text,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPost != null && mCallbacks != null) {
                                UDCHelper.recordMoreOptions("pin");
                                mCallbacks.onUnpinPost(mPost.postId());
                                mCallbacks.onDismissActionSheet();
                            }
                        }
                    }
            ));
        }
    }

    /**
     * Builds up to four groups (bookmark/copy/forward, read status, reminder/pin, download/edit).
     * Empty groups are skipped, so a group's index in getTextButtons is not fixed: with only
     * isAllowEdit set, the result is a single group holding Edit.
     */
    public void setTextButtons() {
        if (mPost == null || mChannel == null) {
            return;
        }

        List<SynoActionSheet.TextButton> group_1 = new ArrayList<>();
        // Text-button bookmark actions are used only in a disabled channel, the opposite of the
        // image-button condition.
        if (mIsChannelDisable && this.isAllowBookmark) {
            group_1.add(new SynoActionSheet.TextButton(this.context.getString(R.string.add_bookmark),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPost != null && mCallbacks != null) {
                                UDCHelper.recordMoreOptions("bookmark");
                                mCallbacks.onAddBookmark(mPost);
                                mCallbacks.onDismissActionSheet();
                            }
                        }
                    }
            ));
        }

        if (mIsChannelDisable && this.isAllowRemoveBookmark) {
            group_1.add(new SynoActionSheet.TextButton(this.context.getString(R.string.remove_bookmark),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPost != null && mCallbacks != null) {
                                UDCHelper.recordMoreOptions("bookmark");
                                mCallbacks.onRemoveBookmark(mPost);
                                mCallbacks.onDismissActionSheet();
                            }
                        }
                    }
            ));
        }

        if (this.isAllowCopy) {
            // File posts label the action as copying the description, every other type as copying
            // the text.
            String copyText = mPost.type().equals("file") ? this.context.getString(R.string.copy_desc) : this.context.getString(R.string.copy_text);
            group_1.add(new SynoActionSheet.TextButton(copyText,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copying needs no callbacks; they are used only to dismiss the sheet
                            // afterwards.
                            if (mPost != null) {
                                UDCHelper.recordMoreOptions("copy");
                                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                // The post's spannable content is copied as plain-text clip data.
                                ClipData clipData = ClipData.newPlainText("copyToClipboard", mPost.spannable());
                                // getSystemService can return null; the copy is then skipped, but
                                // the sheet is still dismissed.
                                if (clipboardManager != null) {
                                    clipboardManager.setPrimaryClip(clipData);
                                }
                                if (mCallbacks != null) {
                                    mCallbacks.onDismissActionSheet();
                                }
                            }
                        }
                    }
            ));
        }

        if (this.isAllowForward) {
            group_1.add(new SynoActionSheet.TextButton(this.context.getString(R.string.forward_message),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPost != null && mCallbacks != null) {
                                UDCHelper.recordMoreOptions("forward");
                                mCallbacks.onForward(mPost);
                                mCallbacks.onDismissActionSheet();
                            }
                        }
                    }
            ));
        }

        if (group_1.size() > 0) {
            this.addTextButtonList(group_1);
        }

        List<SynoActionSheet.TextButton> group_2 = new ArrayList<>();
        // One flag adds two buttons: the read list (true) and the unread list (false). Both are
        // hidden in disabled channels.
        if (this.isAllowShowReadStatus && !mIsChannelDisable) {
            group_2.add(new SynoActionSheet.TextButton(this.context.getString(R.string.show_read_list),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPost != null && mCallbacks != null) {
                                UDCHelper.recordMoreOptions("read_users");
                                mCallbacks.onShowReadStatus(mPost, true);
                                mCallbacks.onDismissActionSheet();
                            }
                        }
                    }
            ));

            group_2.add(new SynoActionSheet.TextButton(this.context.getString(R.string.show_unread_list),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPost != null && mCallbacks != null) {
                                UDCHelper.recordMoreOptions("unread_users");
                                mCallbacks.onShowReadStatus(mPost, false);
                                mCallbacks.onDismissActionSheet();
                            }
                        }
                    }
            ));
        }

        if (group_2.size() > 0) {
            this.addTextButtonList(group_2);
        }

        List<SynoActionSheet.TextButton> group_3 = new ArrayList<>();
        if (this.isAllowReminder) {
            group_3.add(new SynoActionSheet.TextButton(this.context.getString(R.string.button_remind_me),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPost != null && mCallbacks != null) {
                                UDCHelper.recordMoreOptions("reminder");
                                mCallbacks.onSetReminder(mPost);
                                mCallbacks.onDismissActionSheet();
                            }
                        }
                    }
            ));
        }

        // Pin actions for unencrypted channels go in this group, mirroring the encrypted case in
        // setImageButtons.
        if (this.isAllowPin && !mChannel.encrypted()) {
            String pin_text = this.context.getString(R.string.pin_message);
            // Same label rule as the image-button pin.
            if (mApiManager != null && !mApiManager.support("SYNO.Chat.Post.Subscribe", 1)) {
                pin_text = this.context.getString(R.string.pin_post);
            }
            group_3.add(new SynoActionSheet.TextButton(pin_text,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPost != null && mCallbacks != null) {
                                UDCHelper.recordMoreOptions("pin");
                                mCallbacks.onPinPost(mPost.postId());
                                mCallbacks.onDismissActionSheet();
                            }
                        }
                    }
            ));
        }

        if (this.isAllowUnPin && !mChannel.encrypted()) {
            String unpin_text = this.context.getString(R.string.unpin_message);
            if (mApiManager != null && !mApiManager.support("SYNO.Chat.Post.Subscribe", 1)) {
                unpin_text = this.context.getString(R.string.unpin_post);
            }
            group_3.add(new SynoActionSheet.TextButton(unpin_text,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPost != null && mCallbacks != null) {
                                UDCHelper.recordMoreOptions("pin");
                                mCallbacks.onUnpinPost(mPost.postId());
                                mCallbacks.onDismissActionSheet();
                            }
                        }
                    }
            ));
        }

        if (group_3.size() > 0) {
            this.addTextButtonList(group_3);
        }

        List<SynoActionSheet.TextButton> group_4 = new ArrayList<>();
        // The button is hidden in disabled channels. A tap also requires an attached file; without
        // one it does nothing and the sheet stays open.
        if (this.isAllowDownload && !mIsChannelDisable) {
            group_4.add(new SynoActionSheet.TextButton(this.context.getString(R.string.download),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPost != null && mPost.file() != null && mCallbacks != null) {
                                UDCHelper.recordMoreOptions("download");
                                mCallbacks.onDownload(mPost);
                                mCallbacks.onDismissActionSheet();
                            }
                        }
                    }
            ));
        }

        // Unlike the other actions, editing is not recorded through UDCHelper.
        if (this.isAllowEdit) {
            group_4.add(new SynoActionSheet.TextButton(this.context.getString(R.string.edit),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPost != null && mCallbacks != null) {
                                mCallbacks.onEditPost(mPost);
                                mCallbacks.onDismissActionSheet();
                            }
                        }
                    }
            ));
        }

        if (group_4.size() > 0) {
            this.addTextButtonList(group_4);
        }
    }

    /**
     * Returns the live list rather than a copy; it is empty until setImageButtons adds to it.
     */
    public List<SynoActionSheet.ImageButton> getImageButtons() {
        return this.imageButtons;
    }

    /**
     * Also the live list; it has no empty groups, and it is empty if setTextButtons has not run or
     * allowed nothing.
     */
    public List<List<SynoActionSheet.TextButton>> getTextButtons() {
        return this.textButtons;
    }

    /**
     * Null if setHeader was not called, returned early, or found nothing for the post type.
     */
    public SynoActionSheet.Header getHeader() {
        return this.header;
    }

    /**
     * Implemented by the sheet's owner. In every handler that calls an action method, the action
     * runs before onDismissActionSheet. Id-based methods receive postId; the rest receive the
     * whole Post.
     */
    public interface Callbacks {
        void onShowHashtag(long postId);

        void onShowEmoji(long postId);

        void onAddComment(Post post, boolean focus);

        void onAddBookmark(Post post);

        void onRemoveBookmark(Post post);

        void onPinPost(long postId);

        void onUnpinPost(long postId);

        void onForward(Post post);

        /**
         * read is true for the read-users list and false for the unread-users list.
         */
        void onShowReadStatus(Post post, boolean read);

        void onSetReminder(Post post);

        void onDismissActionSheet();

        void onDownload(Post post);

        void onEditPost(Post post);
    }
}
