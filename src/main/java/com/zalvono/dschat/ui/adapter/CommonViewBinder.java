/*
 * Fills the shared views of a chat post row, such as sender name, time, message text, attached
 * file, link preview, vote summary, sticker, comment counter and avatar, so several adapters can
 * share one set of binding rules. Each bind method reads a Post or User and writes visibility,
 * text or images into views the caller owns. Images load through Glide tied to the host Fragment,
 * so the file, link and sticker paths first check that the fragment is still added. The Fragment,
 * AccountManager and PreferencesHelper arrive through the constructor, and the DatabaseHelper
 * arrives by field injection afterwards.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Bot;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Url;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.util.AvatarLoader;
import com.zalvono.dschat.util.AvatarTarget;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.dschat.util.FileIconMap;
import com.zalvono.dschat.util.PixelUtil;
import com.zalvono.dschat.util.StickerLoader;
import com.zalvono.dschat.util.ThumbnailLoader;
import com.zalvono.dschat.util.TimeUtil;
import com.zalvono.dschat.util.UrlUtil;
import com.zalvono.dschat.widget.EditSpan;
import com.zalvono.dschat.widget.UrlsView;
import com.zalvono.sylib.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

public class CommonViewBinder {

  /**
   * Set by field injection after the constructor returns, so it is null inside the constructor; it
   * is only read when a link preview is clicked.
   */
  @Inject
  DatabaseHelper mDatabaseHelper;

  AccountManager mAccountManager;
  PreferencesHelper mPreferencesHelper;
  Fragment mFragment;
  /**
   * The fragment's activity, captured once in the constructor; used for string resources, dp
   * conversion and link navigation, while bindComments uses the TextView's own context instead.
   */
  Context context;

  @Inject
  public CommonViewBinder(Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {
    mFragment = fragment;
    mAccountManager = accountManager;
    mPreferencesHelper = preferencesHelper;

    context = mFragment.getActivity();
  }

  /**
   * Shows the nickname when it is non-empty, otherwise the username; a post without a user leaves
   * whatever text the view already had.
   */
  public void bindName(Post post, TextView txtName) {
    User user = post.user();
    if (user != null) {
      String username = user.username();
      String nickname = user.nickname();

      txtName.setText(TextUtils.isEmpty(nickname) ? username : nickname);
    }

    // A bot nickname replaces any user name set above. An empty bot nickname leaves the user
    // name in place.
    Bot bot = post.bot();
    if (bot != null) {
      String nickname = bot.nickname();
      if (TextUtils.isEmpty(nickname)) return;

      txtName.setText(nickname);
    }
  }

  public void bindCreateTime(Post post, TextView txtCreateTime) {
    // Only posts in the CREATED state get a time; a null post or any other state clears the field
    // so a recycled row does not keep an old time.
    if (post != null && post.state() == Post.CREATED) {
      txtCreateTime.setText(TimeUtil.getDateTime(post.createAt()));
    } else {
      txtCreateTime.setText("");
    }
  }

  public void bindMessage(Spannable message, long editedAt, TextView txtMessage) {
    bindMessage(message, editedAt, txtMessage, false);
  }

  /**
   * When editedAt is non-zero, the edited label is appended after a space and wrapped in an
   * EditSpan. For message "hi" (length 2), start is 3, and the span runs from index 3 to the end,
   * covering exactly the parenthesized label.
   */
  public void bindMessage(Spannable message, long editedAt, TextView txtMessage, boolean scale) {
    if (TextUtils.isEmpty(message)) {
      txtMessage.setVisibility(View.GONE);

    } else {
      txtMessage.setVisibility(View.VISIBLE);

      if (editedAt != 0) {
        String isEdited = "(" + context.getString(R.string.is_edited) + ")";
        int start = message.length() + 1;

        message = new SpannableString(TextUtils.concat(message, " ", isEdited));
        message.setSpan(new EditSpan(isEdited), start, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      // The possibly rebuilt spannable is passed on, so emoji rendering also sees the edited
      // label.
      showStickers(message, txtMessage, scale);
    }
  }

  public void bindFile(Post post, FileLayoutHolder holder) {
    bindFile(post, holder.fileLayout, holder.imageView,
        holder.titleView, holder.sizeView);
  }

  public void bindFile(Post post, View fileLayout,
                       ImageView imgFile, TextView txtTitle, TextView txtSize) {
    // A missing file hides the whole file block; otherwise the image or icon, the display name and
    // the size formatted by FileUtils are filled in.
    FileProp fileProp = post.file();
    if (fileProp == null) {
      fileLayout.setVisibility(View.GONE);

    } else {
      fileLayout.setVisibility(View.VISIBLE);

      bindFileImage(post, imgFile);
      txtTitle.setText(fileProp.displayName());
      txtSize.setText(FileUtils.byteCountToDisplaySize(fileProp.size(), 3));
    }
  }

  public void bindFileImage(Post post, ImageView imgFile) {
    // Glide requests are bound to the fragment's lifecycle, so loading is skipped while the
    // fragment is not added to its activity.
    if (!mFragment.isAdded()) {
      return;
    }

    FileProp fileProp = post.file();

    // Images get a server thumbnail keyed by post id with size "S". Other files get a local
    // drawable: the code icon for code files, otherwise an icon chosen by file type.
    if (fileProp.isImage()) {
      ThumbnailLoader.ThumbnailModel model = new ThumbnailLoader.ThumbnailModel(post.postId(), "S");

      Glide.with(mFragment)
          .using(new ThumbnailLoader(mAccountManager))
          .from(ThumbnailLoader.ThumbnailModel.class)
          .load(model)
          .placeholder(R.drawable.loading_photo)
          .error(R.drawable.loading_photo)
          .centerCrop()
          .into(imgFile);

    } else {
      int resId;

      if (fileProp.isCode()) {
        resId = R.drawable.icon_code;
      } else {
        resId = FileIconMap.getResIdByExt(fileProp.type());
      }

      Glide.with(mFragment)
          .load(resId)
          .into(imgFile);
    }
  }

  public void bindFirstUrlOg(Post post, UrlsView urlsView) {
    bindFirstUrlOg(post, urlsView, false);
  }

  public void bindFirstUrlOg(Post post, UrlsView urlsView, boolean hasLinkThumb) {
    if (!mFragment.isAdded()) {
      return;
    }

    // A post with a file never shows a link preview, even when it also has URLs.
    if (post.file() != null) {
      urlsView.setVisibility(View.GONE);

    } else {
      List<Url> urls = post.urls();
      Url firstUrl = null;

      if (urls != null && !urls.isEmpty()) {
        // Picks the first URL that is not hidden; if all are hidden or the list is null or empty,
        // firstUrl stays null and the view is hidden.
        for (Url url : urls) {
          if (url.isHidden()) continue;

          firstUrl = url;
          break;
        }
      }

      if (firstUrl == null) {
        urlsView.setVisibility(View.GONE);
      } else {
        // A new adapter is built on every bind and holds only firstUrl, so position 0 is the only
        // item a click can resolve.
        final UrlAdapter urlAdapter = new UrlAdapter(context, mAccountManager,
            Glide.with(mFragment), post.postId(), true, hasLinkThumb);
        urlsView.setAdapter(urlAdapter);
        urlsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Url url = urlAdapter.getItem(position);

            // mDatabaseHelper is read at click time, after field injection has completed.
            UrlUtil.viewUrlOrJumpChannel(context, url, mDatabaseHelper);
          }
        });
        urlAdapter.addAll(firstUrl);
        urlsView.setVisibility(View.VISIBLE);
      }
    }
  }

  public void bindUnsafeUrl(Post post, View imgUnSafe) {
    if (imgUnSafe == null) return;

    // The marker shows only when the post has properties marking the URL as not safe; a post
    // without properties is treated as safe here.
    if (post.prop() != null && !post.prop().isSafeUrl()) {
      imgUnSafe.setVisibility(View.VISIBLE);
    } else {
      imgUnSafe.setVisibility(View.GONE);
    }
  }

  public void bindVote(Post post, VoteOutlineHolder holder) {
    if (post.prop() != null && post.prop().vote() != null) {
      holder.voteLayout.setVisibility(View.VISIBLE);
      // The vote title is the post's own message text, rendered with emoji.
      showStickers(post.spannable(), holder.voteTitle);

      Vote vote = post.prop().vote();

      if (vote.isDelete()) {
        holder.voteDescription.setVisibility(View.VISIBLE);
        holder.voteDescription.setText(R.string.vote_nolonger_exist);

      } else {
        // An expiry of zero or less means no end time, so the description is hidden. A positive
        // value is formatted with the locale's best date-time pattern and substituted for the
        // [_SUBST_1_] token in the terminate_at string.
        long expiredAt = vote.options().expireAt();

        if (expiredAt > 0) {
          holder.voteDescription.setVisibility(View.VISIBLE);
          String pattern = TimeUtil.getBestDateTimePattern();
          String time = new SimpleDateFormat(pattern, Locale.getDefault()).format(expiredAt);
          String description = context.getString(R.string.terminate_at).replace("[_SUBST_1_]", time);

          holder.voteDescription.setText(description);

        } else {
          holder.voteDescription.setVisibility(View.GONE);
        }
      }

    } else {
      holder.voteLayout.setVisibility(View.GONE);
    }
  }

  public void bindSticker(Post post, ImageView imgSticker) {
    if (!mFragment.isAdded()) return;

    imgSticker.setVisibility(View.VISIBLE);

    // 150 dp is converted to pixels so the sticker is decoded as a square of that size; the post's
    // message text serves as the sticker identifier for the loader.
    int size = (int) PixelUtil.convertDpToPixel(150, context);
    StickerLoader.StickerModel model = new StickerLoader.StickerModel(post.message(), "2x");

    Glide.with(mFragment)
        .using(new StickerLoader(mAccountManager))
        .from(StickerLoader.StickerModel.class)
        .load(model)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .override(size, size)
        .fitCenter()
        .into(imgSticker);
  }

  public void bindComments(Post post, @Nullable Map<Long, Integer> lastestCommentsCountMap,
                           @Nullable Map<Long, Integer> unreadCommentsCountMap,
                           TextView txtComment) {
    Context context = txtComment.getContext();

    // The shown count includes unread comments, as computed by getCommentCount.
    int comments = getCommentCount(post, unreadCommentsCountMap);
    txtComment.setText(context.getString(R.string.thread_comment_cnts).replace("[_SUBST_1_]", String.valueOf(comments)));

    // Without the latest-count map, the typeface and icons are left as they were.
    if (lastestCommentsCountMap == null) return;

    // && binds tighter than ||, so the row is highlighted when either map holds a non-zero count
    // for this post; the unread map is null-tested before it is read.
    if (lastestCommentsCountMap.containsKey(post.postId())
            && lastestCommentsCountMap.get(post.postId()) != 0
        || unreadCommentsCountMap != null
            && unreadCommentsCountMap.containsKey(post.postId())
            && unreadCommentsCountMap.get(post.postId()) != 0) {

      txtComment.setTypeface(null, Typeface.BOLD);

      Drawable threadIcon = context.getDrawable(R.drawable.indicator_thread);
      Drawable unreadIcon = context.getDrawable(R.drawable.notification_badge);
      txtComment.setCompoundDrawablesWithIntrinsicBounds(threadIcon, null, unreadIcon, null);

    } else {
      txtComment.setTypeface(null, Typeface.NORMAL);
      // This overload takes resource ids, with 0 meaning no drawable on the top, right and bottom,
      // which also removes the unread badge.
      txtComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.indicator_thread, 0, 0, 0);
    }
  }

  /**
   * Adds this post's unread count, when present, to its stored comment count: 5 stored plus an
   * unread entry of 2 gives 7. A null post yields 0.
   */
  public int getCommentCount(@Nullable Post post, @Nullable Map<Long, Integer> unreadCommentsCountMap) {
    if (post == null) return 0;

    int postComments = post.commentCount();

    if (unreadCommentsCountMap != null && unreadCommentsCountMap.containsKey(post.postId())) {
      postComments += unreadCommentsCountMap.get(post.postId());
    }
    return postComments;
  }

  public void showStickers(Spannable message, TextView txtMessage) {
    ChatUtil.showEmojiInTextView(message, txtMessage, mAccountManager, mFragment);
  }

  public void showStickers(Spannable message, TextView txtMessage, boolean scale) {
    ChatUtil.showEmojiInTextView(message, txtMessage, mAccountManager, mFragment, scale);
  }
  
  public void bindAvatar(Post post, TextView txtAvatar, FrameLayout layoutAvatar) {
    if (post == null) return;

    User user = post.user();
    if (user == null) return;

    bindAvatar(user, txtAvatar, layoutAvatar);
  }
  
  public void bindAvatar(User user, TextView txtAvatar, FrameLayout layoutAvatar) {
    if (user == null) return;

    String color;

    // The current user's avatar always uses one fixed color, ignoring the color stored on the
    // user.
    if (user.userId() == mPreferencesHelper.getMyUserId()) {
      color = "#3D82D1";
    } else {
      color = user.avatarColor();
    }

    String username = ChatUtil.displayUserName(user);

    if (username.contains(ChatUtil.GUEST)) {
      username = username.replace(ChatUtil.GUEST,
          "<font color=#A0A4A8>" + ChatUtil.GUEST + "</font>");
    }

    // The placeholder letter is the first character of the display name, upper-cased.
    txtAvatar.setText(username.substring(0, 1).toUpperCase());

    AvatarTarget target = new AvatarTarget(layoutAvatar, color);
    AvatarLoader.AvatarModel model = new AvatarLoader.AvatarModel(user, "S");

    try {
      // Color.parseColor throws IllegalArgumentException for an unrecognized color string, which
      // sends control to the catch block; the parsed color backs both the placeholder and error
      // drawables.
      int c = Color.parseColor(color.toUpperCase());
      Drawable d = new ColorDrawable(c);

      // The avatar is requested at 40 dp converted to pixels and delivered to an AvatarTarget
      // built from layoutAvatar and the color.
      int size = (int) PixelUtil.convertDpToPixel(40, context);

      Glide.with(mFragment)
          .using(new AvatarLoader(mAccountManager))
          .load(model)
          .diskCacheStrategy(DiskCacheStrategy.SOURCE)
          .placeholder(d)
          .error(d)
          .override(size, size)
          .into(target);
    } catch (IllegalArgumentException e) {
      // invalid avatar color: the avatar image is not loaded and the old one is cleared
      Glide.clear(target);
      ((ImageView) layoutAvatar.findViewById(R.id.avatar)).setImageDrawable(null);
    }
  }
}
