/*
 * Drives the tools on a post in a channel through the app's own fragments, starting from a main
 * activity that a fresh login returns: forwarding, reminders, scheduled posts, votes, read status,
 * file sharing, image paging and links. Each test opens a channel the way the drawer does. It then
 * waits until the left pane's adapter holds that channel's posts and ends with an expected
 * message, because loading finishes later. Helpers locate dialogs, rows and text by walking view
 * trees and child fragment managers. Actions are done by clicking views or calling menu items and
 * click handlers directly, so they run the same handlers a user's tap would.
 */
package com.zalvono.dschat.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.zalvono.dschat.AppTestBase;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.VoteChoice;
import com.zalvono.dschat.ui.activity.MainActivity;
import com.zalvono.dschat.widget.SyURLSpan;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs on a post in an open channel: forward, reminder, schedule, vote, read status, files, links. */
public class PostToolsTest extends AppTestBase {
    /**
     * The activity from the login. Every helper reads fragments from its support fragment manager,
     * so it must be set before any test body runs.
     */
    private MainActivity main;

    /**
     * Runs before each test, so each test starts from its own login with the same credentials.
     */
    @Before
    public void logIn() {
        main = login("alice", "alice");
    }

    /** Opens the channel as the drawer does and waits until its posts are shown. */
    private ChannelFragment open(int channelId, String lastMessage) {
        // Selecting the channel only starts the switch. The fragment can be used only after shows
        // has seen its posts loaded.
        main.onSelectChannel(channelId);
        return shows(channelId, lastMessage);
    }

