/*
 * Feeds a RecyclerView with a list of drawer rows, made of section headers and channels, for
 * choosing a channel to share into. addAll() stores the full list and filter(String) sets the
 * search text. Both run the private filter(), which narrows the list off the main thread, drops
 * empty headers, diffs the result against the shown rows with DiffCallback, then swaps mItems and
 * dispatches the changes. onBindViewHolder fills header and channel rows, and a payload path only
 * renames a row. Clicks reach the hosting fragment through Callbacks, and bind() sets which
 * channel gets the selection mark.
 */
package com.zalvono.dschat.ui.adapter;

import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Drawer;
import com.zalvono.dschat.data.model.DrawerField;
import com.zalvono.dschat.data.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.apache.commons.lang3.builder.EqualsBuilder;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareChannelAdapter extends RecyclerView.Adapter<ShareChannelAdapter.ViewHolder> {

  private static final String TAG = ShareChannelAdapter.class.getSimpleName();

  /**
   * Bundle keys used in change payloads: one carries a row's new name, the other the new status of
   * the other user in a small conversation.
   */
  private static final String KEY_CHANNEL_NAME = "channelName";
  private static final String KEY_USER_STATUS = "userStatus";

  /**
   * Id of the chosen channel; rows with this id show selectView. It defaults to 0 until bind() is
   * called.
   */
  private int mChannelId;
  /**
   * Current search text, never null; empty means every row passes the text filter.
   */
  private String mInput = "";

  private PreferencesHelper mPreferencesHelper;
  /**
   * mOriginalValues holds the unfiltered list as given to addAll. mItems is what the adapter
   * shows, and it is only replaced on the main thread at the end of filter().
   */
  private List<Drawer> mOriginalValues;
  private List<Drawer> mItems;
  private Callbacks mCallbacks;
  /**
   * The running filter pass. It is unsubscribed when a newer pass starts, so an older result
   * cannot overwrite a newer one.
   */
  private Subscription mSubscription;

  @Inject
  ShareChannelAdapter(Fragment fragment, PreferencesHelper preferencesHelper) {
    mPreferencesHelper = preferencesHelper;
    mOriginalValues = new ArrayList<>();
    mItems = new ArrayList<>();
    // mCallbacks is set only when the fragment implements Callbacks.
    if (fragment instanceof Callbacks) {
      mCallbacks = (Callbacks) fragment;
    }
  }

  /**
   * Triggers no redraw, so it takes effect on rows bound later, for example after the next addAll
   * or filter. Rows already on screen keep their old mark until then.
   */
  public void bind(int channelId) {
    mChannelId = channelId;
  }

  public void addAll(List<Drawer> drawers) {
    // The list is stored as given, not copied, and every later filter pass reads it.
    mOriginalValues = drawers;
    filter();
  }

  public void filter(String input) {
    // Null is treated as an empty query, which shows all rows.
    mInput = input == null ? "" : input;
    filter();
  }

  /**
   * Rows are matched by text first, then any header left without a section is removed. For
   * example, if "dev" matches only one unstarred public channel, no starred channel is left, so
   * the favorite header is dropped and the channel header stays. Work runs on the io scheduler, and results are
   * applied on the main thread.
   */
  private void filter() {
    // Cancels the previous pass so its late result cannot replace this one.
    if (mSubscription != null) {
      mSubscription.unsubscribe();
    }
    // Snapshot of what is shown now, taken on the calling thread before the async work; it is the
    // old side of the diff.
    final List<Drawer> oldItems = new ArrayList<>(mItems);
    mSubscription = Observable.from(mOriginalValues)
        .filter(new Func1<Drawer, Boolean>() {
          @Override
          public Boolean call(Drawer drawer) {
            if (TextUtils.isEmpty(mInput)) {
              return true;
            }
            // Headers and other non-channel rows always pass. Channels match by case-insensitive
            // substring of the name they display, so the input "Dev" keeps a channel shown as
            // "devops".
            if (drawer instanceof Channel) {
              String channelName = getChannelName((Channel) drawer, mPreferencesHelper.getMyUserId());
              return channelName.toLowerCase().contains(mInput.toLowerCase());
            }
            return true;
          }
        })
        .toList()
        .flatMap(new Func1<List<Drawer>, Observable<List<Drawer>>>() {
          @Override
          public Observable<List<Drawer>> call(final List<Drawer> drawers) {
            // Collects the starred channels that survived the text filter; isEmpty() then yields
            // one Boolean that decides whether the favorite header stays.
            return Observable.from(drawers)
                .filter(new Func1<Drawer, Boolean>() {
                  @Override
                  public Boolean call(Drawer drawer) {
                    if (drawer instanceof Channel) {
                      return ((Channel) drawer).isStar();
                    }
                    return false;
                  }
                })
                .isEmpty()
                .flatMap(new Func1<Boolean, Observable<List<Drawer>>>() {
                  @Override
                  public Observable<List<Drawer>> call(Boolean isEmpty) {
                    if (isEmpty) {
                      // No starred channel left: drop the favorite header
                      return Observable.from(drawers)
                          .filter(new Func1<Drawer, Boolean>() {
                            @Override
                            public Boolean call(Drawer drawer) {
                              return drawer.viewType() != Drawer.DRAWER_FAVORITE_HD;
                            }
                          }).toList();
                    } else {
                      return Observable.just(drawers);
                    }
                  }
                });
          }
        })
        .flatMap(new Func1<List<Drawer>, Observable<List<Drawer>>>() {
          @Override
          public Observable<List<Drawer>> call(final List<Drawer> drawers) {
            // Only the favorite and channel headers are pruned; the direct message and chatbot
            // headers stay even when no row follows them.
            return Observable.from(drawers)
                .filter(new Func1<Drawer, Boolean>() {
                  // Starred channels count toward the favorite section, not this one. Only
                  // unstarred public or private channels keep the channel header.
                  @Override
                  public Boolean call(Drawer drawer) {
                    if (drawer instanceof Channel) {
                      Channel channel = (Channel) drawer;
                      String type = channel.type();
                      if (channel.isStar()) {
                        return false;
                      } else {
                        if (TextUtils.equals(type, "public")
                            || TextUtils.equals(type, "private")) {
                          return true;
                        } else {
                          return false;
                        }
                      }
                    } else {
                      return false;
                    }
                  }
                })
                .isEmpty()
                .flatMap(new Func1<Boolean, Observable<List<Drawer>>>() {
                  @Override
                  public Observable<List<Drawer>> call(Boolean isEmpty) {
                    if (isEmpty) {
                      // No unstarred public or private channel left: drop the channel header
                      return Observable.from(drawers)
                          .filter(new Func1<Drawer, Boolean>() {
                            @Override
                            public Boolean call(Drawer drawer) {
                              return drawer.viewType() != Drawer.DRAWER_CHANNEL_HD;
                            }
                          }).toList();
                    } else {
                      return Observable.just(drawers);
                    }
                  }
                });
          }
        })
        .map(new Func1<List<Drawer>, Pair<List<Drawer>, DiffUtil.DiffResult>>() {
          @Override
          public Pair<List<Drawer>, DiffUtil.DiffResult> call(List<Drawer> drawers) {
            // Computed on the io thread, so the main thread only applies the result. With
            // detectMoves false, a reordered row shows up as a remove plus an insert.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(oldItems, drawers,
                mPreferencesHelper.getMyUserId()), false);
            return new Pair<>(drawers, result);
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Pair<List<Drawer>, DiffUtil.DiffResult>>() {
          @Override
          public void call(Pair<List<Drawer>, DiffUtil.DiffResult> result) {
            List<Drawer> items = result.first;
            DiffUtil.DiffResult diffResult = result.second;

            // mItems changes only here, right before dispatchUpdatesTo, so the adapter's size
            // matches the notifications it sends.
            mItems.clear();
            mItems.addAll(items);
            diffResult.dispatchUpdatesTo(ShareChannelAdapter.this);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable e) {
            // On error, mItems keeps its previous contents.
            Log.e(TAG, "filter() failed: ", e);
          }
        });
  }

  @Override public int getItemCount() {
    return mItems.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The row's own view type drives both holder creation and binding.
    return mItems.get(position).viewType();
  }

  @Override public ShareChannelAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    // Only the four header types get a HeadHolder, which keeps viewType so that create() knows
    // which header it belongs to. Every other type, unknown ones included, gets a ChannelHolder.
    switch (viewType) {
      // Header rows
      case Drawer.DRAWER_FAVORITE_HD:
      case Drawer.DRAWER_CHANNEL_HD:
      case Drawer.DRAWER_ANONYMOUS_HD:
      case Drawer.DRAWER_CHATBOT_HD:
        View headView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_share_channel_hd, parent, false);
        return new HeadHolder(headView, viewType);
      default:
        View channelView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_share_channel, parent, false);
        return new ChannelHolder(channelView);
    }
  }

  @Override public void onBindViewHolder(ShareChannelAdapter.ViewHolder holder, int position) {
    Drawer drawer = mItems.get(position);
    int type = drawer.viewType();
    // A header type bound to a non-header holder falls through to the channel branch
    switch (type) {
      case Drawer.DRAWER_FAVORITE_HD:
        if (holder instanceof HeadHolder) {
          HeadHolder headHolder = (HeadHolder) holder;
          // Each header sets createView's visibility explicitly; only the direct message header
          // shows it.
          headHolder.createView.setVisibility(View.GONE);
          headHolder.nameView.setText(R.string.favorite);
          break;
        }
      case Drawer.DRAWER_CHANNEL_HD:
        if (holder instanceof HeadHolder) {
          HeadHolder headHolder = (HeadHolder) holder;
          headHolder.createView.setVisibility(View.GONE);
          headHolder.nameView.setText(R.string.channel);
          break;
        }
      case Drawer.DRAWER_ANONYMOUS_HD:
        if (holder instanceof HeadHolder) {
          HeadHolder headHolder = (HeadHolder) holder;
          headHolder.createView.setVisibility(View.VISIBLE);
          headHolder.nameView.setText(R.string.direct_message);
          break;
        }
      case Drawer.DRAWER_CHATBOT_HD:
        if (holder instanceof HeadHolder) {
          HeadHolder headHolder = (HeadHolder) holder;
          headHolder.createView.setVisibility(View.GONE);
          headHolder.nameView.setText(R.string.chatbot);
          break;
        }
      case Drawer.DRAWER_UNREAD_SYNOBOT:
      case Drawer.DRAWER_UNREAD_CHANNEL:
      case Drawer.DRAWER_FAVORITE:
      case Drawer.DRAWER_CHANNEL:
      case Drawer.DRAWER_SYNOBOT:
      case Drawer.DRAWER_ANONYMOUS:
      case Drawer.DRAWER_CHATBOT:
        // Rows that are not Channels, or a channel bound to a HeadHolder, are left untouched.
        if (drawer instanceof Channel && holder instanceof ChannelHolder) {
          Channel channel = (Channel) drawer;
          ChannelHolder channelHolder = (ChannelHolder) holder;
          final String channelType = channel.type();
          final ImageView statusView = channelHolder.statusView;
          // Holders are recycled, so the icon, its background and the member count are cleared
          // before the channel type sets them again.
          statusView.setBackgroundResource(0);
          statusView.setImageResource(0);
          channelHolder.numberView.setText("");

          final int defaultAvatar = R.drawable.bt_encrypt;

          // The icon follows the channel type. Public and private channels get fixed icons, with
          // an encrypted private one using the encrypt icon. Then the synobot, conversation and
          // chatbot checks run in that order, and a channel matching none keeps a blank icon.
          if (TextUtils.equals(channelType, "public")) {
            statusView.setImageResource(R.drawable.bt_public);

          } else if (TextUtils.equals(channelType, "private")) {
            statusView.setImageResource(channel.encrypted() ? defaultAvatar : R.drawable.bt_private);

          } else if (channel.isSynoBot()) {
            statusView.setImageResource(R.drawable.bt_myspace);

          } else if (channel.isConversation()) {
            if (channel.encrypted()) {
              statusView.setImageResource(R.drawable.bt_encrypt);
            } else {
              // An unencrypted conversation takes its icon or member count from its member list.
              queryMembers(channel, channelHolder);
            }

          } else if (channel.isChatBot()) {
            statusView.setImageResource(R.drawable.bt_bot);
          }

          // Uses the same name rule as the filter, so the name shown is the one the search
          // matches.
          channelHolder.nameView.setText(getChannelName(channel, mPreferencesHelper.getMyUserId()));

          channelHolder.selectView.setVisibility(channel.channelId() == mChannelId ? View.VISIBLE : View.GONE);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
    // Without payloads this falls back to the full two-argument bind through the superclass.
    if (payloads == null || payloads.isEmpty()) {
      super.onBindViewHolder(holder, position, payloads);
      return;
    }

    // A single name-only payload updates the text without a full rebind. Anything else rebinds.
    Drawer drawer = mItems.get(position);
    // Only the first payload is read, as a Bundle from getChangedPayload. Several payloads merged
    // for one row force a full rebind, as does an empty Bundle (no tracked field changed) or a
    // status change.
    final Bundle bundle = (Bundle) payloads.get(0);
    if (payloads.size() > 1 || bundle.isEmpty() || bundle.containsKey(KEY_USER_STATUS)) {
      onBindViewHolder(holder, position);
      return;
    }
    // Sets the new name without touching the icon or the selection mark.
    if (bundle.containsKey(KEY_CHANNEL_NAME)) {
      String channelName = bundle.getString(KEY_CHANNEL_NAME);
      if (drawer instanceof Channel && holder instanceof ChannelHolder) {
        ((ChannelHolder) holder).nameView.setText(channelName);
      }
    }
  }

  /**
   * With more than two members it shows the count over a member background, so 5 members gives
   * "5". With two or fewer it sets the online or offline icon of a non-self member, and if several
   * qualify the last one wins. A null member list leaves the cleared icon and count as they are.
   */
  private void queryMembers(Channel channel, ChannelHolder channelHolder) {
    List<User> members = channel.users();
    if (members == null) {
      return;
    }

    TextView number = channelHolder.numberView;
    ImageView status = channelHolder.statusView;

    int size = members.size();
    if (size > 2) {
      number.setText(String.format(Locale.getDefault(), "%d", size));
      status.setBackgroundResource(R.drawable.share_member_bg);

    } else {
      number.setText("");
      int myUserId = mPreferencesHelper.getMyUserId();
      for (User u : members) {
        if (u.userId() == myUserId) {
          continue;
        }

        status.setImageResource(TextUtils.equals(u.status(), "online")
                ? R.drawable.share_user_online : R.drawable.share_user_offline);
      }
    }
  }

  abstract class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Conversations with exactly two users show the other user's name. With myUserId 7 and users [7,
   * 9], index 1 is chosen and user 9's display name is returned; when the first user is not me,
   * the first user is chosen. All other channels keep their display name.
   */
  public static String getChannelName(Channel channel, int myUserId) {
    String channelName = channel.displayName();
    List<User> users = channel.users();
    if (channel.isConversation() && users != null && users.size() == 2) {
      int id = users.get(0).userId() == myUserId ? 1 : 0;
      channelName = users.get(id).displayName();
    }

    return channelName;
  }

  /**
   * Builds the change payload for DiffUtil. Public and private channels compare raw display names.
   * Synobot, anonymous and chatbot channels compare the computed name and, when the new channel
   * has at most two members, the status of the first non-self user. Other types, or rows that are
   * not both Channels, yield an empty Bundle, which onBindViewHolder treats as a full rebind.
   */
  private Bundle getChangedPayload(Drawer oldDrawer, Drawer newDrawer, int myUserId) {
    Bundle bundle = new Bundle();
    if (oldDrawer instanceof Channel && newDrawer instanceof Channel) {
      Channel o = (Channel) oldDrawer;
      Channel n = (Channel) newDrawer;
      switch (o.type()) {
        case "public":
        case "private":
          if (!TextUtils.equals(o.displayName(), n.displayName())) {
            bundle.putString(KEY_CHANNEL_NAME, n.displayName());
          }
          break;
        case "synobot":
        case "anonymous":
        case "chatbot":
          String oldChannelName = getChannelName(o, myUserId);
          String newChannelName = getChannelName(n, myUserId);
          if (!TextUtils.equals(oldChannelName, newChannelName)) {
            bundle.putString(KEY_CHANNEL_NAME, newChannelName);
          }
          if (n.totalMemberCount() <= 2) {
            User oldUser = firstUser(o.users());
            User newUser = firstUser(n.users());
            if (oldUser != null && newUser != null) {
              if (!TextUtils.equals(oldUser.status(), newUser.status())) {
                bundle.putString(KEY_USER_STATUS, newUser.status());
              }
            }
          }
          break;
      }
    }

    return bundle;
  }

  /**
   * Returns the first user whose id is not mine. It returns null for a null or empty list, or when
   * every user is me. toBlocking returns at once because the source is an in-memory list.
   */
  private User firstUser(List<User> users) {
    if (users == null || users.isEmpty()) {
      return null;
    }

    return Observable.from(users)
        .filter(new Func1<User, Boolean>() {
          @Override
          public Boolean call(User user) {
            return user.userId() != mPreferencesHelper.getMyUserId();
          }
        })
        .toBlocking()
        .firstOrDefault(null);
  }

  class HeadHolder extends ViewHolder {

    @Bind(R.id.name) TextView nameView;
    @Bind(R.id.create) ImageView createView;
    /**
     * The view type this header was created for; it stays fixed for the holder's lifetime.
     */
    private int viewType;

    HeadHolder(View itemView, int viewType) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      this.viewType = viewType;
    }

    @OnClick(R.id.create)
    public void create() {
      // Only the conversation header reacts. It is also the only header bound with createView
      // visible.
      if (viewType == Drawer.DRAWER_ANONYMOUS_HD) {
        mCallbacks.onInviteAnonymous();
      }
    }
  }

  class ChannelHolder extends ViewHolder {

    @Bind(R.id.status) ImageView statusView;
    @Bind(R.id.number) TextView numberView;
    @Bind(R.id.name) TextView nameView;
    @Bind(R.id.select) ImageView selectView;

    ChannelHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    @OnClick(R.id.root_layout)
    void onItemClicked() {
      // The adapter position is used to look up the row in mItems as currently held.
      int clickedPosition = getAdapterPosition();
      if (clickedPosition == RecyclerView.NO_POSITION) {
        return;
      }
      Drawer drawer = mItems.get(clickedPosition);
      // Nothing happens when no Callbacks host was found.
      if (drawer instanceof Channel && mCallbacks != null) {
        Channel channel = (Channel) drawer;
        mCallbacks.onSelectChannel(channel);
      }
    }
  }

  @Override public long getItemId(int position) {
    // Ids are positions, so they do not follow a row when the list changes; they only matter if
    // stable ids are turned on.
    return position;
  }

  /**
   * Compares the old and new lists for DiffUtil on the io thread. Both lists are copied, so later
   * changes to the inputs cannot affect a running diff.
   */
  private class DiffCallback extends DiffUtil.Callback {

    private List<Drawer> oldDrawers;
    private List<Drawer> newDrawers;
    private int myUserId;

    DiffCallback(List<Drawer> oldDrawers, List<Drawer> newDrawers, int myUserId) {
      this.oldDrawers = new ArrayList<>(oldDrawers);
      this.newDrawers = new ArrayList<>(newDrawers);
      this.myUserId = myUserId;
    }

    @Override public int getOldListSize() {
      return oldDrawers.size();
    }

    @Override public int getNewListSize() {
      return newDrawers.size();
    }

    /**
     * Two rows are the same item when their view types match and, for channels, their channel ids
     * match. Two non-channel rows of one type, such as the same header, always count as the same.
     */
    @Override public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      Drawer oldDrawer = oldDrawers.get(oldItemPosition);
      Drawer newDrawer = newDrawers.get(newItemPosition);
      if (oldDrawer.viewType() != newDrawer.viewType()) {
        return false;
      }

      if (oldDrawer instanceof Channel && newDrawer instanceof Channel) {
        Channel oc = (Channel) oldDrawer;
        Channel nc = (Channel) newDrawer;
        if (oc.channelId() != nc.channelId()) {
          return false;
        }
      }

      return true;
    }

    @Override public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      Drawer oldDrawer = oldDrawers.get(oldItemPosition);
      Drawer newDrawer = newDrawers.get(newItemPosition);

      // Users compare id, both names and avatar version, while DrawerFields compare only by view
      // type.
      if (oldDrawer instanceof User && newDrawer instanceof User) {
        User o = (User) oldDrawer;
        User n = (User) newDrawer;
        return new EqualsBuilder().append(o.userId(), n.userId())
            .append(o.username(), n.username())
            .append(o.nickname(), n.nickname())
            .append(o.avatarVersion(), n.avatarVersion())
            .isEquals();
      } else if (oldDrawer instanceof DrawerField && newDrawer instanceof DrawerField) {
        return oldDrawer.viewType() == newDrawer.viewType();
      } else if (oldDrawer instanceof Channel && newDrawer instanceof Channel) {
        EqualsBuilder eb = new EqualsBuilder();

        Channel o = (Channel) oldDrawer;
        Channel n = (Channel) newDrawer;

        eb.append(o.displayName(), n.displayName())
            .append(o.totalUnread(), n.totalUnread())
            .append(o.getBadgeNumber(), n.getBadgeNumber());

        // Since && binds tighter than ||, the member-count limit applies only to the synobot case.
        // Chatbots and conversations always compare name and status when both have a non-self
        // user.
        if (o.isChatBot() || o.isConversation()
            || o.isSynoBot() && n.totalMemberCount() <= 2) {
          User oldUser = firstUser(o.users());
          User newUser = firstUser(n.users());
          if (oldUser != null && newUser != null) {
            String oldName = getChannelName(o, myUserId);
            String newName = getChannelName(n, myUserId);
            eb.append(oldName, newName);
            eb.append(oldUser.status(), newUser.status());
          }
        }

        return eb.isEquals();
      }

      // Rows of mismatched or other kinds count as unchanged.
      return true;
    }

    @Nullable @Override public Object getChangePayload(int oldItemPosition, int newItemPosition) {
      Drawer oldDrawer = oldDrawers.get(oldItemPosition);
      Drawer newDrawer = newDrawers.get(newItemPosition);

      // DiffUtil calls this only for pairs that are the same item but have different contents.
      return getChangedPayload(oldDrawer, newDrawer, myUserId);
    }
  }

  /**
   * Implemented by the hosting fragment: onSelectChannel for a tapped channel row, and
   * onInviteAnonymous for the direct message header's create button.
   */
  public interface Callbacks {
    void onSelectChannel(Channel channel);
    void onInviteAnonymous();
  }
}
