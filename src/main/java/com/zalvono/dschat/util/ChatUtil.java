/*
 * Static helpers for the chat screens. They validate channel names, nicknames, hashtags and emails
 * with regexes, and build display names for channels and users. They order and extend mention
 * candidate lists and pick the user a post is shown under. For emoji, insertEmojiInEditText writes
 * a ":name:" StickerSpan into a draft, showEmojiInTextView swaps StickerSpans for bundled
 * drawables or starts Glide loads, and getMessageInEditText turns image and mention spans back
 * into plain text before sending. GUEST is read from the App context when the class loads, so that
 * context must exist before ChatUtil is first touched.
 */
package com.zalvono.dschat.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvono.dschat.App;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.EmojiOne;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.SystemProp;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.widget.ImageMentionSpan;
import com.zalvono.dschat.widget.StickerImageSpan;
import com.zalvono.dschat.widget.StickerSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Func1;

public class ChatUtil {

    /**
     * Built once during class initialization, so the guest label follows the locale active at that
     * moment, not later changes.
     */
    public static final String GUEST = "(" + App.getContext().getString(R.string.guest) + ")";
    /**
     * The three name expressions are the same character class of forbidden punctuation, and one
     * such character anywhere is enough for find() to reject the input.
     */
    public static final String HASHTAG_EXPR = "[~!@\\{\\}<>`\\|?#$%\\^&*\\(\\)\\+\\\\\\[\\]'\":;,/=]+";
    public static final String CHANNEL_NAME_EXPR = "[~!@\\{\\}<>`\\|?#$%\\^&*\\(\\)\\+\\\\\\[\\]'\":;,/=]+";
    public static final String NICKNAME_EXPR = "[~!@\\{\\}<>`\\|?#$%\\^&*\\(\\)\\+\\\\\\[\\]'\":;,/=]+";
    /**
     * The local part is either dot-separated runs of ordinary characters or a quoted string. The
     * domain is either a bracketed dotted four-number literal or labels ending in a top-level part
     * of two or more letters.
     */
    public static final String EMAIL_ADDRESS = "(([^<>()\\[\\]\\\\.,;:\\s@\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\\\"]+)*)|(\".+\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))";
    public static final int MAX_EMOJI_PER_MESSAGE = 50;
    public static final String URL_EXPR = "(https?|line)://[-a-zA-Z0-9+&@#/%?=~_!:,.;\\u0080-\\u9fff\\u005B\\u005D]*[-a-zA-Z0-9+&@#/%=~_!\\u0080-\\u9fff\\u005B\\u005D]";
    /**
     * Matches the "<url|title>" form; the lazy title stops at the first '>' after the bar.
     */
    public static final String TITLE_URL_EXPR = "<(https?|line)://[-a-zA-Z0-9+&@#/%?=~_!:,.;\\u0080-\\u9fff\\u005B\\u005D]*[-a-zA-Z0-9+&@#/%=~_!\\u0080-\\u9fff\\u005B\\u005D]\\|.+?>";

    /**
     * Uses find(), so one forbidden character anywhere fails: "team#1" gives false, while an empty
     * string has nothing to find and gives true.
     */
    public static boolean validChannelName(String name) {
        Pattern pattern = Pattern.compile(CHANNEL_NAME_EXPR);
        Matcher matcher = pattern.matcher(name);
        return !matcher.find();
    }

    public static boolean validNickname(String name) {
        Pattern pattern = Pattern.compile(NICKNAME_EXPR);
        Matcher matcher = pattern.matcher(name);
        return !matcher.find();
    }

    public static boolean validHashtag(String hashtag) {
        Pattern pattern = Pattern.compile(HASHTAG_EXPR);
        Matcher matcher = pattern.matcher(hashtag);
        return !matcher.find();
    }

