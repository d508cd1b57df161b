package com.zalvono.dschat.data.model;

import android.text.TextUtils;

import com.zalvono.dschat.util.ChatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import rx.Observable;
import rx.functions.Func1;

/**
 * A conversation seen from the user identified by myUserId.
 */
public class Conversation implements Anonymous {

    private final int myUserId;

    private final List<User> users;

    private boolean mIsDisabled = false;
    private boolean mIsEncrypted = false;
    private List<User> mDisabledUsers;

    /**
     * Disabled users never include myUserId. The conversation counts as disabled only when another
     * user is disabled and there are exactly two users: with three users and one of them disabled,
     * that user is listed but isDisabled() stays false.
     */
    private Conversation(Builder builder) {
        myUserId = builder.myUserId;
        users = builder.users;
        mIsEncrypted = builder.mIsEncrypted;
        mDisabledUsers = new ArrayList<>();
        if (users() != null) {
            for (User user : users()) {
                if (user.userId() != myUserId() && user.isDisabled()) {
                    mDisabledUsers.add(user);
                    mIsDisabled = users().size() == 2;
                }
            }
        }
    }

    public int myUserId() { return myUserId; }

    public List<User> users() { return users; }

    public List<User> getDisabledUsers() { return mDisabledUsers; }

    public boolean isDisabled() { return mIsDisabled; }

    public boolean isEncrypted() { return mIsEncrypted; }

    @Override
    public String toString() {
        // Sorts users() in place, so the builder's list is reordered. The own user goes last, and
        // the others are ordered by nickname, or by username when the nickname is empty, ignoring
        // case.
        Collections.sort(users(), new Comparator<User>() {
            @Override public int compare(User lhs, User rhs) {
                int compare;
                if (rhs.userId() == myUserId()) {
                    compare = -1;
                } else if (lhs.userId() == myUserId()) {
                    compare = 1;
                } else {
                    String lhsName = lhs.nickname();
                    if (TextUtils.isEmpty(lhsName)) {
                        lhsName = lhs.username();
                    }
                    String rhsName = rhs.nickname();
                    if (TextUtils.isEmpty(rhsName)) {
                        rhsName = rhs.username();
                    }
                    compare = lhsName.compareToIgnoreCase(rhsName);
                }
                return compare;
            }
        });

        // Joins the display names with ", ". An empty user list yields an empty string.
        return Observable.from(users())
                .map(new Func1<User, String>() {
                    @Override
                    public String call(User user) {
                        return ChatUtil.displayUserName(user);
                    }
                })
                .toList()
                .map(new Func1<List<String>, String>() {
                    @Override
                    public String call(List<String> usernames) {
                        return TextUtils.join(", ", usernames);
                    }
                })
                .toBlocking()
                .firstOrDefault("");
    }

    /**
     * Equality uses the users list, and the encryption flag only when this conversation is
     * disabled. hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if ((o != null) && (o instanceof Conversation)) {
            if (o == this) {
                isEqual = true;
            } else {
                Conversation c = (Conversation) o;
                EqualsBuilder eqBuilder = new EqualsBuilder()
                        .append(this.users, c.users);
                if (mIsDisabled) {
                    eqBuilder.append(this.mIsEncrypted, c.mIsEncrypted);
                }
                isEqual = eqBuilder.isEquals();
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashBuilder = new HashCodeBuilder(17, 31).append(this.users);
        if (mIsDisabled) {
            hashBuilder.append(this.mIsEncrypted);
        }
        return hashBuilder.toHashCode();
    }

    public static class Builder {

        private int myUserId;
        private List<User> users;
        private boolean mIsEncrypted = false;

        public Builder myUserId(int myUserId) {
            this.myUserId = myUserId;
            return this;
        }

        public Builder users(List<User> users) {
            this.users = users;
            return this;
        }

        public Builder isEncrypted(boolean isEncrypted) {
            mIsEncrypted = isEncrypted;
            return this;
        }

        public Conversation build() {
            return new Conversation(this);
        }
    }
}
