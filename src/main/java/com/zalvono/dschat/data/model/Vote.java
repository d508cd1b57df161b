/*
 * Holds one poll: its title, its choices with per-choice voter lists, its options and its state
 * string. The Builder turns server VoteChoiceVo and VoteOptionsVo objects into model objects, and
 * voteFor and unVotefor then change the choices in place, with the options' multiple flag deciding
 * whether an earlier vote is cleared first.
 */
package com.zalvono.dschat.data.model;

import com.zalvono.dschat.data.vo.chat.VoteChoiceVo;
import com.zalvono.dschat.data.vo.chat.VoteVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Vote {
    public static final String STATE_OPEN = "open";
    public static final String STATE_CLOSED = "close";
    public static final String STATE_DELETED = "delete";

    private String title;
    private List<VoteChoice> voteChoices;
    private VoteOptions options;
    private String state;

    public String title() {
        return title;
    }

    public List<VoteChoice> voteChoices() {
        return voteChoices;
    }

    public VoteOptions options() {
        return options;
    }

    public String state() {
        return state;
    }

    /**
     * These checks compare the exact strings open, close and delete; any other state makes all
     * three false.
     */
    public boolean isOpen() {
        return STATE_OPEN.equals(state);
    }

    public boolean isClose() {
        return STATE_CLOSED.equals(state);
    }

    public boolean isDelete() {
        return STATE_DELETED.equals(state);
    }

    /**
     * Returns the highest choice count, or 0 when there are no choices; counts 3, 7 and 2 give 7.
     */
    public int getMaxVoteCount() {
        int maxVoteCount = 0;

        for (VoteChoice voteChoice : voteChoices) {
            if (voteChoice.count() > maxVoteCount) {
                maxVoteCount = voteChoice.count();
            }
        }

        return maxVoteCount;
    }

    /**
     * pos indexes voteChoices, and an out-of-range pos throws from the first get before any vote
     * is removed. In a single-choice poll where user 5 voted choice 1, voteFor(5, 2) removes 5
     * from choice 1, lowering its count, then adds 5 to choice 2.
     */
    public void voteFor(int userId, int pos) {
        VoteChoice voteChoice = voteChoices.get(pos);

        // not a multi choice, remove previous first
        if (!options.isMultiple()) {
            // Stops at the first choice the user is removed from, relying on a single-choice voter
            // being listed on at most one choice.
            for (int i = 0; i < voteChoices.size(); i++) {
                if (unVotefor(userId, i)) {
                    break;
                }
            }
        } else {
            // Re-voting the same choice keeps a single vote for this user.
            unVotefor(userId, pos);
        }

        voteChoice.addUser(userId);
    }

    /**
     * Returns whether the user was listed on that choice; the count drops only then.
     */
    public boolean unVotefor(int userId, int pos) {
        VoteChoice voteChoice = voteChoices.get(pos);

        return voteChoice.removeUser(userId);
    }

    public Vote(Builder builder) {
        title = builder.title;
        voteChoices = builder.voteChoices;
        options = builder.options;
        state = builder.state;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Vote)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        Vote rhs = (Vote) obj;
        // Choices are compared as arrays, element by element and in order.
        return new EqualsBuilder()
                .append(title, rhs.title)
                .append(voteChoices.toArray(), rhs.voteChoices.toArray())
                .append(options, rhs.options)
                .append(state, rhs.state)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31)
                .append(title)
                .append(voteChoices)
                .append(options)
                .append(state)
                .toHashCode();
    }

    public static class Builder {
        private String title;
        private List<VoteChoice> voteChoices;
        private VoteOptions options;
        private String state;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder state(String state) {
            this.state = state;
            return this;
        }

        public Builder voteChoices(List<VoteChoiceVo> list) {
            // Always installs a new list, so a null input gives an empty list rather than null.
            // Each choice takes its count from the vo but starts with no voters, so unVotefor only
            // finds ids added later through voteFor.
            voteChoices = new ArrayList<>();
            if (list == null) {
                return this;
            }

            for (VoteChoiceVo vo : list) {
                VoteChoice vc = new VoteChoice.Builder()
                        .id(vo.id)
                        .text(vo.text)
                        .count(vo.count)
                        .build();
                voteChoices.add(vc);
            }

            return this;
        }

        public Builder voteOptions(VoteVo.VoteOptionsVo vo) {
            // vo must be non-null; each flag and the expireAt value are copied as they are.
            options = new VoteOptions.Builder()
                    .addOption(vo.addOption)
                    .anonymous(vo.anonymous)
                    .expireAt(vo.expireAt)
                    .multiple(vo.multiple)
                    .build();

            return this;
        }

        public Vote build() {
            return new Vote(this);
        }
    }
}
