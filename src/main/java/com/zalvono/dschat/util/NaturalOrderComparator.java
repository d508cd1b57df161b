/*
 * Orders drawer entries for a list. Entries first go by view-type number. Two channels with the
 * same view type go by a case-insensitive natural order of display names, where digit runs compare
 * by value. compare can fold unread channel and unread bot types into their read counterparts, so
 * unread state does not move an entry, and it puts channels with unread mentions ahead of the
 * DRAWER_UNREAD_HD entry. compareRight is used only by the name loop, once both names sit on a
 * digit.
 */
package com.zalvono.dschat.util;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Drawer;

import java.util.Comparator;

public class NaturalOrderComparator implements Comparator<Drawer> {
    /**
     * When false, compare remaps unread view types before comparing; the no-argument constructor
     * leaves it true.
     */
    private boolean mSortUnread = true;
    public NaturalOrderComparator(boolean sortUnread) {
        this.mSortUnread = sortUnread;
    }
    public NaturalOrderComparator() {
        this(true);
    }

    /**
     * Compares the digit runs at the start of a and b: the longer run wins, and for equal lengths
     * the first differing digit decides through bias. For "12x" against "9y", '1' < '9' sets bias
     * -1, then 'y' ends b's run while '2' continues, so it returns 1 (12 > 9). For "45" against
     * "47", bias becomes -1 and both runs end together, giving -1.
     */
    private int compareRight(String a, String b) {
        int bias = 0;
        int ia = 0;
        int ib = 0;

        // The longest run of digits wins.  That aside, the greatest
        // value wins, but we can't know that it will until we've scanned
        // both numbers to know that they have the same magnitude, so we
        // remember it in BIAS.
        for (; ; ia++, ib++) {
            char ca = charAt(a, ia);
            char cb = charAt(b, ib);

            if (!Character.isDigit(ca) && !Character.isDigit(cb)) {
                return bias;
            } else if (!Character.isDigit(ca)) {
                return -1;
            } else if (!Character.isDigit(cb)) {
                return 1;
            } else if (ca < cb) {
                if (bias == 0) {
                    bias = -1;
                }
            } else if (ca > cb) {
                if (bias == 0)
                    bias = 1;
            } else if (ca == 0 && cb == 0) {
                return bias;
            }
        }
    }

    public int compare(Drawer lhs, Drawer rhs) {
        int result;
        int lhsViewType = lhs.viewType();
        int rhsViewType = rhs.viewType();

        // Without unread sorting, an unread channel takes the slot of a starred or plain channel,
        // and an unread bot the slot of a starred or bot entry; the casts expect these view types
        // only from Channel objects.
        if (!mSortUnread) {
            if (lhsViewType == Drawer.DRAWER_UNREAD_CHANNEL) {
                Channel lhsChannel = (Channel) lhs;
                if (lhsChannel.isStar()) {
                    lhsViewType = Drawer.DRAWER_FAVORITE;
                } else {
                    lhsViewType = Drawer.DRAWER_CHANNEL;
                }
            }

            if (lhsViewType == Drawer.DRAWER_UNREAD_SYNOBOT) {
                Channel lhsChannel = (Channel) lhs;
                if (lhsChannel.isStar()) {
                    lhsViewType = Drawer.DRAWER_FAVORITE;
                } else {
                    lhsViewType = Drawer.DRAWER_SYNOBOT;
                }
            }

            if (rhsViewType == Drawer.DRAWER_UNREAD_CHANNEL) {
                Channel rhsChannel = (Channel) rhs;
                if (rhsChannel.isStar()) {
                    rhsViewType = Drawer.DRAWER_FAVORITE;
                } else {
                    rhsViewType = Drawer.DRAWER_CHANNEL;
                }
            }

            if (rhsViewType == Drawer.DRAWER_UNREAD_SYNOBOT) {
                Channel rhsChannel = (Channel) rhs;
                if (rhsChannel.isStar()) {
                    rhsViewType = Drawer.DRAWER_FAVORITE;
                } else {
                    rhsViewType = Drawer.DRAWER_SYNOBOT;
                }
            }
        }

        // put mentions before unread channels
        if (lhsViewType == Drawer.DRAWER_UNREAD_HD && rhs instanceof Channel) {
            Channel rhsChannel = (Channel) rhs;
            // Returning 1 places the 102 item after any channel that has mentions.
            if (rhsChannel.totalUnreadMention() > 0) {
                return 1;
            }
        }
        // Mirrors the check above, so a channel with mentions goes before the DRAWER_UNREAD_HD
        // entry whichever side it is on.
        if (rhsViewType == Drawer.DRAWER_UNREAD_HD && lhs instanceof Channel) {
            Channel lhsChannel = (Channel) lhs;
            if (lhsChannel.totalUnreadMention() > 0) {
                return -1;
            }
        }
        // Tie-breaks apply only when both are channels of the same (possibly remapped) view type;
        // a channel of type "synobot" goes first, then encryption, then name.
        if (lhsViewType == rhsViewType && (lhs instanceof Channel) && (rhs instanceof Channel)) {
            Channel lhsCh = (Channel) lhs;
            Channel rhsCh = (Channel) rhs;
            // put chatbot at the top of drawer
            if ("synobot".equals(lhsCh.type())) {
                return -1;
            } else if ("synobot".equals(rhsCh.type())) {
                return 1;
            }
            // Names are compared lowercased, so "Alpha" and "alpha" tie unless other characters
            // differ.
            if (lhsCh.encrypted() == rhsCh.encrypted()) {
                String a = lhsCh.displayName().toLowerCase();
                String b = rhsCh.displayName().toLowerCase();
                int ia = 0;
                int ib = 0;
                char ca, cb;
                int result2;

                // Walks both names in step; charAt gives 0 past the end, which marks the end of
                // each name.
                for (; ; ) {
                    ca = charAt(a, ia);
                    cb = charAt(b, ib);

                    // skip over leading spaces
                    while (Character.isSpaceChar(ca)) {
                        ca = charAt(a, ++ia);
                    }

                    // Spaces are skipped at every step, not only at the start, so "a b" and "ab"
                    // compare equal.
                    while (Character.isSpaceChar(cb)) {
                        cb = charAt(b, ++ib);
                    }

                    // process run of digits
                    if (Character.isDigit(ca) && Character.isDigit(cb)) {
                        // For "room 9" against "room 10", compareRight("9", "10") returns -1
                        // because the shorter run loses. Equal-valued runs fall through and
                        // advance one character at a time.
                        if ((result2 = compareRight(a.substring(ia), b.substring(ib))) != 0)
                            return result2;
                    }

                    if (ca == 0 && cb == 0) {
                        // The strings compare the same.
                        return 0;
                    }

                    // Raw char comparison, and the 0 end marker is lowest, so "abc" sorts before
                    // "abcd".
                    if (ca < cb) {
                        return -1;
                    } else if (ca > cb) {
                        return +1;
                    }

                    ++ia;
                    ++ib;
                }
            } else {
                // put encrypted channels before public channels
                result = lhsCh.encrypted() ? -1 : 1;
            }
        } else {
            // Difference of the view-type constants, so lower type numbers come first.
            result = lhsViewType - rhsViewType;
        }
        return result;
    }

    private static char charAt(String s, int i) {
        if (i >= s.length()) {
            return 0;
        } else {
            return s.charAt(i);
        }
    }
}
