/*
 * Lists users in a RecyclerView, narrowed by a text filter over their nicknames and usernames.
 * mOriginalValues holds the full source set. addAll, remove and reset change it and then rerun
 * filter with the last input, which rebuilds mUsers, the rows on screen. filter runs synchronously
 * on the calling thread, computes a DiffUtil result between the old and new rows and dispatches
 * it, so unchanged rows stay in place and changed ones get a Bundle payload. The payload bind
 * redraws only the name or the avatar, and avatars load through Glide with the user's color as
 * placeholder.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.util.AvatarLoader;
import com.zalvono.dschat.util.AvatarTarget;
import com.zalvono.dschat.util.PixelUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import org.apache.commons.lang3.builder.EqualsBuilder;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class SelectedMemberAdapter extends RecyclerView.Adapter<SelectedMemberAdapter.ViewHolder> {
  private static final String TAG = SelectedMemberAdapter.class.getSimpleName();

  /**
   * Bundle keys shared by getChangePayload and the payload bind. KEY_NICKNAME is always written
   * together with KEY_USERNAME, so the switch only tests the username key.
   */
  private static final String KEY_USERNAME = "username";
  private static final String KEY_NICKNAME = "nickname";
  private static final String KEY_AVATAR_COLOR = "avatarColor";
  private static final String KEY_AVATAR_VERSION = "avatarVersion";

  private AccountManager mAccountManager;
  private RequestManager mRequestManager;

  private List<User> mUsers;
  /**
   * Full unfiltered set; mUsers is the subset that matches mInput.
   */
  private List<User> mOriginalValues;
  /**
   * Last filter text. It is null until filter first runs, and filter stores null as empty.
   */
  private String mInput;

  @Inject
  public SelectedMemberAdapter(Fragment fragment, AccountManager accountManager) {
    mAccountManager = accountManager;
    mRequestManager = Glide.with(fragment);

    mOriginalValues = new CopyOnWriteArrayList<>();
    mUsers = new ArrayList<>();
  }

  /**
   * Replaces the whole source set rather than appending, then reapplies the current filter.
   */
  public void addAll(Collection<User> users) {
    mOriginalValues.clear();
    mOriginalValues.addAll(users);
    filter(mInput);
  }

  public void filter(String input) {
    // Example: input "Ab" matches a user with nickname "tab" or username "XAB1", because both
    // sides are lowercased before the substring test. An empty input keeps every user.
    mInput = input == null ? "" : input;
    Observable.from(mOriginalValues)
        .filter(new Func1<User, Boolean>() {
          @Override
          public Boolean call(User user) {
            if (TextUtils.isEmpty(mInput)) {
              return true;
            }

            String nickname = user.nickname();
            if (!TextUtils.isEmpty(nickname) && nickname.toLowerCase().contains(mInput.toLowerCase())) {
              return true;
            }

            String username = user.username();
            if (!TextUtils.isEmpty(username) && username.toLowerCase().contains(mInput.toLowerCase())) {
              return true;
            }

            return false;
          }
        })
        .toList()
        .map(new Func1<List<User>, Pair<List<User>, DiffUtil.DiffResult>>() {
          @Override
          public Pair<List<User>, DiffUtil.DiffResult> call(List<User> newUsers) {
            // The diff is taken against the rows now on screen, without move detection.
            DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffCallback(mUsers, newUsers), false);
            return new Pair<>(newUsers, diff);
          }
        })
        .subscribe(new Action1<Pair<List<User>, DiffUtil.DiffResult>>() {
          @Override
          public void call(Pair<List<User>, DiffUtil.DiffResult> result) {
            List<User> newUsers = result.first;
            DiffUtil.DiffResult diff = result.second;
            // mUsers must hold the new rows before dispatch, because the notified RecyclerView
            // reads them through getItemCount and the bind methods.
            mUsers.clear();
            mUsers.addAll(newUsers);
            diff.dispatchUpdatesTo(SelectedMemberAdapter.this);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            Log.e(TAG, "filter() failed: ", throwable);
          }
        });
  }

  /**
   * Removal matches by equals, and the shown rows then follow through filter.
   */
  public void remove(List<User> users) {
    mOriginalValues.removeAll(users);
    filter(mInput);
  }

  /**
   * Empties the source, so the filter yields no rows and the diff removes every shown row.
   */
  public void reset() {
    mOriginalValues.clear();
    filter(mInput);
  }

  /**
   * Returns the adapter's own row list, not a copy; its contents change on the next filter.
   */
  public List<User> getUsers() {
    return mUsers;
  }

  @Override
  public int getItemCount() {
    return mUsers.size();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    User user = mUsers.get(position);

    String username = user.username();
    String nickname = user.nickname();
    // The initial comes from the nickname when there is one, else from the username, which then
    // needs at least one character.
    if (!TextUtils.isEmpty(nickname)) {
      String nicknameOneLetter = nickname.substring(0, 1);
      holder.initialView.setText(nicknameOneLetter.toUpperCase());
    } else {
      String usernameOneLetter = username.substring(0, 1);
      holder.initialView.setText(usernameOneLetter.toUpperCase());
    }

    String displayName = displayName(username, nickname);
    holder.nameView.setText(displayName);

    showAvatar(user, holder);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
    // All payload bundles are merged in order, so later values win. With no payload, the full
    // bind runs instead.
    if (payloads != null && !payloads.isEmpty()) {
      User user = mUsers.get(position);

      Bundle bundle = new Bundle();
      for (Object payload : payloads) {
        bundle.putAll((Bundle) payload);
      }
      // An empty merged bundle, which getChangePayload returns when only the selected flag
      // differs, rebinds nothing.
      for (String key : bundle.keySet()) {
        switch (key) {
          case KEY_USERNAME:
            String username = bundle.getString(KEY_USERNAME, "");
            String nickname = bundle.getString(KEY_NICKNAME, "");

            if (!TextUtils.isEmpty(nickname)) {
              String nicknameOneLetter = nickname.substring(0, 1);
              holder.initialView.setText(nicknameOneLetter.toUpperCase());
            } else {
              String usernameOneLetter = username.substring(0, 1);
              holder.initialView.setText(usernameOneLetter.toUpperCase());
            }

            String displayName = displayName(username, nickname);
            holder.nameView.setText(displayName);
            break;

          case KEY_AVATAR_COLOR:
          case KEY_AVATAR_VERSION:
            showAvatar(user, holder);
            break;
        }
      }
    } else {
      super.onBindViewHolder(holder, position, payloads);
    }
  }

  private void showAvatar(User user, ViewHolder holder) {
    String avatarColor = user.avatarColor();
    AvatarTarget target = new AvatarTarget(holder.avatarLayout, avatarColor);
    AvatarLoader.AvatarModel model = new AvatarLoader.AvatarModel(user, "S");
    // The color is parsed first. If it is not a valid color, parseColor throws, and the avatar
    // view is cleared without a load.
    try {
      @ColorInt
      int colorInt = Color.parseColor(avatarColor.toUpperCase());
      ColorDrawable placeholder = new ColorDrawable(colorInt);
      holder.avatarView.setImageDrawable(placeholder);

      Context context = holder.avatarView.getContext();
      // Requests a square image of 40 dp converted to pixels for the current display.
      int size = (int) PixelUtil.convertDpToPixel(40.0F, context);

      // The same color drawable is the placeholder while loading and the error image.
      mRequestManager.using(new AvatarLoader(mAccountManager))
          .load(model)
          .placeholder(placeholder)
          .error(placeholder)
          .override(size, size)
          .into(target);
    } catch (IllegalArgumentException ignored) {
      // Clearing the target cancels any earlier load for it, so a stale avatar is not drawn later.
      Glide.clear(target);
      holder.avatarView.setImageDrawable(null);
    }
  }

  /**
   * Example: username "user1" with nickname "Blue" gives "user1 (Blue)"; an empty or null nickname
   * gives just "user1".
   */
  private String displayName(String username, String nickname) {
    if (!TextUtils.isEmpty(nickname)) {
      return String.format(Locale.getDefault(), "%s (%s)", username, nickname);
    }
    return username;
  }

  /**
   * Rows are the same item when their userId matches, and have the same content when six fields
   * match. Both lists are copied because the subscriber clears and refills mUsers before
   * dispatchUpdatesTo, and DiffUtil asks this callback for change payloads during that dispatch.
   */
  class DiffCallback extends DiffUtil.Callback {
    private List<User> oldUsers;
    private List<User> newUsers;

    DiffCallback(List<User> oldUsers, List<User> newUsers) {
      this.oldUsers = new ArrayList<>(oldUsers);
      this.newUsers = new ArrayList<>(newUsers);
    }

    @Override
    public int getOldListSize() {
      return oldUsers.size();
    }

    @Override
    public int getNewListSize() {
      return newUsers.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      return oldUsers.get(oldItemPosition).userId() == newUsers.get(newItemPosition).userId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      User oldUser = oldUsers.get(oldItemPosition);
      User newUser = newUsers.get(newItemPosition);
      return new EqualsBuilder()
          .append(oldUser.userId(), newUser.userId())
          .append(oldUser.username(), newUser.username())
          .append(oldUser.nickname(), newUser.nickname())
          .append(oldUser.avatarColor(), newUser.avatarColor())
          .append(oldUser.avatarVersion(), newUser.avatarVersion())
          .append(oldUser.selected(), newUser.selected())
          .isEquals();
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
      User oldUser = oldUsers.get(oldItemPosition);
      User newUser = newUsers.get(newItemPosition);

      Bundle bundle = new Bundle();

      String oldUsername = oldUser.username();
      String oldNickname = oldUser.nickname();
      String newUsername = newUser.username();
      String newNickname = newUser.nickname();
      if (!TextUtils.equals(oldUsername, newUsername) || !TextUtils.equals(oldNickname, newNickname)) {
        bundle.putString(KEY_USERNAME, newUsername);
        bundle.putString(KEY_NICKNAME, newNickname);
      }

      if (!TextUtils.equals(oldUser.avatarColor(), newUser.avatarColor())) {
        bundle.putString(KEY_AVATAR_COLOR, newUser.avatarColor());
      }

      if (oldUser.avatarVersion() != newUser.avatarVersion()) {
        bundle.putLong(KEY_AVATAR_VERSION, newUser.avatarVersion());
      }

      return bundle;
    }
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.avatar_layout) FrameLayout avatarLayout;
    @Bind(R.id.avatar) ImageView avatarView;
    @Bind(R.id.initial) TextView initialView;
    @Bind(R.id.select) CheckBox selectBox;
    @Bind(R.id.name) TextView nameView;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      // The selection checkbox in item_user is always hidden in this list.
      selectBox.setVisibility(View.GONE);
    }
  }
}
