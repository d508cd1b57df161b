/*
 * Holds the filters of a message search: channel, sender and mention ids, has tags, a time range,
 * a keyword, hashtags and file types. It is built through Builder and passed between Android
 * components as a Parcelable. channels, users, mentionUsers and swiped are extra state set
 * afterwards through setters; none of them is part of the builder, the parcel, equals or hashCode.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.zalvono.dschat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Simple query for search message.
 */

public class Query implements Parcelable {

    /**
     * Matches the Builder defaults field for field, so new Builder().build() equals EMPTY. List
     * equality compares contents, so a parceled copy holding empty ArrayLists also equals it.
     */
    public static final Query EMPTY = new Builder()
            .inChannels(Collections.emptyList())
            .fromUsers(Collections.emptyList())
            .has(Collections.emptyList())
            .after(0)
            .before(0)
            .keyword("")
            .hashtags(Collections.emptyList())
            .mentions(Collections.emptyList())
            .filetypes(Collections.emptyList())
            .build();

    public List<Integer> inChannels;
    /**
     * Resolved Channel objects, set only through channels(). They stay null until then and are
     * dropped by parceling and by newBuilder.
     */
    public List<Channel> channels;

    public List<Integer> fromUsers;
    /**
     * Resolved User objects for the sender filter; like channels they are neither parceled nor
     * compared.
     */
    public List<User> users;

    public List<String> has;

    /**
     * Both default to 0 and are passed through unchanged; this class gives no meaning to them or
     * to their order.
     */
    public long after;
    public long before;

    public String keyword;

    public List<String> hashtags;

    public List<Integer> mentions;
    /**
     * Set only through mention(); like the other resolved lists it is not parceled or compared.
     */
    public List<User> mentionUsers;

    public List<String> filetypes;

    /**
     * UI flag only; it is not parceled, copied by newBuilder or compared, so a rebuilt or
     * unparceled query starts false.
     */
    private boolean swiped;

    /**
     * Copies only the filter fields. The resolved object lists stay null and swiped stays false.
     */
    private Query(Builder builder) {
        inChannels = builder.inChannels;
        fromUsers = builder.fromUsers;
        has = builder.has;
        after = builder.after;
        before = builder.before;
        keyword = builder.keyword;
        hashtags = builder.hashtags;
        mentions = builder.mentions;
        filetypes = builder.filetypes;
    }

    public void channels(List<Channel> channels) {
        this.channels = channels;
    }

    public void users(List<User> users) {
        this.users = users;
    }

    public void mention(List<User> mentionUsers) {
        this.mentionUsers = mentionUsers;
    }

    public void swiped(boolean swiped) {
        this.swiped = swiped;
    }

    public boolean swiped() {
        return swiped;
    }

    public static class Builder {
        /**
         * Defaults are empty lists and an empty keyword, but the setters store whatever they are
         * given, null included, without copying.
         */
        private List<Integer> inChannels = Collections.emptyList();
        private List<Integer> fromUsers = Collections.emptyList();
        private List<String> has = Collections.emptyList();
        private long after;
        private long before;
        private String keyword = "";
        private List<String> hashtags = Collections.emptyList();
        private List<Integer> mentions = Collections.emptyList();
        private List<String> filetypes = Collections.emptyList();

        public Builder inChannels(List<Integer> inChannels) {
            this.inChannels = inChannels;
            return this;
        }

        public Builder fromUsers(List<Integer> fromUsers) {
            this.fromUsers = fromUsers;
            return this;
        }

        public Builder has(List<String> has) {
            this.has = has;
            return this;
        }

        public Builder after(long after) {
            this.after = after;
            return this;
        }

        public Builder before(long before) {
            this.before = before;
            return this;
        }

        public Builder keyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public Builder hashtags(List<String> hashtags) {
            this.hashtags = hashtags;
            return this;
        }

        public Builder mentions(List<Integer> mentions) {
            this.mentions = mentions;
            return this;
        }

        public Builder filetypes(List<String> filetypes) {
            this.filetypes = filetypes;
            return this;
        }

        public Query build() {
            return new Query(this);
        }
    }

    public static final Parcelable.Creator<Query> CREATOR = new Parcelable.Creator<Query>() {
        @Override
        public Query createFromParcel(Parcel in) {
            return new Query(in);
        }

        @Override
        public Query[] newArray(int size) {
            return new Query[size];
        }
    };

    /**
     * Copies only the filter fields, sharing the same list references; resolved objects and swiped
     * are not carried over.
     */
    public Builder newBuilder() {
        return new Builder()
                .inChannels(inChannels)
                .fromUsers(fromUsers)
                .has(has)
                .after(after)
                .before(before)
                .keyword(keyword)
                .hashtags(hashtags)
                .mentions(mentions)
                .filetypes(filetypes);
    }

    /**
     * Must read in exactly the order writeToParcel writes. Each readList target is a fresh
     * ArrayList, so inChannels, fromUsers, has and mentions are non-null after unparceling;
     * elements are read with a null class loader.
     */
    private Query(Parcel in) {
        inChannels = new ArrayList<>();
        in.readList(inChannels, null);
        fromUsers = new ArrayList<>();
        in.readList(fromUsers, null);
        has = new ArrayList<>();
        in.readList(has, null);
        after = in.readLong();
        before = in.readLong();
        keyword = in.readString();
        hashtags = in.createStringArrayList();
        mentions = new ArrayList<>();
        in.readList(mentions, null);
        filetypes = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here is the order the Parcel constructor reads: three lists, after,
        // before, keyword, hashtags, mentions, filetypes.
        dest.writeList(inChannels);
        dest.writeList(fromUsers);
        dest.writeList(has);
        dest.writeLong(after);
        dest.writeLong(before);
        dest.writeString(keyword);
        dest.writeStringList(hashtags);
        dest.writeList(mentions);
        dest.writeStringList(filetypes);
    }

    /**
     * Compares the nine filter fields by value, so lists of different implementations with the
     * same elements in the same order are equal.
     */
    @Override
    public boolean equals(Object o) {
        if ((o == null) || !(o instanceof Query)) {
            return false;
        } else if (o == this) {
            return true;
        } else {
            Query other = (Query) o;
            return new EqualsBuilder()
                    .append(inChannels, other.inChannels)
                    .append(fromUsers, other.fromUsers)
                    .append(has, other.has)
                    .append(after, other.after)
                    .append(before, other.before)
                    .append(keyword, other.keyword)
                    .append(hashtags, other.hashtags)
                    .append(mentions, other.mentions)
                    .append(filetypes, other.filetypes)
                    .isEquals();
        }
    }

    /**
     * Uses the same nine fields as equals, so equal queries hash alike and can serve as map keys.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31)
                .append(inChannels)
                .append(fromUsers)
                .append(has)
                .append(after)
                .append(before)
                .append(keyword)
                .append(hashtags)
                .append(mentions)
                .append(filetypes)
                .toHashCode();
    }
}