    public static boolean validEmail(String email) {
        Pattern pattern = Pattern.compile(EMAIL_ADDRESS);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Returns null for a null channel or for a type not handled by the switch.
     */
    public static String displayChannelName(Context context, Channel channel, int myId, DatabaseHelper dbHelper) {
        if (channel == null) return null;
        switch (channel.type()) {
            case "chatbot":
                // Takes the first member that is not myId. If every member is myId, the lookup
                // runs with -1, and a missing user yields an empty string.
                int targetId = -1;
                for (int memberId : channel.members()) {
                    if (memberId != myId) {
                        targetId = memberId;
                        break;
                    }
                }
                User targetUser = dbHelper.getUser(targetId);
                if (targetUser != null) {
                    return targetUser.name();
                }
                return "";
            // Users missing from the database are skipped. The other names are sorted
            // case-insensitively, and the caller's own name is appended last only when there are
            // more than two members. For example, members me, Bob and alice give "alice, Bob, Me";
            // with two members only the other name is shown.
            case "anonymous":
                List<Integer> members = channel.members();
                List<String> memberNames = new ArrayList<>();
                String myName = "";
                if (members != null && !members.isEmpty()) {
                    for (int userId : members) {
                        User user = dbHelper.getUser(userId);
                        if (user != null) {
                            if (userId == myId) {
                                myName = displayUserName(user);
                            } else {
                                memberNames.add(displayUserName(user));
                            }
                        }
                    }
                }
                Collections.sort(memberNames, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareToIgnoreCase(o2);
                    }
                });
                if (members != null && members.size() > 2) {
                    memberNames.add(myName);
                }
                return TextUtils.join(", ", memberNames);
            case "synobot":
                return context.getString(R.string.myspace);
            case "public":
            case "private":
                return channel.displayName();
        }
        return null;
    }

    /**
     * A nickname wins. Otherwise the username is used, and for guests its first six characters are
     * dropped. Every guest then gets " " plus GUEST appended, nickname or not.
     */
    public static String displayUserName(User user) {
        String name = user.nickname();
        if (TextUtils.isEmpty(name)) {
            name = user.username();
            if (user.isGuest()) {
                name = name.substring(6, name.length());
            }
        }
        if (user.isGuest()) {
            name += " " + GUEST;
        }
        return name;
    }

    /**
     * Observable.from over a list emits synchronously, so toBlocking returns at once. toList
     * always emits one list, and an empty input joins to "".
     */
    public static String displayUsersName(List<User> users) {
        return Observable.from(users)
            .map(new Func1<User, String>() {
                @Override
                public String call(User user) {
                    return ChatUtil.displayUserName(user);
                }
            })
            .toList()
            .map(new Func1<List<String>, String>() {
                @Override
                public String call(List<String> names) {
                    return TextUtils.join(", ", names);
                }
            })
            .toBlocking()
            .firstOrDefault("");
    }

    /**
     * Mutates the given list in place and returns that same list, so it must support
     * Iterator.remove and addAll. Members move to the front in their existing relative order: [A,
     * B, C] with members {C, A} becomes [A, C, B].
     */
    public static List<User> moveChannelMemberForward(List<User> users, Channel channel) {
        if (channel.members() == null) {
            return users;
        }
        List<User> unreadUsers = new ArrayList<>();
        Iterator<User> iterator = users.iterator();
        while (iterator.hasNext()) {
            User user = iterator.next();
            if (channel.members().contains(user.userId())) {
                unreadUsers.add(user);
                iterator.remove();
            }
        }
        users.addAll(0, unreadUsers);
        return users;
    }

    /**
     * Encrypted channels, and conversations or chatbots with at most two members, get the original
     * list back. Otherwise a copy is returned with pseudo users "channel" (id -2) and "here" (id
     * -1) at positions 0 and 1, and the input list is left as it was.
     */
    public static List<User> atMention(Context context, List<User> users, Channel channel) {
        if (channel.encrypted()) {
            return users;
        }
        if (channel.isConversation() || channel.isChatBot()) {
            if (channel.members().size() <= 2) {
                return users;
            }
        }
        List<User> tempUsers = new ArrayList<>(users);
        tempUsers.add(0, new User.Builder()
            .username("channel")
            .nickname("")
            .description(context.getString(R.string.at_channel))
            .userId(-2)
            .build());
        // replaceImageMentionSpan recognizes these two usernames and always writes them as
        // "@channel" and "@here", never as an id form.
        tempUsers.add(1, new User.Builder()
            .username("here")
            .nickname("")
            .description(context.getString(R.string.at_here))
            .userId(-1)
            .build());
        return tempUsers;
    }

    /**
     * The EditText itself is not changed: the caller must set the returned text. The StickerSpan
     * covers exactly the inserted ":name:", with exclusive bounds, so typing next to it does not
     * extend it.
     */
    public static Spannable insertEmojiInEditText(Sticker sticker, EditText editText) {
        String name = ":" + sticker.name() + ":";
        SpannableStringBuilder builder = new SpannableStringBuilder(editText.getText());

        int start = editText.getSelectionStart();
        int end = start + name.length();
        builder.insert(start, name);
        builder.setSpan(new StickerSpan(name), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Displays emoji icons in TextView.
     * The emoji's size is fixed.
     *
     * @param spannable        Text with StickerSpans.
     * @param textView         TextView.
     * @param accountManager   AccountManager, used to load stickers.
     * @param fragment         Fragment, used by Glide to load stickers.
     * @param viewRawGroup     If true, a lone emoji keeps the small size.
     */
    public static void showEmojiInTextView(Spannable spannable, TextView textView, AccountManager accountManager, Fragment fragment, boolean viewRawGroup) {
        // The fragment must be added because Glide.with(fragment) is used for stickers with no
        // bundled drawable. On either early exit the TextView is left untouched.
        if (spannable == null || !fragment.isAdded()) return;

        // Sorting by start offset makes the 50-span cap keep the first 50 in reading order and
        // makes index 0 the first emoji in the text.
        final StickerSpan[] spans = getSpansInOrder(spannable, 0, spannable.length(), StickerSpan.class);
        if (spans == null || spans.length == 0) {
            textView.setText(spannable, TextView.BufferType.NORMAL);
            // Move the cursor to the end of text.
            if (textView instanceof EditText) ((EditText) textView).setSelection(textView.length());
            return;
        }

        Context context = textView.getContext();
        SpannableStringBuilder cleanText = new SpannableStringBuilder(spannable);
        boolean isOnlyEmoji = false;
        // The lone-emoji check runs only for non-editable views with exactly one span. The span
        // text is cut from a copy, and the message counts as emoji-only if nothing remains:
        // ":smile:" alone qualifies, but " :smile:" does not because the space remains.
        if (!(textView instanceof EditText) && 1 == spans.length) {
            StickerSpan span = spans[0];
            int start = cleanText.getSpanStart(span);
            int end = cleanText.getSpanEnd(span);
            cleanText.replace(start, end, "");
            isOnlyEmoji = cleanText.length() == 0;
        }

        // A fresh copy is needed because cleanText has already had the sticker text removed.
        SpannableStringBuilder builder = new SpannableStringBuilder(spannable);

        // Displays only at most 50 emojis per message.
        StickerSpan[] rangeSpans = spans;
        // Spans past the fiftieth are left as raw ":name:" text still carrying their StickerSpan.
        if (spans.length > MAX_EMOJI_PER_MESSAGE) {
            rangeSpans = Arrays.copyOfRange(spans, 0, MAX_EMOJI_PER_MESSAGE);
        }

        int start = 0;
        for (int i = 0; i < rangeSpans.length; i++) {
            StickerSpan span = rangeSpans[i];
            String name = span.getName(); // ":emoji:"
            // A positive id means a bundled EmojiOne drawable, drawn synchronously. Any other
            // value falls through to a remote sticker load.
            int resId = EmojiOne.emojiResId(name);

            if (resId > 0) {
                Drawable drawable = ContextCompat.getDrawable(context, resId);
                // Only the first span of an emoji-only message shown outside raw-group view gets
                // 48dp; everything else is 20dp.
                int size = (int) PixelUtil.convertDpToPixel(i == 0 && isOnlyEmoji && !viewRawGroup ? 48 : 20, context);
                drawable.setBounds(0, 0, size, size);
                StickerImageSpan imageSpan = new StickerImageSpan(name, drawable);

                // Offsets are read from the builder on each pass because earlier replacements
                // shrink the text and the builder keeps span positions up to date.
                start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                if (start >= 0 && end > start) {
                    // The whole ":name:" becomes one placeholder character under the image span.
                    // The name is kept inside StickerImageSpan so replaceStickerSpan can later
                    // restore the text.
                    builder.replace(start, end, "\u2B7F");
                    builder.setSpan(imageSpan, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.removeSpan(span);
                }
                // After the loop this points just past the last bundled emoji replaced, and it is
                // used as the EditText cursor.
                start++;
            } else {
                // Remote stickers use the "1x" model. The target receives the original spannable
                // and span, so the raw text stays in the builder until the load completes.
                StickerLoader.StickerModel model = new StickerLoader.StickerModel(span.getName(), "1x");
                StickerSpanTarget target = new StickerSpanTarget(textView, spannable, span);
                Glide.with(fragment).using(new StickerLoader(accountManager)).from(StickerLoader.StickerModel.class)
                        .load(model).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(target);
            }
        }

        textView.setText(builder, TextView.BufferType.SPANNABLE);
        if (textView instanceof EditText)
            ((EditText) textView).setSelection(start);
    }


    public static void showEmojiInTextView(Spannable spannable, TextView textView, AccountManager accountManager, Fragment fragment) {
        showEmojiInTextView(spannable, textView, accountManager, fragment, false);
    }


    /**
     * Only image emoji are turned back into ":name:" text; mention spans stay as they are.
     */
    public static Spannable getMessageInEditText(EditText editText) {
        Editable editable = editText.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder(editable);
        replaceStickerSpan(builder, editable);
        return builder;
    }

    /**
     * Both passes read spans from the editable but offsets from the builder copy, which carries
     * the same span objects. Mentions are expanded first, then stickers.
     */
    public static Spannable getMessageInEditText(EditText editText, boolean useUserId) {
        Editable editable = editText.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder(editable);
        replaceImageMentionSpan(builder, editable, useUserId);
        replaceStickerSpan(builder, editable);
        return builder;
    }

    private static void replaceStickerSpan(SpannableStringBuilder builder, Editable editable) {
        StickerImageSpan[] spans = editable.getSpans(0, editable.length(), StickerImageSpan.class);
        // Each offset is looked up in the builder right before its replacement, so earlier edits
        // do not leave stale positions.
        for (int i = spans.length - 1; i >= 0; i--) {
            StickerImageSpan span = spans[i];
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            builder.replace(start, end, span.getName());
        }
    }

    private static void replaceImageMentionSpan(SpannableStringBuilder builder, Editable editable, boolean useUserId) {
        ImageMentionSpan[] spans = editable.getSpans(0, editable.length(), ImageMentionSpan.class);
        for (int i = 0; i < spans.length; i++) {
            String text;
            String userName = spans[i].getUserName();
            if (userName.equals("channel") || userName.equals("here")) {
                text = "@" + spans[i].getUserName();
            } else if (useUserId) {
                text = "@u:" + spans[i].getUserId();
            } else {
                text = "@" + spans[i].getUserName();
            }
            StringBuilder replaceText = new StringBuilder(text);

            int start = builder.getSpanStart(spans[i]);
            int end = builder.getSpanEnd(spans[i]);

            // Spans no longer present in the builder report -1 and are skipped.
            if (start == -1 || end == -1) {
                continue;
            }

            if (start - 1 >= 0 && builder.charAt(start - 1) != ' ') {
                replaceText.insert(0, ' ');
            }
            if (end < builder.length() && builder.charAt(end) != ' ') {
                replaceText.insert(replaceText.length(), ' ');
            }
            builder.replace(start, end, replaceText.toString());
        }
    }

    /**
     * Sorts ascending by start offset, and getSpanStart returns -1 for a span not attached.
     * Arrays.sort on objects is stable, so spans with equal starts keep the order getSpans
     * returned.
     */
    public static <T extends CharacterStyle> T[] getSpansInOrder(@NonNull final Spannable spannable, int start, int end, @Nullable Class<T> kind) {
        T[] spans = spannable.getSpans(start, end, kind);
        Arrays.sort(spans, new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                return spannable.getSpanStart(lhs) - spannable.getSpanStart(rhs);
            }
        });
        return spans;
    }

    /**
     *
     * @param post Post
     * @return User's id
     */
    public static int effectiveUserId(Post post) {
        // A non-system post is credited to its creator. For a system post, an explicit effective
        // id other than -1 wins.
        int effectiveUserId = post.creatorId();

        if (post.system() == null) {
            return effectiveUserId;
        }

        SystemProp prop = post.system();
        if (prop.effectiveUserId() != -1) {
            effectiveUserId = prop.effectiveUserId();
        } else {
            // The listed events fall back to the creator, and "channel.rescue" uses the triggering
            // user. Any other event takes the first target id, so targets [5, 9] give 5, or the
            // trigger id when the target list is null or empty.
            switch (prop.event()) {
                case "encrypt.notify":
                case "channel.close":
                case "channel.revive":
                case "user.forgot_password":
                case "welcome.message":
                    effectiveUserId = post.creatorId();
                    break;
                case "channel.rescue":
                    effectiveUserId = prop.triggerUserId();
                    break;
                default:
                    List<Integer> targetUserIds = prop.targetUserIds();
                    effectiveUserId =
                            (targetUserIds == null || targetUserIds.isEmpty())
                                    ? prop.triggerUserId() : targetUserIds.get(0);
                    break;
            }
        }

        return effectiveUserId;
    }


}
