/*
 * Represents one poll choice, keeping a running vote count next to the list of voter ids; addUser
 * and removeUser change both together, so they move in step from whatever count the builder
 * supplied.
 */
package com.zalvono.dschat.data.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VoteChoice {
    private String id;
    private String text;
    private int count;
    private List<Integer> voters;

    public String id() {
        return id;
    }

    public String text() {
        return text;
    }

    public int count() {
        return count;
    }

    public void setVoters(List<Integer> voters) {
        this.voters = voters;
    }

    public List<Integer> voters() {
        return voters;
    }

    /**
     * Does not check for duplicates, so adding the same id twice lists it twice and counts two
     * votes.
     */
    public void addUser(int id) {
        voters.add(id);
        count++;
    }

    public boolean removeUser(int id) {
        // Boxing to Integer selects List.remove(Object), which removes the first matching id by
        // value; without the cast, removeUser(9) on voters [4, 9] would treat 9 as an index.
        boolean removed = voters.remove((Integer)id);
        if (removed) {
            count--;
        }

        return removed;
    }

    public VoteChoice(Builder builder) {
        id = builder.id;
        text = builder.text;
        count = builder.count;
        voters = builder.voters;

        // A missing list becomes an empty one so addUser and removeUser never meet null.
        if (voters == null) {
            voters = new ArrayList<>();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof VoteChoice)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        VoteChoice rhs = (VoteChoice) obj;
        // Voter lists must hold the same ids in the same order to be equal.
        return new EqualsBuilder()
                .append(id, rhs.id)
                .append(text, rhs.text)
                .append(count, rhs.count)
                .append(voters.toArray(), rhs.voters.toArray())
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31)
                .append(id)
                .append(text)
                .append(count)
                .append(voters)
                .toHashCode();
    }

    public static class Builder {
        private String id;
        private String text;
        private int count;
        private List<Integer> voters;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        /**
         * Stores the given list itself, so later addUser and removeUser calls also change the
         * caller's list.
         */
        public Builder userIds(List<Integer> users) {
            this.voters = users;
            return this;
        }

        public VoteChoice build() {
            return new VoteChoice(this);
        }
    }
}
