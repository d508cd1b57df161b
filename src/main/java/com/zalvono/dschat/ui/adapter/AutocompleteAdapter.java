/*
 * Supplies suggestion rows for an autocomplete text field. Hashtags, users and slash commands are
 * loaded into an AutoCompleteFilter, and the Filter from getFilter runs filter on each constraint,
 * stores the matches back in that object and refreshes the list. getCount and getItem read that
 * stored result rather than ArrayAdapter's own list. getView renders each of the three kinds
 * differently, loading avatars for ordinary users. After each publish, the number of matched users
 * is passed to the registered CallBacks.
 */
package com.zalvono.dschat.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Autocomplete;
import com.zalvono.dschat.data.model.Hashtag;
import com.zalvono.dschat.data.model.SlashCommand;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.util.AvatarLoader;
import com.zalvono.dschat.util.AvatarTarget;
import com.zalvono.dschat.util.PixelUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class AutocompleteAdapter extends ArrayAdapter<Autocomplete> {

    /**
     * Receives the count of User entries in each published result, including zero when nothing
     * matched.
     */
    public interface CallBacks {
        void getAutoCompleteUserCount(int count);
    }

    private Fragment mFragment;
    private CallBacks mCallBacks;

    private AccountManager mAccountManager;
    private PreferencesHelper mPreferencesHelper;
    private AutoCompleteFilter mAutoCompleteFilter;

    @Inject
    public AutocompleteAdapter(@NonNull Fragment fragment,
                               @NonNull AccountManager am,
                               @NonNull PreferencesHelper preferencesHelper) {
        // Resource id 0 is never used, because getView inflates item_autocomplete itself.
        super(fragment.getContext().getApplicationContext(), 0);
        mFragment = fragment;
        mAccountManager = am;
        mPreferencesHelper = preferencesHelper;
        mAutoCompleteFilter = new AutoCompleteFilter();
    }

    public void setHashtags(@NonNull List<String> hashtags) {
        // Without subscribeOn, the mapping runs on the calling thread; only delivery of the
        // collected list moves to the main thread, where the filter's hashtags are replaced and
        // the list refreshed.
        Observable.from(hashtags)
                .map(new Func1<String, Hashtag>() {
                    @Override
                    public Hashtag call(String hashtag) {
                        return new Hashtag.Builder().hashtag(hashtag).build();
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Hashtag>>() {
                    @Override
                    public void call(List<Hashtag> hashTags) {
                        mAutoCompleteFilter.setHashTags(hashTags);
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * Turns each user into a slash command carrying that user's command text and id, replacing any
     * previous commands.
     */
    public void setConferenceSlashCommands(@NonNull List<User> users) {
        Observable.from(users)
                .map(new Func1<User, SlashCommand>() {
                    @Override
                    public SlashCommand call(User user) {
                        return new SlashCommand.Builder()
                                .slashCmd((user).getSlashCmd())
                                .userId(user.userId())
                                .build();
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SlashCommand>>() {
                    @Override
                    public void call(List<SlashCommand> slashCommands) {
                        mAutoCompleteFilter.setSlashCommands(slashCommands);
                        notifyDataSetChanged();
                    }
                });
    }

    public void setUsers(List<User> users) {
        mAutoCompleteFilter.setUsers(users);
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list; it affects only later filter runs.
     */
    public void setSlashCommandDisable(boolean disable) {
        mAutoCompleteFilter.setSlashCommandDisable(disable);
    }

    public void setCallBacks(CallBacks callBacks) {
        // A null argument is ignored, so once set the callback cannot be cleared through this
        // method.
        if (callBacks != null) {
            mCallBacks = callBacks;
        }
    }

    public void clearResult() {
        mAutoCompleteFilter.clearResult();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Count and items come from the filter's stored result, which publishResults replaces on
        // every run.
        return mAutoCompleteFilter.getSize();
    }

    @Override
    public Autocomplete getItem(int position) {
        return mAutoCompleteFilter.getResult().get(position);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // A new row stores its holder as the view tag, and a recycled row reads it back instead of
        // looking up views again.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_autocomplete, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Autocomplete autocomplete = getItem(position);

        if (autocomplete instanceof Hashtag) {
            Hashtag hashTag = (Hashtag) autocomplete;
            holder.nameView.setText(String.format(Locale.getDefault(), "#%s", hashTag.hashtag()));
            holder.descView.setVisibility(View.GONE);
            holder.avatarLayout.setVisibility(View.GONE);
        } else if (autocomplete instanceof User) {
            User user = (User) autocomplete;
            String username = user.username();
            String nickname = user.nickname();

            // Users with id -2 or -1 are shown with toString and a description and no avatar,
            // unlike every other user.
            if (user.userId() == -2 || user.userId() == -1) {
                holder.nameView.setText(user.toString());

                holder.descView.setText(user.description());
                holder.descView.setVisibility(View.VISIBLE);

                holder.avatarLayout.setVisibility(View.GONE);
            } else {
                // With a nickname, the row reads "username (nickname)" and the initial is the
                // nickname's first letter uppercased; otherwise the row shows the username alone
                // and its first letter.
                if (!TextUtils.isEmpty(nickname)) {
                    holder.nameView.setText(String.format(Locale.getDefault(),
                            "%s (%s)", username, nickname));
                    holder.initialView.setText(nickname.substring(0, 1).toUpperCase());
                } else {
                    holder.nameView.setText(username);
                    holder.initialView.setText(username.substring(0, 1).toUpperCase());
                }
                // Bind avatar for regular users
                showAvatar(user, holder);

                holder.descView.setVisibility(View.GONE);
                holder.avatarLayout.setVisibility(View.VISIBLE);
            }
        } else if (autocomplete instanceof SlashCommand) {
            SlashCommand slashCommand = (SlashCommand) autocomplete;
            holder.nameView.setText(String.format(Locale.getDefault(), "/%s", slashCommand.getCmd()));
            holder.descView.setVisibility(View.GONE);
            holder.avatarLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    @NonNull
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Android's Filter calls this off the main thread; filter's instance lock keeps
                // the source lists steady during the run.
                FilterResults filterResults = new FilterResults();
                // A null or empty constraint leaves values null, which publishResults turns into
                // an empty stored result.
                if (constraint != null && constraint.length() != 0) {
                    String query = constraint.toString().trim();
                    List<Autocomplete> result = mAutoCompleteFilter.filter(query);
                    filterResults.values = result;
                    filterResults.count = result.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread. Example: a result of two users and one hashtag stores
                // all three entries and reports a count of 2.
                List<Autocomplete> filterResults = (List<Autocomplete>) results.values;
                int userCount = 0;
                if (filterResults == null) {
                    mAutoCompleteFilter.setResult(new ArrayList<Autocomplete>());
                } else {
                    mAutoCompleteFilter.setResult(filterResults);
                    for (int i = 0; i < filterResults.size(); i++) {
                        if (filterResults.get(i) instanceof User) {
                            userCount++;
                        }
                    }
                }
                notifyDataSetChanged();

                if (mCallBacks != null) {
                    mCallBacks.getAutoCompleteUserCount(userCount);
                }
            }
        };
    }

    private void showAvatar(User user, final ViewHolder vh) {
        String avatarColor;
        // The signed-in user's avatar uses a fixed color instead of that user's own avatarColor.
        if (user.userId() == mPreferencesHelper.getMyUserId()) {
            avatarColor = "#3D82D1"; //If it is me, then change avatar color to blue
        } else {
            avatarColor = user.avatarColor();
        }

        AvatarTarget target = new AvatarTarget(vh.avatarLayout, avatarColor);
        AvatarLoader.AvatarModel model = new AvatarLoader.AvatarModel(user, "S");
        try {
            // Color.parseColor throws IllegalArgumentException for an unrecognized color string,
            // so a bad color skips the Glide request entirely.
            int color = Color.parseColor(avatarColor.toUpperCase());
            // The solid color drawable serves as the immediate image, the placeholder and the
            // error image.
            ColorDrawable drawable = new ColorDrawable(color);
            vh.avatarView.setImageDrawable(drawable);

            // 40dp converted to pixels is used as both the width and the height of the loaded
            // avatar.
            int radius = (int) PixelUtil.convertDpToPixel(40.0f, vh.avatarView.getContext());

            // The loaded image goes to the AvatarTarget over avatarLayout, which was built with
            // the same color string.
            Glide.with(mFragment)
                    .using(new AvatarLoader(mAccountManager))
                    .load(model)
                    .placeholder(drawable)
                    .error(drawable)
                    .override(radius, radius)
                    .into(target);
        } catch (IllegalArgumentException e) {
            // clear the recycled image if use wrong color format
            vh.avatarView.setImageDrawable(null);
        }
    }

    /**
     * Holds a row's views so getView can reuse them through the view tag.
     */
    class ViewHolder {
        @Bind(R.id.avatar_layout) FrameLayout avatarLayout;
        @Bind(R.id.avatar) CircleImageView avatarView;
        @Bind(R.id.initial) TextView initialView;
        @Bind(R.id.name) TextView nameView;
        @Bind(R.id.desc) TextView descView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