    /** Waits until the left pane shows the channel with the given last message. */
    private ChannelFragment shows(final int channelId, final String lastMessage) {
        // The condition looks up the left container again on each check, because the fragment
        // there can be replaced while the channel loads. A fragment whose adapter is still null
        // counts as not ready.
        waitFor("channel " + channelId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.left_container);
                if (!(f instanceof ChannelFragment) || ((ChannelFragment) f).mAdapter == null) return false;
                List<Post> ps = ((ChannelFragment) f).mAdapter.getPosts();
                // Both checks are needed. Channels 10 and 11 can both end with WELCOME, so
                // matching only the last message could accept the previous channel. Matching only
                // the id could pass before any post arrives. The empty check comes first, so the
                // last index is never -1.
                return ((ChannelFragment) f).mAdapter.getChannelId() == channelId && !ps.isEmpty()
                        && lastMessage.equals(ps.get(ps.size() - 1).message());
            }
        });
        // The condition did not keep the fragment, so it is read once more after the wait passes.
        return (ChannelFragment) main.getSupportFragmentManager().findFragmentById(R.id.left_container);
    }

    /**
     * Assumes the adapter holds at least one post. Callers use it only after open or shows has
     * seen a non-empty list.
     */
    private static Post last(ChannelFragment f) {
        List<Post> ps = f.mAdapter.getPosts();
        return ps.get(ps.size() - 1);
    }

    /**
     * The expected last message of channels 10 and 11 once opened. Both open and shows compare a
     * post's message to it exactly.
     */
    private static final String WELCOME = "Welcome to #general, @u:2!";

    @Test
    public void forwardsAPostToAnotherChannel() {
        ChannelFragment general = open(10, WELCOME);
        general.onForward(last(general));
        // The forward dialog is a child of the channel fragment, so it is looked up in the
        // channel's child fragment manager.
        final TabForwardFragment tab = shown(general.getChildFragmentManager(), TabForwardFragment.class);
        pick(tab, 0, "random");
        // Calls the toolbar menu item directly, running the same handler that tapping the forward
        // button would.
        tab.mToolbar.getMenu().performIdentifierAction(R.id.forward, 0);
        // one target: the app jumps to it, where the forwarded copy shows
        shows(11, WELCOME);
    }

    @Test
    public void forwardsToAChannelAndToAPersonWithoutAConversation() {
        final ChannelFragment general = open(10, WELCOME);
        general.onForward(last(general));
        TabForwardFragment tab = shown(general.getChildFragmentManager(), TabForwardFragment.class);
        pick(tab, 0, "random");
        // Page 1 holds conversations and people. This person has no conversation yet, so
        // forwarding has to create one.
        pick(tab, 1, "Bob");
        tab.mToolbar.getMenu().performIdentifierAction(R.id.forward, 0);
        // two targets: the channel stays open and tells that the post went out
        waitFor("the forwarded banner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return general.mJobDoneView.getVisibility() == View.VISIBLE
                        && general.getString(R.string.toast_msg_forwarded).contentEquals(general.mJobTextView.getText());
            }
        });
        // Finds the conversation the forward created: an anonymous channel with exactly two
        // members, one of them member 3. If several match, the last one listed wins, and 0 means
        // none was found.
        int withBob = 0;
        for (Channel c : general.mAccountManager.fetchChannels().toBlocking().first())
            if ("anonymous".equals(c.type()) && c.members().contains(3) && c.members().size() == 2) withBob = c.channelId();
        assertTrue("a conversation with bob", withBob > 0);
        // Opening both targets afterwards checks that each one now ends with the forwarded welcome
        // text.
        open(11, WELCOME);
        open(withBob, WELCOME);
    }

    @Test
    public void forwardDialogListsTheMembersOfAConversationOfThreeFromItsRowAndItsChip() {
        ChannelFragment general = open(10, WELCOME);
        AccountManager am = general.mAccountManager;
        // Creates a conversation of members 1, 2 and 3, and the channel list is fetched again
        // before the forward dialog opens.
        int group = am.initiateAnonymous(am.queryMembers(Arrays.asList(1, 2, 3)).toBlocking().first(), false).toBlocking().first();
        am.fetchChannels().toBlocking().first();
        general.onForward(last(general));
        TabForwardFragment tab = shown(general.getChildFragmentManager(), TabForwardFragment.class);
        // Switches to the conversations tab, whose fragment is the pager's second child at index
        // 1.
        tab.mViewPager.setCurrentItem(1);
        ForwardConversationsFragment people = (ForwardConversationsFragment) tab.getChildFragmentManager().getFragments().get(1);
        RecyclerView list = people.mRecyclerView;
        // A one-element array lets the lambda store the row, because captured locals must be
        // effectively final.
        View[] row = new View[1];
        // the conversation's row is the one that shows its member count
        waitFor("the conversation of three", () -> {
            // Scans every bound child on each check. If several rows show 3, the last one wins.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView number = list.getChildAt(i).findViewById(R.id.number);
                if (number.getVisibility() == View.VISIBLE && "3".contentEquals(number.getText())) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        // Tapping the row's container is expected to open the member list as a child of the
        // conversations fragment.
        row[0].findViewById(R.id.container).performClick();
        shown(people.getChildFragmentManager(), SimpleMemberFragment.class);
        // as ticking it in the conversations tab does
        tab.onAddChannel(am.queryChannel(group).toBlocking().first());
        // idle is called so the chip row for the added channel can be bound before child 0 is
        // read.
        idle();
        // The chip of the first selected target opens the same member list, this time in the
        // dialog's own child manager.
        tab.mRecyclerView.getChildAt(0).findViewById(R.id.chip).performClick();
        shown(tab.getChildFragmentManager(), SimpleMemberFragment.class);
    }

    /** Ticks the row with the name in the forward dialog's tab (0 channels, 1 conversations and people). */
    private static void pick(TabForwardFragment tab, int page, final String name) {
        // The page's fragment is looked up by the same index as the page, so this assumes
        // fragments are added in page order.
        tab.mViewPager.setCurrentItem(page);
        final RecyclerView list = tab.getChildFragmentManager().getFragments().get(page).getView().findViewById(R.id.recycler_view);
        waitFor(name + " in tab " + page, new Callable<Boolean>() {
            // A scroll position kept across checks of this condition. It only grows.
            int at;

            @Override
            public Boolean call() {
                if (row(list, name) != null) return true;
                int n = list.getAdapter().getItemCount();
                // row searches only bound children, so each miss scrolls one position further. The
                // modulo wraps back to the top: with 5 items the positions go 0, 1, 2, 3, 4, 0.
                // With an empty adapter nothing scrolls and the check just fails.
                if (n > 0) list.scrollToPosition(at++ % n); // scrolls down the list as the user would
                return false;
            }
        });
        ((CheckBox) row(list, name).findViewById(R.id.check)).performClick();
    }

    @Test
    public void remindsOfAPostAndListsIt() {
        ChannelFragment general = open(10, WELCOME);
        remind(general);
        // The list is expected to show the post's text without the trailing mention. find matches
        // by contains, so this prefix of WELCOME is enough.
        viewFromBanner(general, ReminderFragment.class, "Welcome to #general");
    }

    @Test
    public void tapOnAReminderEditsItAndItsOptionButtonShowsEditAndDelete() {
        ChannelFragment general = open(10, WELCOME);
        remind(general);
        ReminderFragment list = viewFromBanner(general, ReminderFragment.class, "Welcome to #general");
        // Takes the first bound row, expecting the reminder just created to be the only one.
        View row = list.mRecyclerView.getChildAt(0);
        row.findViewById(R.id.card_view).performClick();
        shown(list.getChildFragmentManager(), CreateReminderFragment.class);
        // The option button's popup is checked after the card tap has already opened the edit
        // dialog.
        View sheet = popupOf(row.findViewById(R.id.option));
        assertTrue(hasText(sheet, app.getString(R.string.edit)) && hasText(sheet, app.getString(R.string.delete)));
    }

    @Test
    public void deletesAReminder() {
        final ChannelFragment general = open(10, WELCOME);
        // The post id is captured before the reminder is set, because the final check reads the
        // reminder of this exact post.
        final long postId = last(general).postId();
        remind(general);
        // Waiting for the banner makes sure the first save has finished before the dialog is
        // opened again.
        waitFor("the reminder-created banner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return general.mJobDoneView.getVisibility() == View.VISIBLE;
            }
        });
        // the dialog opened again knows the reminder and offers to delete it
        final CreateReminderFragment edit = remindDialog(general);
        assertEquals(general.getString(R.string.title_edit_reminder), edit.mTitleTextView.getText().toString());
        // Delete is the dialog's neutral button.
        Button delete = ((AlertDialog) edit.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmation is the latest dialog. Waiting until the edit fragment is no longer
        // added keeps the final read from racing the delete.
        waitFor("the dialog to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !edit.isAdded();
            }
        });
        // 0 is the value expected for a post that has no reminder.
        assertEquals(0L, (long) general.mAccountManager.getReminder(postId).toBlocking().first());
    }

    /** Opens the reminder dialog on the channel's last post and waits until it shows the reminder's time. */
    private static CreateReminderFragment remindDialog(ChannelFragment channel) {
        channel.onSetReminder(last(channel));
        final CreateReminderFragment create = shown(channel.getChildFragmentManager(), CreateReminderFragment.class);
        waitFor("the reminder's current time", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isAdded and the null check keep the wait from reading the title before the
                // dialog has bound its views.
                return create.isAdded() && create.mTitleTextView != null && create.mTitleTextView.getVisibility() == View.VISIBLE;
            }
        });
        return create;
    }

    /** Sets a reminder on the channel's last post with the dialog's first choice (in 10 minutes). */
    private static void remind(ChannelFragment channel) {
        ((AlertDialog) remindDialog(channel).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void schedulesAPostAndListsIt() {
        // schedule itself checks that the text appears in the list opened from the banner.
        schedule(open(10, WELCOME), "lunch at noon");
    }

    @Test
    public void deletesAScheduledPostFromTheList() {
        ChannelFragment general = open(10, WELCOME);
        final SchedulePostFragment list = schedule(general, "lunch at noon");
        // the row's action sheet "delete"
        list.onDeleteSchedulePost(general.mAccountManager.listSchedulePost(10).toBlocking().first().get(0).cronjobId());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirm dialog is accepted, the adapter must be empty and no shown view may
        // still hold the text.
        waitFor("the row to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.mAdapter.getItemCount() == 0 && !hasText(list.getView(), "lunch at noon");
            }
        });
    }

    @Test
    public void keepsTheTextOfAScheduleThatFails() {
        ChannelFragment general = open(10, WELCOME);
        // The composer's schedule button opens the create dialog as a child of the channel.
        general.mScheduleSendView.performClick();
        CreateSchedulePostFragment create = shown(general.getChildFragmentManager(), CreateSchedulePostFragment.class);
        // Stopping the server before submitting makes the save fail with the network error.
        server.stop();
        create.mMessageView.setText("lunch at noon");
        create.mToolbar.getMenu().performIdentifierAction(R.id.done, 0);
        // The latest dialog's text must equal the network error string exactly.
        waitFor("the error", () -> app.getString(R.string.error_network_not_available).equals(dialogText()));
        // After the failure, the typed message must still be in the field.
        assertEquals("lunch at noon", create.mMessageView.getText().toString());
    }

    @Test
    public void tapOnAScheduledPostOpensItForEditing() {
        SchedulePostFragment list = schedule(open(10, WELCOME), "lunch at noon");
        // A card tap is expected to open the editor as a child of the list fragment, filled with
        // the stored message.
        list.mRecyclerView.getChildAt(0).findViewById(R.id.card_view).performClick();
        CreateSchedulePostFragment edit = shown(list.getChildFragmentManager(), CreateSchedulePostFragment.class);
        assertEquals("lunch at noon", edit.mMessageView.getText().toString());
    }

    @Test
    public void optionButtonOfAScheduledPostShowsEditAndDelete() {
        SchedulePostFragment list = schedule(open(10, WELCOME), "lunch at noon");
        View sheet = popupOf(list.mRecyclerView.getChildAt(0).findViewById(R.id.option));
        assertTrue(hasText(sheet, app.getString(R.string.edit)) && hasText(sheet, app.getString(R.string.delete)));
    }

    /** Schedules the text from the composer's schedule button and returns the scheduled-posts list opened from the banner. */
    private SchedulePostFragment schedule(ChannelFragment channel, String text) {
        channel.mScheduleSendView.performClick();
        CreateSchedulePostFragment create = shown(channel.getChildFragmentManager(), CreateSchedulePostFragment.class);
        create.mMessageView.setText(text);
        // The done item submits. The list returned is the SchedulePostFragment in the right panel
        // whose view shows the text.
        create.mToolbar.getMenu().performIdentifierAction(R.id.done, 0);
        return viewFromBanner(channel, SchedulePostFragment.class, text);
    }

    @Test
    public void createsAVoteAndVotes() {
        final ChannelFragment general = open(10, WELCOME);
        // Creates the vote without a deadline.
        createVote(general, false);
        // Once the last message reads Lunch?, the vote post sits at index 1, after the welcome at
        // index 0.
        general.onShowVote(shows(10, "Lunch?").mAdapter.getPosts().get(1));
        final VoteFragment vote = shown(general.getChildFragmentManager(), VoteFragment.class);
        waitFor("Soup among the choices", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(vote.mRecyclerView, "Soup") != null;
            }
        });
        // Ticking the Soup box casts the vote.
        row(vote.mRecyclerView, "Soup").findViewById(R.id.check_box).performClick();
        // the server counts the vote and the channel's copy of the post shows the new count
        waitFor("one vote for Soup", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Choices keep the order they were typed in, Tea at 0 and Soup at 1. So one vote
                // for Soup reads as counts 0 and 1. last reads the channel's copy again on each
                // check.
                List<VoteChoice> choices = last(general).prop().vote().voteChoices();
                return choices.get(1).count() == 1 && choices.get(0).count() == 0;
            }
        });
    }

    @Test
    public void closesAVoteAfterTheChosenTime() {
        ChannelFragment general = open(10, WELCOME);
        createVote(general, true);
        // "After" with its first choice, 10 minutes, counted from the server's time of the post
        Post vote = shows(10, "Lunch?").mAdapter.getPosts().get(1);
        // expireAt minus createAt gives the lifetime in milliseconds. Ten minutes is 600000, and a
        // tolerance of one minute covers the gap between the client's clock and the server's. For
        // example, 590000 passes and 530000 fails.
        long after = vote.prop().vote().options().expireAt() - vote.createAt();
        assertTrue("closes " + after + " ms after creation", Math.abs(after - 600000) < 60000);
    }

    /** Fills the composer's vote form ("Lunch?": Tea, Soup) and creates it, with or without a deadline. */
    private static void createVote(ChannelFragment channel, boolean expire) {
        // The composer's vote button opens the form as a child of the channel.
        channel.mVoteView.performClick();
        final CreateVoteFragment create = shown(channel.getChildFragmentManager(), CreateVoteFragment.class);
        create.mTitleText.setText("Lunch?");
        // The form starts with two option rows. Their fields are filled only after both are bound,
        // because getChildAt reads laid-out children only.
        waitFor("two option fields", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.mRecyclerView.getChildCount() == 2;
            }
        });
        ((TextView) create.mRecyclerView.getChildAt(0).findViewById(R.id.name)).setText("Tea");
        ((TextView) create.mRecyclerView.getChildAt(1).findViewById(R.id.name)).setText("Soup");
        if (expire) {
            // The switch turns on the deadline and its due-time spinners.
            create.mWillExpireSwitch.performClick();
            // the due-time spinners report their first selection once laid out, a frame later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Create is a menu item in the form's toolbar.
        create.mToolbar.getMenu().performIdentifierAction(R.id.create, 0);
    }

    @Test
    public void showsWhoReadAPost() {
        ChannelFragment general = open(10, WELCOME);
        general.onShowReadStatus(last(general), true);
        ReadStatusFragment status = shown(general.getChildFragmentManager(), ReadStatusFragment.class);
        // The list lives in the dialog's view, not the fragment's, so it is found through
        // getDialog.
        final View list = status.getDialog().findViewById(R.id.recycler_view);
        waitFor("alice among the readers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The negative check makes sure the read tab is not simply listing every member.
                return hasText(list, "Alice") && !hasText(list, "Bob");
            }
        });
        ((TabLayout) status.getDialog().findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Once tab 1 is selected, the same list must show the two other members and no longer the
        // reader.
        waitFor("bob and carol among the unread", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hasText(list, "Bob") && hasText(list, "Carol") && !hasText(list, "Alice");
            }
        });
    }

    @Test
    public void sharesAFileOfAPost() throws Exception {
        ChannelFragment general = open(10, WELCOME);
        // A small text file is written to the app cache and then posted to channel 10 with the
        // message "the notes" and the name notes.txt. The call blocks until it gets an answer.
        File notes = new File(app.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "agenda: lunch".getBytes(StandardCharsets.UTF_8));
        general.mAccountManager.createPost(10, "", 0, "the notes", "notes.txt", notes, false, null).toBlocking().first();
        // The storage permission is granted in advance, so the permission check can pass without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the library keeps the first test's application in a static; a fresh process would start with this one
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        Dexter.initialize(app);
        // as on a device, the public Download folder lies inside external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The file post is at index 1, after the welcome.
        general.onShare(shows(10, "the notes").mAdapter.getPosts().get(1));
        // the permission check runs in the library's own activity, which the system would start
        waitFor("the permission check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        // start runs that activity with the captured intent. getNextStartedActivity also removes
        // that intent from the queue.
        start(DexterActivity.class, shadowOf(app).getNextStartedActivity());
        final ShadowActivity activity = shadowOf(main);
        waitFor("the share intent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.peekNextStartedActivity() != null;
            }
        });
        Intent share = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // the shared file is the server's copy, saved under its name in the public Download folder
        assertEquals("notes.txt", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        // Reading the saved bytes shows that the downloaded content was written, not just a file
        // with the right name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.txt");
        assertEquals("agenda: lunch", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void viewsTheImagesOfAChannel() throws Exception {
        ChannelFragment general = open(10, WELCOME);
        // Two 4x4 PNG files are posted in order. After loading, the welcome is at index 0, one.png
        // at 1 and two.png last.
        for (String name : new String[]{"one.png", "two.png"}) {
            File pic = new File(app.getCacheDir(), name);
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", pic);
            general.mAccountManager.createPost(10, "", 0, name, name, pic, false, null).toBlocking().first();
        }
        Post one = shows(10, "two.png").mAdapter.getPosts().get(1);
        // Opening the first image is expected to give a pager over all the channel's images,
        // starting at the tapped one.
        general.onOpen(one.postId(), one.threadId(), "one.png", false);
        final ImagePagerFragment pager = shown(general.getChildFragmentManager(), ImagePagerFragment.class);
        waitFor("both pictures, the tapped one shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pager must hold 2 pages, and the toolbar title must be the tapped file's
                // name.
                return pager.mViewPager.getAdapter() != null && pager.mViewPager.getAdapter().getCount() == 2
                        && "one.png".contentEquals(pager.mToolbar.getTitle());
            }
        });
    }

    @Test
    public void opensAWebLinkInAPost() {
        ChannelFragment general = open(10, WELCOME);
        // The span's click handler is called directly with the list as the view, as a tap on the
        // link would call it.
        link(general, "https://example.com/guide").onClick(general.mRecyclerView);
        // A web link becomes an ACTION_VIEW intent with the URL as its data.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/guide", view.getDataString());
    }

    @Test
    public void jumpsToThePostALinkNames() {
        // The welcome post's id from channel 10 is put into the in-app link below.
        long welcome = last(open(10, WELCOME)).postId();
        // Channel 11 is selected without open, because its last message is not checked here.
        main.onSelectChannel(11);
        final Fragment[] random = new Fragment[1];
        waitFor("the empty channel random", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                random[0] = main.getSupportFragmentManager().findFragmentById(R.id.left_container);
                // mMessageView must also be bound, because link types into it next.
                return random[0] instanceof ChannelFragment && ((ChannelFragment) random[0]).mAdapter.getChannelId() == 11
                        && ((ChannelFragment) random[0]).mMessageView != null;
            }
        });
        ChannelFragment channel = (ChannelFragment) random[0];
        // A link to the test server's address with channel_id and post_id parameters makes the app
        // open that channel and post.
        link(channel, "http://" + address() + "/?channel_id=10&post_id=" + welcome).onClick(channel.mRecyclerView);
        ChannelFragment general = shows(10, WELCOME);
        // a link to a post the server no longer has
        link(general, "http://" + address() + "/?channel_id=10&post_id=" + (welcome + 1000)).onClick(general.mRecyclerView);
        // The latest dialog's text must equal the not-found string exactly.
        waitFor("post not found", () -> app.getString(R.string.error_post_not_found).equals(dialogText()));
    }

    /** Sends "see <url>" from the channel's composer and returns the link span of the shown post. */
    private SyURLSpan link(ChannelFragment channel, final String url) {
        // The link is sent through the normal composer, so it is rendered by the same code as any
        // other post.
        channel.mMessageView.setText("see " + url);
        channel.mSendView.performClick();
        // The channel id comes from the channel's own adapter, so this works for any open channel.
        final View list = shows(channel.mAdapter.getChannelId(), "see " + url).mRecyclerView;
        waitFor("the link in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hasText(list, url);
            }
        });
        // find returns the first shown text view that contains the URL. The first SyURLSpan over
        // its whole text is returned, so a post with several links would give its first one.
        TextView text = find(list, url);
        return ((Spanned) text.getText()).getSpans(0, text.length(), SyURLSpan.class)[0];
    }

    /** Presses "View" on the channel's job banner and waits for the text in the list it opens in the side panel. */
    private <T extends Fragment> T viewFromBanner(final ChannelFragment channel, final Class<T> list, final String text) {
        // The array carries the matching fragment out of the anonymous class.
        final Object[] found = new Object[1];
        waitFor("the job banner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return channel.mJobDoneView.getVisibility() == View.VISIBLE;
            }
        });
        // The banner's jump view opens the list in the right container.
        channel.mJobJumpView.performClick();
        waitFor(text + " in the " + list.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment panel = main.getSupportFragmentManager().findFragmentById(R.id.right_container);
                if (panel == null) return false;
                // Searches the right panel's child fragments and keeps the last instance of the
                // class whose view shows the text.
                for (Fragment f : panel.getChildFragmentManager().getFragments())
                    if (list.isInstance(f) && f.getView() != null && hasText(f.getView(), text)) found[0] = f;
                return found[0] != null;
            }
        });
        // The cast checks the type against the requested class.
        return list.cast(found[0]);
    }

    /** True when a shown text view under root contains the text. */
    private static boolean hasText(View root, String text) {
        return find(root, text) != null;
    }

    /** The shown text view under root that contains the text, or null. */
    private static TextView find(View root, String text) {
        // Only shown text views count. isShown also fails when any ancestor is not visible.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        // A depth-first search in child order that returns the first match. For a view that is not
        // a group, the loop condition fails at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** The list row whose name reads the given text. */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a name view are skipped. The name must equal the text exactly, not just
            // contain it.
            TextView v = list.getChildAt(i).findViewById(R.id.name);
            if (v != null && name.contentEquals(v.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
