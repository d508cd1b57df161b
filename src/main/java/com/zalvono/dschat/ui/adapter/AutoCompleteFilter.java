/*
 * Matches a typed query against stored hashtags, users and slash commands, picking the source list
 * by the query's first character. It also holds the last result list for an adapter to read. The
 * setters replace each source list wholesale, and filter shares the instance lock with the three
 * list setters, so a filter run does not see a list mid-replacement. The result list is set and
 * read by the caller separately from filter, which returns a new list each time.
 */
package com.zalvono.dschat.ui.adapter;

import android.text.TextUtils;

import com.zalvono.dschat.data.model.Autocomplete;
import com.zalvono.dschat.data.model.Hashtag;
import com.zalvono.dschat.data.model.SlashCommand;
import com.zalvono.dschat.data.model.User;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteFilter {
    private List<Hashtag> mHashTags = new ArrayList<>();
    private List<SlashCommand> mSlashCommands = new ArrayList<>();
    private List<User> mUsers = new ArrayList<>();
    private List<Autocomplete> mResult = new ArrayList<>();
    /**
     * When true, queries starting with "/" produce no matches.
     */
    private boolean mSlashCommandDisable;

    public AutoCompleteFilter() {
    }

    public synchronized void setHashTags(List<Hashtag> hashtags) {
        mHashTags.clear();
        mHashTags.addAll(hashtags);
    }

    public synchronized void setSlashCommands(List<SlashCommand> slashCommands) {
        mSlashCommands.clear();
        mSlashCommands.addAll(slashCommands);
    }

    public void setSlashCommandDisable(boolean disable) {
        mSlashCommandDisable = disable;
    }

    public synchronized void setUsers(List<User> users) {
        mUsers.clear();
        mUsers.addAll(users);
    }

    /**
     * Returns the live list rather than a copy, so later setResult or clearResult calls change
     * what a caller already holds.
     */
    public List<Autocomplete> getResult() {
        return mResult;
    }

    public void clearResult() {
        mResult.clear();
    }

    /**
     * Clears first so the stored result is exactly the given list, even when it is empty.
     */
    public void setResult(List<Autocomplete> result) {
        mResult.clear();
        mResult.addAll(result);
    }

    public int getSize() {
        return mResult.size();
    }

    public synchronized List<Autocomplete> filter(String query) {
        List<Autocomplete> filterResults = new ArrayList<>();

        if (TextUtils.isEmpty(query)) {
            return filterResults;
        }

        String queryLowerCase = query.substring(1).toLowerCase();
        if (query.startsWith("#")) { // hashtags
            for (Hashtag hashtag : mHashTags) {
                if (hashtag.hashtag().toLowerCase().contains(queryLowerCase)) {
                    filterResults.add(hashtag);
                }
            }
        } else if (query.startsWith("@")) { // users
            for (User user : mUsers) {
                String username = user.username().toLowerCase();
                String nickname = user.nickname().toLowerCase();
                // A user matches on either username or nickname; an empty field is never counted
                // as a match.
                if ((!TextUtils.isEmpty(username) && username.contains(queryLowerCase)) ||
                        (!TextUtils.isEmpty(nickname) && nickname.contains(queryLowerCase))) {
                    filterResults.add(user);
                }
            }
        } else if (query.startsWith("/") && !mSlashCommandDisable) {
            for (SlashCommand slashCommand : mSlashCommands) {
                if (slashCommand.getCmd().toLowerCase().contains(queryLowerCase)) {
                    filterResults.add(slashCommand);
                }
            }
        }

        return filterResults;
    }
}
